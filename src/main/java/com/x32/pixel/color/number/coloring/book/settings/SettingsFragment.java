/*
 * A preference fragment that loads the preferences XML; SettingsActivity looks up its three
 * section keys and attaches its click listener to them.
 */
package com.x32.pixel.color.number.coloring.book.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.x32.pixel.color.number.coloring.book.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

}
