package co.app.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import co.common.util.validation.TextValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void stripHtmlDropsTagsAndDecodesEntities() {
        assertEquals("Fish & chips <hot>", HtmlUtils.stripHtml("<p><b>Fish</b> &amp; chips &lt;hot&gt;</p>"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletBySmallestWidth() {
        assertTrue(DisplayUtils.isTablet(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "sw360dp")
    public void phoneBySmallestWidth() {
        assertFalse(DisplayUtils.isTablet(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void emailValidation() {
        assertTrue(TextValidator.isValidEmail("member@example.com"));
        assertFalse(TextValidator.isValidEmail("member@"));
    }
}
