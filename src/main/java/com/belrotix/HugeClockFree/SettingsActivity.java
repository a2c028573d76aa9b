/*
 * Hosts the app's preference screen, allowing only the general fragment to be shown, and gives its
 * text colour entry a colour picker instead of a default editor. The picker starts from the app's
 * current text colour and writes the chosen colour under the same "textcolor" key that the
 * preference owns.
 */
package com.belrotix.HugeClockFree;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * The settings screen. MainActivity opens it straight on GeneralPreferenceFragment.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Android asks this before showing a fragment named in the launching intent, and every name
     * other than the general fragment's is refused.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            findPreference("textcolor").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(final Preference preference) {
                    ColorPickerDialog.OnColorChangedListener l = new ColorPickerDialog.OnColorChangedListener() {
                        public void colorChanged(int color) {
                            // commit() writes at once, so the colour is saved before the dialog's
                            // listener returns.
                            preference.getEditor().putInt("textcolor", color).commit();
                        }
                    };
                    new ColorPickerDialog(getActivity(), l, HugeClockApp.getApp().getTextColor()).show();
                    return true;
                }
            });
        }
    }
}
