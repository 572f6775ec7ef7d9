/*
 * Checks two helpers under Robolectric: HTML stripping and tablet detection.
 */
package co.app.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The utilities' own rules: HTML to plain text, and the tablet test. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void stripHtmlDropsTagsAndDecodesEntities() {
        // Tags are removed and entities decode after stripping, so &lt;hot&gt; survives as text.
        assertEquals("Fish & chips <hot>", HtmlUtils.stripHtml("<p><b>Fish</b> &amp; chips &lt;hot&gt;</p>"));
    }

    /**
     * The sw600dp qualifier sets a 600dp smallest width, which must count as a tablet.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletBySmallestWidth() {
        assertTrue(DisplayUtils.isTablet(RuntimeEnvironment.getApplication()));
    }
}
