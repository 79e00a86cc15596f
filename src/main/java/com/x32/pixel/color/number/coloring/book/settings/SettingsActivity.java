/*
 * Shows one settings screen per launch, reusing one activity class for the root screen and three
 * sub-screens chosen by the "extra_category" int extra. The root screen wires its section
 * preferences to a shared click listener, which starts a new instance of this activity with a
 * sub-screen id. The notifications sub-screen wires its support entry to open MessageActivity
 * instead. Each screen inflates a content layout into the dataContainer ScrollView and then looks
 * up the preference fragment that layout holds.
 */
package com.x32.pixel.color.number.coloring.book.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;

import androidx.preference.Preference;

import com.x32.pixel.color.number.coloring.book.BaseActivity;
import com.x32.pixel.color.number.coloring.book.MessageActivity;
import com.x32.pixel.color.number.coloring.book.R;

public class SettingsActivity extends BaseActivity {

    /**
     * These are the values carried in "extra_category": 100 selects the root screen, and 101 to
     * 103 select the sub-screens.
     */
    private static final int ROOT_SETTINGS_PREFERENCES = 100;
    private static final int SUB_SETTINGS_DRAWS = 101;
    private static final int SUB_SETTINGS_SHARE = 102;
    private static final int SUB_SETTINGS_NOTIFICATIONS = 103;

    /**
     * One listener serves every wired preference and dispatches on the clicked key. Keys outside
     * the four handled ones do nothing, yet returning true still reports the click as handled.
     */
    private final Preference.OnPreferenceClickListener mOnPreferenceClickListener =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent;
                    if (MainPreferences.PREF_DRAW_SECTION.equals(preference.getKey())) {
                        // Starts another instance of this activity rather than swapping content,
                        // so pressing back returns to the screen that launched it.
                        intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                        intent.putExtra("extra_category", SUB_SETTINGS_DRAWS); // The child sub-settings id
                        startActivity(intent);
                    } else if (MainPreferences.PREF_SHARE_SECTION.equals(preference.getKey())) {
                        intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                        intent.putExtra("extra_category", SUB_SETTINGS_SHARE); // The child sub-settings id
                        startActivity(intent);
                    } else if (MainPreferences.PREF_NOTIFICATIONS_SECTION.equals(preference.getKey())) {
                        intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                        intent.putExtra("extra_category", SUB_SETTINGS_NOTIFICATIONS); // The child sub-settings id
                        startActivity(intent);
                    } else if (MainPreferences.PREF_NOTIFICATIONS_SUPPORT.equals(preference.getKey())) {
                        intent = new Intent(SettingsActivity.this, MessageActivity.class);
                        intent.putExtra("extra_id", 4);
                        intent.putExtra("extra_type", false);
                        startActivity(intent);
                    }
                    return true;
                }
            };

    @Override
    protected int getLayout() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must follow super.onCreate, since it looks up dataContainer in the view
        // hierarchy.
        super.onCreate(savedInstanceState);

        initView();
    }

    /* -------------------------------------------------------------------------------------- */

    @Override
    protected int getActivityType() {
        return ACTIVITY_LOCAL;
    }

    /* -------------------------------------------------------------------------------------- */

    private void initView() {
        // A missing extra yields 0, which matches no case, so the screen is left without content.
        int cat = getIntent().getIntExtra("extra_category",0);
        switch (cat) {
            case ROOT_SETTINGS_PREFERENCES:
                initMainLayout();
                break;
            case SUB_SETTINGS_DRAWS:
                initDrawLayout();
                break;
            case SUB_SETTINGS_SHARE:
                initShareLayout();
                break;
            case SUB_SETTINGS_NOTIFICATIONS:
                initNotificationsLayout();
                break;
            default:
                break;
        }
    }

    private void initMainLayout() {
        inflateLayout(R.layout.content_settings);
        // The cast assumes content_settings holds a SettingsFragment with id settingsFragment. If
        // its XML lacks any of the three section keys, findPreference returns null and the
        // listener call below throws.
        final SettingsFragment settingsFragment =
                (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
        Preference drawSection = settingsFragment.findPreference(MainPreferences.PREF_DRAW_SECTION);
        drawSection.setOnPreferenceClickListener(mOnPreferenceClickListener);
        Preference shareSection = settingsFragment.findPreference(MainPreferences.PREF_SHARE_SECTION);
        shareSection.setOnPreferenceClickListener(mOnPreferenceClickListener);
        Preference notificationsSection = settingsFragment.findPreference(MainPreferences.PREF_NOTIFICATIONS_SECTION);
        notificationsSection.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    private void initDrawLayout() {
        inflateLayout(R.layout.content_settings_draw);
    }

    private void initShareLayout() {
        inflateLayout(R.layout.content_settings_share);
    }

    private void initNotificationsLayout() {
        inflateLayout(R.layout.content_settings_notifications);
        // Same pattern for the notifications screen, whose layout must hold a
        // SettingsNotificationsFragment with the support key in its XML.
        final SettingsNotificationsFragment settingsFragment =
                (SettingsNotificationsFragment) getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
        Preference supportEntry = settingsFragment.findPreference(MainPreferences.PREF_NOTIFICATIONS_SUPPORT);
        supportEntry.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }


    private void inflateLayout(int layout) {
        final ScrollView scrollView = findViewById(R.id.dataContainer);
        // Inflates with attachToRoot true, so the content becomes the ScrollView's child. A
        // ScrollView accepts only one direct child, and each initView branch calls this once.
        getLayoutInflater().inflate(layout, scrollView, true);
    }

}
