/*
 * Drives the form widgets inside a Robolectric activity. Each FormFieldView is created fresh, set
 * as the activity's content, configured by a single add...Field call, and then read back through
 * getType and getValue or getValues. The other tests check that NumberPickerPlus applies the font
 * from its customFont attribute to its inner EditText. They also check the summary row of
 * MultiChoiceSpinner for no, some and all choices. Last, they follow a date field through its
 * DatePickerDialog and back to the value and the button label.
 */
package com.garronia.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garronia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class FormFieldViewTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own set-up
     * activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Each call replaces the activity's content, so only the newest field is attached to the
     * window while the earlier ones are still read back.
     */
    private FormFieldView field() {
        FormFieldView field = new FormFieldView(activity);
        activity.setContentView(field);
        return field;
    }

    @Test
    public void fieldsOfEachTypeReadTheirValuesBack() {
        FormFieldView text = field();
        text.addTextField("name", "Name", true, "Ann");
        assertEquals("text", text.getType());
        // The last argument of the add call is the initial value, and getValue returns it
        // unchanged.
        assertEquals("Ann", text.getValue());
        FormFieldView email = field();
        email.addEmailField("email", "Email", true, "ann@example.com");
        assertEquals("email", email.getType());
        assertEquals("ann@example.com", email.getValue());
        FormFieldView area = field();
        area.addTextAreaField("note", "Note", false, "Hello");
        assertEquals("textarea", area.getType());
        assertEquals("Hello", area.getValue());
        FormFieldView single = field();
        single.addSingleChoiceField("size", "Size", false, new String[]{"S", "M", "L"}, "M");
        assertEquals("single_choose", single.getType());
        assertEquals("M", single.getValue());
        FormFieldView multi = field();
        multi.addMultipleChoiceField("colour", "Colour", false, new String[]{"Red", "Blue"}, new String[]{"Blue"});
        assertEquals("multiple_choose", multi.getType());
        // A multiple-choice field exposes its selection as an array through getValues, not as a
        // single getValue string.
        assertArrayEquals(new String[]{"Blue"}, multi.getValues());
    }

    @Test
    public void numberPickerShowsTheFontOfItsAttribute() {
        NumberPickerPlus picker = new NumberPickerPlus(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.customFont, "DejaVuSans-Bold.ttf").build());
        // The picker's children are scanned for its EditText. If none were found, input would stay
        // null and the typeface check would fail with a NullPointerException.
        EditText input = null;
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) input = (EditText) picker.getChildAt(i);
        }
        assertNotNull(picker.typeface);
        // assertSame requires the very Typeface object held by the picker, not just an equal font.
        assertSame(picker.typeface, input.getTypeface());
    }

    @Test
    public void multiChoiceSummary() {
        MultiChoiceSpinner spinner = new MultiChoiceSpinner(activity);
        java.util.List<String> items = java.util.Arrays.asList("A", "B", "C");
        // With an empty selection, item 0 of the adapter, which holds the summary text, reads
        // "Please choose".
        spinner.setChoices(items, new String[]{}, null);
        assertEquals("Please choose", spinner.getAdapter().getItem(0));
        spinner.setChoices(items, new String[]{"A", "C"}, null);
        // A partial selection is joined with ", " in the order of the items list. Selecting every
        // item collapses the summary to "All".
        assertEquals("A, C", spinner.getAdapter().getItem(0));
        spinner.setChoices(items, new String[]{"A", "B", "C"}, null);
        assertEquals("All", spinner.getAdapter().getItem(0));
    }

    @Test
    public void datePickerReturnsThePickedDate() {
        FormFieldView date = field();
        date.addDateField("birthday", "Birthday", false);
        // The date field's button is the first child of its contentView, and until a date is
        // picked it shows the please_choose_date string.
        Button button = (Button) ((LinearLayout) date.findViewById(R.id.contentView)).getChildAt(0);
        assertEquals(activity.getString(R.string.please_choose_date), button.getText().toString());

        button.performClick();
        // The click only posts the dialog, so the main looper is idled before the latest dialog is
        // read.
        ShadowLooper.idleMainLooper();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January and the date becomes 2024-01-05.
        dialog.updateDate(2024, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the positive button's listener store the date and relabel the button
        // before the assertions run.
        ShadowLooper.idleMainLooper();

        assertEquals("2024-01-05", new SimpleDateFormat("yyyy-MM-dd").format(date.getValueDate()));
        // The button shows the date in a display format, while getValueDate returns a Date that
        // the test formats itself.
        assertEquals("Jan 5, 2024", button.getText().toString());
    }
}
