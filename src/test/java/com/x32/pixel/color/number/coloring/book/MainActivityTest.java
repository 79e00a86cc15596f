/*
 * Drives MainActivity under Robolectric through its drawer entries, toolbar menu, swipe-refresh
 * dialog, Back handling and first-run setup, checking the intents it starts, its toasts and its
 * dialogs. A server is started only by the refresh test, and the teardown stops it. Preferences
 * are reset before each test so that one test's stored flags do not leak into the next.
 */
package com.x32.pixel.color.number.coloring.book;

import static com.x32.pixel.color.number.coloring.book.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;
import com.x32.pixel.color.number.coloring.book.settings.SettingsActivity;

import java.time.Duration;

import imageserver.ImageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The gallery's drawer, toolbar, Back, info dialog and first run, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set only by the refresh test; teardown checks it for null.
     */
    private ImageServer server;

    /**
     * Runs before any activity is built, so that MainPreferences.getInstance binds to this test's
     * application rather than an earlier one.
     */
    @Before
    public void freshPreferences() {
        Fixtures.freshPreferences();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Nothing draws under Robolectric, so the drawer's slide is stepped here. */
    private static void slide(DrawerLayout drawer) {
        // Twenty 50 ms steps give one second of looper time, and each computeScroll advances the
        // drawer's scroller by one step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each tap's intent is
     * read once; it is null if the tap started nothing.
     */
    private static Intent tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails on an implicit intent, which has no component, so it is used only where an explicit
     * intent is expected.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndIntents() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Settings is opened with extra_category 100.
        Intent settings = tap(activity, R.id.drawer_item_settings);
        assertEquals(SettingsActivity.class.getName(), target(settings));
        assertEquals(100, settings.getIntExtra("extra_category", 0));
        assertEquals(MessagesActivity.class.getName(), target(tap(activity, R.id.drawer_item_email)));
        assertEquals(SendActivity.class.getName(), target(tap(activity, R.id.drawer_item_report)));

        // Share is wrapped in a chooser; the SEND intent inside it carries a text that includes
        // the package id.
        Intent chooser = tap(activity, R.id.drawer_item_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + activity.getPackageName()));

        // Rate opens the store page for this package.
        Intent rate = tap(activity, R.id.drawer_item_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());

        // No-ads and Pro both open PremiumActivity and differ only in their event_type extra.
        Intent noAds = tap(activity, R.id.drawer_item_noads);
        assertEquals(PremiumActivity.class.getName(), target(noAds));
        assertEquals("menu_noads", noAds.getStringExtra("event_type"));
        assertEquals("menu_unlimited", tap(activity, R.id.drawer_item_pro).getStringExtra("event_type"));
    }

    @Test
    public void messagesButtonShowsWhileAMessageIsDueAndOpensTheList() throws Exception {
        // Not a first run and no install date stored: every message is due.
        MainPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstRun(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polled rather than asserted at once, so that the menu has time to reach the state the
        // preference implies.
        waitFor(() -> activity.toolbar.getMenu().findItem(R.id.action_menu_email).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_menu_email);
        assertEquals(MessagesActivity.class.getName(), target(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void refreshReloadsAndOffersTheInfoDialogWhichOpensMessageFour() throws Exception {
        // The server runs so that both the first load and the reload succeed.
        server = ImageServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefresh);
        // Waits for the automatic first load to end before the refresh that the user starts.
        waitFor(() -> !refresh.isRefreshing());
        // The first load is not started by the user: no dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());

        // A user-started refresh shows the spinner at once; the info dialog appears when the load
        // ends, and by then the spinner is off.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertTrue(refresh.isRefreshing());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(refresh.isRefreshing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // btn_2 opens MessageActivity for message 4 and also dismisses the dialog.
        dialog.findViewById(R.id.btn_2).performClick();
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), target(message));
        assertEquals(4, message.getIntExtra("extra_id", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backClosesTheDrawerThenASecondBackWithinTwoSecondsGoesHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String pressBack = activity.getString(R.string.press_back);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);

        // The toolbar's menu icon opens the drawer; Back closes it first.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The drawer is stepped after both opening and closing, because its state changes only as
        // the slide runs.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // A Back that only closes the drawer shows no warning toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the drawer closed, the first Back only warns.
        activity.onBackPressed();
        assertEquals(pressBack, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second Back inside the window starts the home screen intent, ACTION_MAIN with
        // CATEGORY_HOME.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // The window is 2 s of wall-clock time: after it the next Back only warns again.
        ShadowToast.reset();
        // 2100 ms leaves a 100 ms margin past the 2 s window.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertEquals(pressBack, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The late Back neither goes home nor finishes the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstRunCreatesTheChannelAndStoresTheInstallDateOnce() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The first launch creates channel "10001" and stores a positive install date.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(manager.getNotificationChannel("10001"));
        assertTrue(prefs.getLong("PREF_INSTALL_DATE", 0) > 0);

        // The channel is deleted and the date overwritten with 1000, so that any repeat of the
        // setup on the second launch would show.
        manager.deleteNotificationChannel("10001");
        prefs.edit().putLong("PREF_INSTALL_DATE", 1000L).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Neither step is repeated: the channel stays absent and the date stays 1000.
        assertNull(manager.getNotificationChannel("10001"));
        assertEquals(1000L, prefs.getLong("PREF_INSTALL_DATE", 0));
    }
}
