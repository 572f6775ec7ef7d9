/*
 * Runs one ordered scenario on the chat message store with Robolectric's application context:
 * saving, duplicate keys, paging by count and by created time, edits, marking as read, deleting
 * and clearing. Each step relies on the rows the earlier steps left behind, so reordering or
 * dropping a step changes what the later assertions should expect.
 */
package com.garronia.shopdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garronia.model.MapMarker;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageStoreTest {

    /**
     * Builds a message whose key and uuid are the same string, and whose builder arguments 1 and 2
     * come back as message type and source, so the field checks below can show every column
     * survives the round trip.
     */
    private static MapMarker message(String key, long created, String text) {
        return new MapMarker.MapMarkerBuilder(1, 2).setKey(key).setUuid(key).setTimestamp(created)
                .setText(text).setLargeImagePath("large/" + key).setImageWidth(640).setImageHeight(480)
                .setLatitude(13.75).setLongitude(100.5).build();
    }

    @Test
    public void savesPagesUpdatesAndClearsMessages() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, ChatMessageStore.getLatestCreatedTime(context));

        // Only the first row for key m5 is kept: the later saves with time 50 and text again leave
        // text five and time 5, which is why the latest time below is 9 and not 50.
        ChatMessageStore.saveMessage(context, message("m5", 5, "five"));
        ChatMessageStore.saveMessage(context, message("m5", 50, "duplicate"));
        ChatMessageStore.saveMessages(context, Arrays.asList(message("m9", 9, "nine"), message("m7", 7, "seven"), message("m5", 5, "again")));
        assertTrue(ChatMessageStore.hasMessage(context, "m7"));
        assertFalse(ChatMessageStore.hasMessage(context, "m1"));
        assertEquals(9, ChatMessageStore.getLatestCreatedTime(context));

        // newest two, oldest first
        List<MapMarker> recent = ChatMessageStore.getRecentMessages(context, 2);
        assertEquals(2, recent.size());
        assertEquals("m7", recent.get(0).getKey());
        assertEquals("nine", recent.get(1).getText());
        MapMarker seven = recent.get(0);
        assertEquals(1, seven.getMessageType());
        assertEquals(2, seven.getSource());
        assertEquals("large/m7", seven.getLargeImagePath());
        assertEquals(640, seven.getImageWidth());
        assertEquals(480, seven.getImageHeight());
        assertEquals(100.5, seven.getLongitude(), 0);
        assertEquals(0, seven.getState());

        // These are the messages created before 9, oldest first: m5 at 5 and m7 at 7, so m9 itself
        // is left out.
        List<MapMarker> before = ChatMessageStore.getMessagesBefore(context, 9, 10);
        assertEquals(2, before.size());
        assertEquals("five", before.get(0).getText());
        assertEquals("m7", before.get(1).getKey());

        ChatMessageStore.updateMessage(context, "m7", message("m7", 7, "seven edited"));
        // Updating a key that is not stored adds it, so the count becomes four; with a limit of
        // one, the page before 9 keeps the newest match, m7, not m3.
        ChatMessageStore.updateMessage(context, "m3", message("m3", 3, "three"));
        assertEquals("seven edited", ChatMessageStore.getMessagesBefore(context, 9, 1).get(0).getText());
        assertEquals(4, ChatMessageStore.getRecentMessages(context, 10).size());

        ChatMessageStore.markAllAsRead(context);
        for (MapMarker m : ChatMessageStore.getRecentMessages(context, 10)) {
            assertEquals(1, m.getState());
        }

        ChatMessageStore.deleteMessage(context, "m9");
        assertFalse(ChatMessageStore.hasMessage(context, "m9"));
        // With m9 gone, the latest created time falls back to m7's 7.
        assertEquals(7, ChatMessageStore.getLatestCreatedTime(context));

        ChatMessageStore.clearMessages(context);
        assertEquals(0, ChatMessageStore.getRecentMessages(context, 10).size());
    }
}
