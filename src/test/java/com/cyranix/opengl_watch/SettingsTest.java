/*
 * Opens WallpaperSettings with and without the preview extra and follows its preferences into the
 * preset and image pickers, checking that results land in the default preferences. The last test
 * runs a WatchRenderer against GlRecorder, which replaces GLES20 here. It checks that a colour
 * saved through the settings screen reaches the hour hand's diffuse uniform in the next frame, and
 * still does after a hide and show. GlRecorder's recordings are static, so they are cleared before
 * each test.
 */
package com.cyranix.opengl_watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class SettingsTest {

    /**
     * The same default preferences the settings and pickers write, read back to check what they
     * stored.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void forgetRecordedCalls() {
        GlRecorder.reset();
    }

    private static WallpaperSettings openSettings(boolean showPreview) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperSettings.class);
        if (showPreview) {
            // Only this extra decides whether the layout holds a live MySurfaceView preview or a
            // hidden placeholder.
            intent.putExtra("EXTRA_SHOW_PREVIEW", true);
        }
        return Robolectric.buildActivity(WallpaperSettings.class, intent).setup().get();
    }

    private static SettingsFragment fragment(WallpaperSettings settings) {
        return (SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment);
    }

    @Test
    public void settingsShowPreferencesAndPreviewAndOpenPickers() {
        WallpaperSettings settings = openSettings(true);
        assertTrue(settings.findViewById(R.id.preview) instanceof MySurfaceView);

        SettingsFragment fragment = fragment(settings);
        fragment.findPreference("pref_preset").performClick();
        assertEquals(PresetSelectionActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        fragment.findPreference("pref_background").performClick();
        assertEquals(ImagePickerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        View stub = openSettings(false).findViewById(R.id.preview);
        assertFalse(stub instanceof MySurfaceView);
        assertEquals(View.GONE, stub.getVisibility());
    }

    @Test
    public void chosenPresetIsStored() {
        WallpaperSettings settings = openSettings(false);
        fragment(settings).findPreference("pref_preset").performClick();
        // Captures the request so its result can be delivered back to the settings activity below.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();

        PresetSelectionActivity presets =
                Robolectric.buildActivity(PresetSelectionActivity.class, request.intent).setup().get();
        presets.findViewById(R.id.preset3).performClick();
        assertTrue(presets.isFinishing());
        Intent result = shadowOf(presets).getResultIntent();
        // The third button answers with index 2; preset indices start at 0.
        assertEquals(2, result.getIntExtra("preset", -1));
        shadowOf(settings).receiveResult(request.intent, shadowOf(presets).getResultCode(), result);

        Resources res = settings.getResources();
        // Each stored value must equal entry 2 of its preset array, one array per preference.
        assertEquals(res.getIntArray(R.array.preset_background_image)[2], prefs.getInt("pref_background_image", -1));
        assertEquals(res.getIntArray(R.array.preset_material_body)[2], prefs.getInt("pref_material_body", 0));
        assertEquals(res.getIntArray(R.array.preset_material_hands)[2], prefs.getInt("pref_material_hands", 0));
        assertEquals(res.getIntArray(R.array.preset_material_seconds)[2], prefs.getInt("pref_material_seconds", 0));
        assertEquals(res.getIntArray(R.array.preset_shininess)[2], prefs.getInt("pref_shininess", -1));
        assertEquals(res.getIntArray(R.array.preset_color_face_text)[2], prefs.getInt("pref_color_face_text", 0));
        assertEquals(res.getIntArray(R.array.preset_color_face_back)[2], prefs.getInt("pref_color_face_back", 0));
    }

    @Test
    public void firstPresetIsThePresetOneDefaults() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Entry 0 of each preset array must repeat the preset-one resource values, for body colour
        // and shininess alike.
        assertEquals(res.getColor(R.color.preset1_material_body, null), res.getIntArray(R.array.preset_material_body)[0]);
        assertEquals(res.getInteger(R.integer.preset1_shininess), res.getIntArray(R.array.preset_shininess)[0]);
    }

    @Test
    public void backgroundPickerHighlightsTheStoredImageAndStoresATap() {
        // commit finishes before the picker reads the value.
        prefs.edit().putInt("pref_background_image", 5).commit();
        ImagePickerActivity picker = Robolectric.setupActivity(ImagePickerActivity.class);
        GridView grid = picker.findViewById(R.id.grid_view);
        assertEquals(8, grid.getAdapter().getCount());

        int accent = picker.getResources().getColor(R.color.accent, null);
        // The stored index 5 has the accent background, and other cells a transparent 0.
        assertEquals(accent, ((ColorDrawable) grid.getChildAt(5).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) grid.getChildAt(2).getBackground()).getColor());

        // A tap on cell 3 stores 3 and closes the picker; index 3 maps to the bubbles2 raw
        // resource.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(3, prefs.getInt("pref_background_image", -1));
        assertTrue(picker.isFinishing());
        assertEquals(R.raw.bubbles2, ImagePickerActivity.getBackgroundRaw(picker));
    }

    @Test
    public void colourChangedInSettingsReachesTheNextFrame() throws Exception {
        ColorPreferenceCompat hands = fragment(openSettings(false)).findPreference("pref_material_hands");
        WatchRenderer renderer = new WatchRenderer(RuntimeEnvironment.getApplication());
        // Runs frames until everything is loaded, so the hand draws exist before the colour
        // changes.
        GlRecorder.drawUntilLoaded(renderer);

        // Saving the preference is enough; hourHandDiffuse then draws the frame that is checked.
        hands.saveValue(Color.rgb(255, 0, 51));

        // The expected diffuse is each channel over 255 times 0.8: red 255 gives 0.8, green 0
        // gives 0, and blue 51 gives 0.2 times 0.8, which is 0.16.
        assertArrayEquals(new float[]{0.8f, 0, 0.8f * 0.2f}, hourHandDiffuse(renderer), 1e-6f);

        // Hidden, then shown again on a new surface: later changes still reach the frames.
        renderer.onVisibilityChanged(false);
        renderer.onVisibilityChanged(true);
        // The surface is created again and frames run until the watch draws fully once more.
        GlRecorder.drawUntilLoaded(renderer);
        hands.saveValue(Color.rgb(0, 255, 51));
        assertArrayEquals(new float[]{0, 0.8f, 0.8f * 0.2f}, hourHandDiffuse(renderer), 1e-6f);
    }

    private static float[] hourHandDiffuse(WatchRenderer renderer) {
        // Index 0 is the hour hand in GlRecorder.watch's order; only red, green and blue are
        // compared, and the fourth component is dropped.
        float[] diffuse = GlRecorder.watch(GlRecorder.drawFrame(renderer)).get(0).uniforms.get("vColorDiffuse");
        return new float[]{diffuse[0], diffuse[1], diffuse[2]};
    }
}
