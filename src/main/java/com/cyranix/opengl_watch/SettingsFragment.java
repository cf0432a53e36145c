/*
 * Preference screen built from R.xml.preferences, with two clickable entries: one opens
 * ImagePickerActivity, the other opens PresetSelectionActivity and waits for a result. When a
 * preset index comes back, applyPreset takes that column from seven parallel resource arrays and
 * writes the values into the matching preferences.
 */
package com.cyranix.opengl_watch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;
import com.pavelsikun.seekbarpreference.SeekBarPreferenceCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    @SuppressWarnings("unused")
    private final static String TAG = "SettingsFragment";

    /**
     * Order matters because applyPreset uses these keys by index. Index 0 must remain the
     * background image key that ImagePickerActivity also reads, and so on down the list.
     */
    private static final String[] PREFERENCE_KEYS = {
            "pref_background_image",
            "pref_material_body",
            "pref_material_hands",
            "pref_material_seconds",
            "pref_shininess",
            "pref_color_face_text",
            "pref_color_face_back"
    };

    private void setColorPreference(String key, int color) {
        ColorPreferenceCompat preference = findPreference(key);
        if(preference != null) {
            preference.saveValue(color);
        }
    }

    private void setSeekBarPreference(String key, int value) {
        SeekBarPreferenceCompat preference = findPreference(key);
        if(preference != null) {
            preference.setCurrentValue(value);
        }
    }

    /**
     * Each preset array must have at least index+1 entries, and the four presets use indexes 0 to
     * 3. For example, index 2 takes the third element of every array.
     */
    private void applyPreset(int index) {
        Resources resources = getResources();
        int bg = resources.getIntArray(R.array.preset_background_image)[index];
        int body = resources.getIntArray(R.array.preset_material_body)[index];
        int hands = resources.getIntArray(R.array.preset_material_hands)[index];
        int seconds = resources.getIntArray(R.array.preset_material_seconds)[index];
        int shine = resources.getIntArray(R.array.preset_shininess)[index];
        int faceText = resources.getIntArray(R.array.preset_color_face_text)[index];
        int faceBack = resources.getIntArray(R.array.preset_color_face_back)[index];
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(getContext()).edit();
        // The background image index is written straight to shared preferences under the key
        // ImagePickerActivity reads, not through a preference object.
        editor.putInt(PREFERENCE_KEYS[0], bg);
        editor.commit();
        // Colors and shininess go through the preference objects, so the visible widgets update
        // along with the stored values. A key not found on this screen is skipped without error.
        setColorPreference(PREFERENCE_KEYS[1], body);
        setColorPreference(PREFERENCE_KEYS[2], hands);
        setColorPreference(PREFERENCE_KEYS[3], seconds);
        setSeekBarPreference(PREFERENCE_KEYS[4], shine);
        setColorPreference(PREFERENCE_KEYS[5], faceText);
        setColorPreference(PREFERENCE_KEYS[6], faceBack);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        // Returning false from these listeners leaves the click unmarked as handled.
        findPreference("pref_background").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener(){
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(SettingsFragment.this.getContext(),
                                ImagePickerActivity.class);
                        startActivity(intent);
                        return false;
                    }
                }
        );
        findPreference("pref_preset").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener(){
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(SettingsFragment.this.getContext(),
                                PresetSelectionActivity.class);
                        // Request code 1 is the value onActivityResult checks to recognize the
                        // preset reply.
                        startActivityForResult(intent, 1);
                        return false;
                    }
                }

        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // If the extra is missing, the first preset is used.
            int index = data.getIntExtra("preset", 0);
            applyPreset(index);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
