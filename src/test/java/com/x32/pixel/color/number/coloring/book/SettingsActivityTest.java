/*
 * Tests SettingsActivity, which chooses its screen from the extra_category extra. Each test opens
 * a category, idles until the preference list is bound, and taps rows through the list view as a
 * user would. Taps on the root screen's three section entries must start SettingsActivity again
 * with categories 101 to 103 in order. The support entry on the notifications screen must start
 * MessageActivity with id 4. The switch test toggles one key per screen and reads the result back
 * through MainPreferences getters, which ties each UI key to the key MainPreferences reads.
 */
package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;
import com.x32.pixel.color.number.coloring.book.settings.SettingsActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screens (extra_category 100 root, 101 draw, 102 share, 103 notifications). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshPreferences() {
        // Each test starts from cleared preferences so that switch states do not carry over from
        // an earlier test.
        Fixtures.freshPreferences();
    }

    private SettingsActivity open(int category) {
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("extra_category", category);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs pending main-looper work so the preference rows exist before tap looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragmentCompat fragment(SettingsActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
    }

    /** Taps the row of the preference with that key, as a user does. */
    private static void tap(SettingsActivity activity, String key) {
        RecyclerView list = fragment(activity).getListView();
        // The preference adapter maps a key to its row position; for a key that is not on the
        // screen it returns RecyclerView.NO_POSITION, for which no view holder is found.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the click's effects, such as a started activity or a stored value, settle before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sectionEntriesOpenTheirScreensAndSupportOpensMessageFour() {
        SettingsActivity root = open(100);
        String[] sections = {"PREF_DRAW_SECTION", "PREF_SHARE_SECTION", "PREF_NOTIFICATIONS_SECTION"};
        for (int i = 0; i < sections.length; i++) {
            tap(root, sections[i]);
            Intent next = shadowOf(root).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
            // Sections are listed in category order, so entry i must carry 101 + i: draw is 101,
            // share is 102 and notifications is 103.
            assertEquals(101 + i, next.getIntExtra("extra_category", 0));
        }

        SettingsActivity notifications = open(103);
        tap(notifications, "PREF_NOTIFICATIONS_SUPPORT");
        Intent next = shadowOf(notifications).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("extra_id", 0));
        // The default of true makes this check fail if the extra is absent, so a false value must
        // have been put explicitly.
        assertFalse(next.getBooleanExtra("extra_type", true));
    }

    @Test
    public void eachSwitchStoresTheKeyMainPreferencesReads() {
        MainPreferences preferences = MainPreferences.getInstance(context);
        // Each row holds the screen category, the preference key and the MainPreferences getter
        // for that key; the getter is cast to BooleanSupplier so the Object array can hold it.
        Object[][] switches = {
                {101, "PREF_WRONG_VIBRATION_ENABLE", (BooleanSupplier) preferences::getWrongVibrationEnable},
                {101, "PREF_COLORING_SOUND_ENABLE", (BooleanSupplier) preferences::getColoringSoundEnable},
                {102, "PREF_BACKGROUND_ENABLE", (BooleanSupplier) preferences::getBackgroundEnable},
                {103, "PREF_NOTIFICATIONS_NEW_IMAGES_ENABLE", (BooleanSupplier) preferences::getNotificationsNewImages},
        };
        for (Object[] row : switches) {
            BooleanSupplier getter = (BooleanSupplier) row[2];
            // Only the change is checked, not a fixed value, so the check holds whatever default
            // each switch starts with.
            boolean before = getter.getAsBoolean();
            // A fresh activity opens each row's screen, and the same MainPreferences instance
            // reads the value afterwards.
            tap(open((Integer) row[0]), (String) row[1]);
            assertTrue((String) row[1], getter.getAsBoolean() != before);
        }
    }
}
