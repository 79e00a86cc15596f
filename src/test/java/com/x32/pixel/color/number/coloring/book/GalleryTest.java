/*
 * Builds MainActivity against a running ImageServer, or without one, and checks what the gallery
 * grid shows. Each test polls with Fixtures.waitFor until the loader's results reach the main
 * looper, then reads the grid adapter's item count and the premium badge of laid-out rows. The
 * server field holds whatever a test started, so the shared teardown can stop it.
 */
package com.x32.pixel.color.number.coloring.book;

import static com.x32.pixel.color.number.coloring.book.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.x32.pixel.color.number.coloring.book.model.PixelImage;
import com.x32.pixel.color.number.coloring.book.provider.tables.ImagesTable;

import java.util.Collections;

import imageserver.ImageServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The gallery through MainActivity, its loader and the image-server stand-in (28 pictures of the
 * category, pages of 20).
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Stays null in the offline test and, in the error-panel test, until the server is started
     * partway through.
     */
    private ImageServer server;

    @After
    public void stopServer() {
        // The null check keeps teardown from failing in tests that never start a server.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Before the first load arrives, the grid may have no adapter; counting that as 0 lets waitFor
     * keep polling instead of throwing.
     */
    private static int count(RecyclerView grid) {
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /**
     * Only works for positions that have a laid-out view holder, because
     * findViewHolderForAdapterPosition returns null otherwise; callers wait for the holder first.
     */
    private static int badge(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.premiumView).getVisibility();
    }

    @Test
    public void firstPageFillsTheGridAndScrollingToTheEndLoadsOlderPictures() throws Exception {
        server = ImageServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The first wait is for data and the second for row 2's holder, so that its badge can be
        // read.
        waitFor(() -> count(grid) > 0);
        waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);

        // Newest first: 1028, 1027, then 1026, a paid one
        assertEquals(20, count(grid));
        assertEquals(View.GONE, badge(grid, 0));
        assertEquals(View.VISIBLE, badge(grid, 2));

        // Scrolling to 19, the last row of the first page, is what requests the next page: 20 plus
        // the remaining 8 makes 28.
        grid.smoothScrollToPosition(19);
        waitFor(() -> count(grid) > 20);
        assertEquals(28, count(grid));
        // Jumping to 27 lays out the rows near the end, so the holder at 24 exists.
        grid.scrollToPosition(27);
        waitFor(() -> grid.findViewHolderForAdapterPosition(27) != null);
        // The oldest page holds 1004, a paid one, at position 24
        assertEquals(View.VISIBLE, badge(grid, 24));
        assertEquals(View.GONE, activity.findViewById(R.id.noneContainer).getVisibility());
    }

    @Test
    public void serverDownShowsTheErrorPanelAndTryAgainFillsOnceItIsBack() throws Exception {
        // No server is running yet, so the first load fails and shows the error panel.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = activity.findViewById(R.id.noneContainer);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.wrong_error),
                ((TextView) activity.findViewById(R.id.errorText)).getText().toString());

        // Once the server is running, Try again reloads the first page: 20 rows, with the panel
        // hidden.
        server = ImageServer.start();
        activity.findViewById(R.id.btnTryAgain).performClick();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(grid) > 0);
        assertEquals(20, count(grid));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void storedPicturesWithoutConnectionShowTheNoInternetToast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The picture is stored first so that the gallery has a row without a network.
        ImagesTable.saveImages(context, Collections.singletonList(
                new PixelImage(1, "2024-01-01 10:00:00", 2, 2, "0;250.10.10|3;10.10.250", false, "Dots")));
        // The device is offline before the activity is built, so its first load sees the lost
        // connection.
        Fixtures.goOffline(context);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(grid) > 0);
        assertEquals(1, count(grid));
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.noneContainer).getVisibility());
    }
}
