/*
 * Plays two videos through watch links, opens the history screen and checks its rows, then deletes
 * one row and plays the other from the list. It shows that history is newest first, that a stored
 * thumbnail is displayed, and that a delete reaches both the list and VideoDatabase.
 */
package com.fensano.floatingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The history of the videos played. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void historyListsThePlayedVideosNewestFirstDeletesOneAndPlaysOne() throws Exception {
        MainActivity main = host.startMain();
        // Each played video is stored with the title the server gives for its id.
        host.watch(main, "https://m.youtube.com/watch?v=aaaaaaaaaaa&pbj=1");
        host.watch(main, "https://m.youtube.com/watch?v=bbbbbbbbbbb&pbj=1");
        main.findViewById(R.id.gecmis_button).performClick();
        host.handOn();
        Fav_List history = (Fav_List) host.top();
        ListView list = history.listView;
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the video played last, bbbbbbbbbbb.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Second Video", ((TextView) row.findViewById(R.id.textView_)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imageView_gorunum)).getDrawable());

        // Deleting row 0 removes the second video from the table and the list, leaving First Video
        // at row 0.
        row.findViewById(R.id.favoriCikarma_delete).performClick();
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new VideoDatabase(host.app).getAllVideos().size());
        View left = list.getAdapter().getView(0, null, list);
        assertEquals("First Video", ((TextView) left.findViewById(R.id.textView_)).getText().toString());

        // Tapping the remaining row starts FloatServis with its id, and handOn hands that intent
        // to the service.
        assertTrue(shadowOf(list).performItemClick(0));
        host.handOn();
        assertEquals("aaaaaaaaaaa", host.service.get().videoId);
    }
}
