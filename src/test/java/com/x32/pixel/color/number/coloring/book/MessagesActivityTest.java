/*
 * Checks which messages MessagesActivity lists for a given install age by writing the install date
 * and launch count to the default shared preferences before the activity starts. The rows helper
 * clicks every row in adapter order. It takes each id from the MessageActivity intent that the
 * click starts and checks the row's title colour against the expected unread ids. The test reads
 * the list, opens one message, then restarts the same list activity a day later and reads it
 * again.
 */
package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The messages list: the messages due by install date, each opening MessageActivity,
 * and the read state after MessageActivity has been shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    /**
     * Milliseconds per day; for example, 2.5 days puts the install date 216,000,000 ms before now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static void installedDaysAgo(double days) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so an activity set up right after this call already sees
        // the new values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("PREF_INSTALL_DATE", new Date().getTime() - (long) (days * DAY))
                .putInt("PREF_LAUNCH_TIMES", 3).commit();
    }

    /** Ids of the rows in order, each row's colour checked against its unread state. */
    private static String rows(RecyclerView list, String unread) {
        // Runs pending main-looper work and lays the list out at a fixed size so that each row has
        // a view holder to click.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            row.itemView.performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
            int id = intent.getIntExtra("extra_id", 0);
            int color = ((TextView) row.itemView.findViewById(R.id.itemTitle)).getCurrentTextColor();
            // Ids are matched as digits inside unread: with "14", ids 1 and 4 expect the secondary
            // colour and any other id expects the disabled one.
            assertEquals("row " + id, ContextCompat.getColor(list.getContext(), unread.contains("" + id)
                    ? R.color.color_text_secondary : R.color.color_text_disabled), color);
            ids.append(id);
        }
        return ids.toString();
    }

    @Test
    public void listsTheDueMessagesOpensEachAndShowsTheReadOne() {
        Fixtures.freshPreferences();
        // Rate is due after 1 day, notifications after 2, premium after 3.
        installedDaysAgo(2.5);
        ActivityController<MessagesActivity> controller = Robolectric.buildActivity(MessagesActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        assertEquals("14", rows(list, "14"));

        // The notifications message is read; a day later premium is due too.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The list is stopped before MessageActivity is shown and restarted afterwards, so the
        // same RecyclerView is read again once the message has been read.
        controller.pause().stop();
        Robolectric.buildActivity(MessageActivity.class, open).setup();
        installedDaysAgo(3.5);
        controller.restart().start().resume();
        assertEquals("145", rows(list, "15"));
    }
}
