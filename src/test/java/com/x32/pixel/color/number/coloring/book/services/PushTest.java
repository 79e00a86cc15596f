/*
 * Delivers a data message with "title" and "message" keys to the messaging service as Robolectric
 * sets it up. It then checks what the shadow NotificationManager recorded: one notification on
 * channel "10001" carrying that title and text, or none when the new-images preference is false.
 * Each test starts from firstRun, which resets preferences, creates the channel and grants the
 * permission, so the two tests differ only in the preference.
 */
package com.x32.pixel.color.number.coloring.book.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.Fixtures;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message through MyFirebaseMessagingService, as the messaging service delivers it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records every notification posted, which is what the asserts
     * read.
     */
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The first run as MainActivity does it: channel "10001"; the user allowed notifications. */
    @Before
    public void firstRun() {
        Fixtures.freshPreferences();
        manager.createNotificationChannel(new NotificationChannel("10001",
                context.getString(R.string.pref_notifications_title), NotificationManager.IMPORTANCE_HIGH));
        // POST_NOTIFICATIONS is a runtime permission from Android 13; it is granted here so that
        // it is not why a notification is missing.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Only a data map is filled, so the title and text must come from the service building the
     * notification itself.
     */
    private static void receive(String title, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("message", message);
        // setupService creates the service through its lifecycle, so it has a context before
        // onMessageReceived runs.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, null, null));
    }

    @Test
    public void dataMessagePostsANotificationOnChannel10001() {
        receive("New pictures", "Ten new pictures to colour");

        // Exactly one notification shows that a single message posts once.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification note = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("10001", note.getChannelId());
        assertEquals("New pictures", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new pictures to colour", note.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void noNotificationWithThePreferenceOff() {
        // As the notifications settings switch stores it
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("PREF_NOTIFICATIONS_NEW_IMAGES_ENABLE", false).apply();

        receive("New pictures", "Ten new pictures to colour");

        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
