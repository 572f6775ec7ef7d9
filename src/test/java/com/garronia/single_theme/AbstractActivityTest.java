/*
 * Starts the point history screen with no member session and checks that it opens Member01Activity
 * and finishes itself.
 */
package com.garronia.single_theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garronia.common.ModuleLocator;
import com.garronia.module.member.Member01Activity;
import com.garronia.module.point.PointHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractActivityTest {

    @Test
    public void sessionErrorSendsTheMemberToSignIn() {
        // ModuleLocator.member is static and shared across the whole test run, so it is cleared
        // here rather than assumed to be empty.
        ModuleLocator.member = null;
        PointHistoryActivity activity = Robolectric.buildActivity(PointHistoryActivity.class).setup().get();
        assertEquals(Member01Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
