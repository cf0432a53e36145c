/*
 * Lets the user pick one of four presets and returns its zero-based index to the caller in the
 * "preset" result extra, which SettingsFragment reads in onActivityResult.
 */
package com.cyranix.opengl_watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class PresetSelectionActivity extends AppCompatActivity {

    /**
     * Finishes at once, so one tap both selects and closes.
     */
    private void returnPreset(int preset) {
        Intent intent = new Intent();
        intent.putExtra("preset", preset);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_preset);
        setContentView(R.layout.preset_select);
    }

    /**
     * Each onPresetN handler is attached by the layout and passes N minus one; the first button
     * returns 0.
     */
    public void onPreset1(View view) {
        returnPreset(0);
    }

    public void onPreset2(View view) {
        returnPreset(1);
    }

    public void onPreset3(View view) {
        returnPreset(2);
    }

    public void onPreset4(View view) {
        returnPreset(3);
    }

}
