/*
 * Turns each incoming Firebase message into a system notification that opens MainActivity, but
 * only when the new-images preference is on and the notification permission is granted. Title and
 * text come from the data payload, else from the notification payload, else from app strings.
 * Every notification uses id 100, so a new one replaces any earlier one still shown.
 */
package com.x32.pixel.color.number.coloring.book.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.x32.pixel.color.number.coloring.book.MainActivity;
import com.x32.pixel.color.number.coloring.book.MyApp;
import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final int NOTIFICATION_ID = 100;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (MainPreferences.getInstance(this).getNotificationsNewImages()) {
            startNotification(remoteMessage);
        }
    }

    private void startNotification(RemoteMessage remoteMessage) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String title = "";
        String text = "";

        // A non-empty data map wins even if it lacks "title" or "message"; a missing key yields
        // null, which the checks below replace with a default.
        if (remoteMessage.getData().size() > 0) {
            title = remoteMessage.getData().get("title");
            text = remoteMessage.getData().get("message");
        } else if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            text = remoteMessage.getNotification().getBody();
        }

        if (title == null || title.equals("")) {
            title = getString(MyApp.getTitleName());
        }
        if (text == null || text.equals("")) {
            text = getString(R.string.pref_notifications_new_items_title);
        }

        // FLAG_IMMUTABLE exists from API 23, so older versions pass 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // On API 26 and later the notification shows only if channel "10001" exists; the
        // constructor already sets that channel, and setChannelId repeats it.
        NotificationCompat.Builder noteBuilder = new NotificationCompat.Builder(getApplicationContext(), "10001")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_stat_whatshot)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), MyApp.getCategoryIcon()))
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            noteBuilder.setChannelId("10001");
        }

        Notification note = noteBuilder.build();
        // defaults is overwritten rather than ORed, set to sound, vibration and lights; on API 26
        // and later the channel's settings decide these instead. FLAG_AUTO_CANCEL repeats what
        // setAutoCancel already set.
        note.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        note.flags |= Notification.FLAG_AUTO_CANCEL;
        note.flags = note.flags | Notification.FLAG_SHOW_LIGHTS;

        // Both branches post under NOTIFICATION_ID; only the manager used differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, note);
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.notify(NOTIFICATION_ID, note);
        }
    }
}
