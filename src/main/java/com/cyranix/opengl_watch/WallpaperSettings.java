/*
 * Shows the settings layout and reveals the preview view only if the launching intent asked for it
 * and the screen is at least normal size.
 */
package com.cyranix.opengl_watch;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class WallpaperSettings extends AppCompatActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "WallpaperSettings";

    /**
     * Small screens never get a preview, whatever the intent says. Otherwise the
     * "EXTRA_SHOW_PREVIEW" extra decides, and it defaults to hidden. LauncherActivity.onSettings
     * passes true, so a normal or larger screen shows the preview.
     */
    private boolean shouldShowPreview() {
        Configuration config = getResources().getConfiguration();
        if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <
                Configuration.SCREENLAYOUT_SIZE_NORMAL ) {
            return false;
        }
        return getIntent().getBooleanExtra("EXTRA_SHOW_PREVIEW", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_frame);
        if(shouldShowPreview()) {
            View previewStub = findViewById(R.id.preview);
            previewStub.setVisibility(View.VISIBLE);
        }

    }
}
