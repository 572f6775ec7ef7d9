package com.garronia.single_theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.garronia.app.R;
import com.garronia.common.ModuleLocator;
import com.garronia.module.member.Member01Activity;
import com.garronia.module.point.PointHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AbstractActivityTest {

    @Test
    public void screenShowsHudAndErrorWithWorkingRetry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class)
                .putExtra("image_url", "http://127.0.0.1:18080/images/photo.png")
                .putExtra("layout_name", "Photo");
        FullScreenImageActivity activity = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().get();
        assertEquals("Photo", activity.layoutName);
        assertFalse(activity.isRestored);

        activity.showLoading(true);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        activity.showLoading(false);
        assertFalse(hud.isShowing());

        activity.showError("No connection");
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.networkFailedLayout.getVisibility());

        activity.findViewById(R.id.btnRetry).performClick();
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/images/photo.png", reload.getStringExtra("image_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sessionErrorSendsTheMemberToSignIn() {
        ModuleLocator.config = null;
        PointHistoryActivity activity = Robolectric.buildActivity(PointHistoryActivity.class).setup().get();
        assertEquals(Member01Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
