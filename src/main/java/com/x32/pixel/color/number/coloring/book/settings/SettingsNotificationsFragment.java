/*
 * Loads the preferences_notifications XML into a preference fragment; SettingsActivity finds its
 * support entry by key and attaches the shared click listener.
 */
package com.x32.pixel.color.number.coloring.book.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.x32.pixel.color.number.coloring.book.R;

public class SettingsNotificationsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_notifications);
    }

}
