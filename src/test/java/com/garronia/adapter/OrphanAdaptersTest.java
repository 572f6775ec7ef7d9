/*
 * Tests two list adapters under Robolectric by asking each for a row at a position and reading the
 * row's views. One row comes from a FeedItem whose detail holds HTML, and the other is a plain
 * text row with an icon. Both adapters inflate their rows with the same application context.
 */
package com.garronia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OrphanAdaptersTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void catalogRowShowsNameAndStrippedDetailCutAt150() {
        FeedItem item = new FeedItem();
        item.name = "Autumn catalogue";
        // new char[200] holds 200 NUL characters, and replace turns them into 'x', so the detail
        // is 200 x's wrapped in a paragraph tag. With the tags stripped, the 200 characters are
        // cut at 150 and "..." is added, which gives 150 + 3 = 153 characters.
        item.detail = "<p>" + new String(new char[200]).replace('\0', 'x') + "</p>";
        CatalogAdapter adapter = new CatalogAdapter(context);
        adapter.addItems(Arrays.asList(item));

        // A null convertView makes the adapter inflate a fresh row, and the FrameLayout gives it a
        // parent to inflate against.
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("Autumn catalogue", ((TextView) row.findViewById(R.id.lblName)).getText().toString());
        String detail = ((TextView) row.findViewById(R.id.lblDetail)).getText().toString();
        assertEquals(153, detail.length());
        assertEquals("...", detail.substring(150));
        // The item sets only a name and a detail, so the row is expected to hide its price block
        // entirely.
        assertEquals(View.GONE, row.findViewById(R.id.priceLayout).getVisibility());
    }

    @Test
    public void iconTextRowShowsTextWithItsIcon() {
        IconTextAdapter adapter = new IconTextAdapter(context, new String[]{"Call", "Mail"},
                new Integer[]{R.drawable.noimage_3column, R.drawable.noimage_3column});
        // Position 1 selects the second entry of both arrays, so the text is "Mail".
        TextView row = (TextView) adapter.getView(1, null, new FrameLayout(context)).findViewById(android.R.id.text1);
        assertEquals("Mail", row.getText().toString());
        // Index 0 of the relative compound drawables is the start side, so the icon must sit
        // before the text.
        assertNotNull(row.getCompoundDrawablesRelative()[0]);
    }
}
