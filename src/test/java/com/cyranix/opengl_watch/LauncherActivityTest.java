/*
 * Drives LauncherActivity through Robolectric: its buttons, its menu and About dialog, the intents
 * its buttons start, and the rate and feedback prompt over several launches. Each check that an
 * intent is started is paired with a run after noActivityHandlesIntents. There nothing resolves
 * the intent, and the activity must fall back to a dialog or toast. Launches within one test share
 * preferences, so the launch counter grows from launch to launch.
 */
package com.cyranix.opengl_watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private static final String MARKET_URL = "market://details?id=com.cyranix.opengl_watch";

    /**
     * Runs the activity through create, start and resume, so each call counts as one launch for
     * the prompt.
     */
    private static LauncherActivity launch() {
        return Robolectric.setupActivity(LauncherActivity.class);
    }

    private static void noActivityHandlesIntents() {
        // From here on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, as on a device without a matching app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private static Intent click(LauncherActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Takes the intent the click started, removing it from the queue so the next call sees a
        // later one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void clickPrompt(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // AlertDialog buttons post their click handling to the main looper, so it is run here
        // before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeScreenShowsItsButtonsAndAboutItem() {
        LauncherActivity activity = launch();

        for (int id : new int[]{R.id.set_wallpaper, R.id.settings, R.id.share, R.id.rate}) {
            Button button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertFalse(button.getText().toString().isEmpty());
        }
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.rate)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("About", menu.findItem(R.id.menu_main_about).getTitle().toString());
    }

    @Test
    public void setWallpaperOpensTheChooserForThisWallpaperOrExplainsWhyNot() {
        LauncherActivity activity = launch();

        Intent intent = click(activity, R.id.set_wallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The extra names this app's wallpaper service, so the system chooser opens on it.
        assertEquals(new ComponentName("com.cyranix.opengl_watch", MyWallpaperService.class.getName()),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        noActivityHandlesIntents();
        // The same click again, now with nothing to resolve the chooser intent, must show a
        // dialog.
        activity.findViewById(R.id.set_wallpaper).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_wallpaper_support),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void shareOffersTheWebStoreLinkOrSaysNoClient() {
        LauncherActivity activity = launch();

        Intent chooser = click(activity, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The share text carries the web store link, while Rate uses the market scheme.
        assertEquals("https://play.google.com/store/apps/details?id=com.cyranix.opengl_watch",
                send.getStringExtra(Intent.EXTRA_TEXT));

        noActivityHandlesIntents();
        activity.findViewById(R.id.share).performClick();
        assertEquals("No share client", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheMarketLinkOrSaysNoClient() {
        LauncherActivity activity = launch();
        Intent intent = click(activity, R.id.rate);

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MARKET_URL, intent.getDataString());

        noActivityHandlesIntents();
        activity.findViewById(R.id.rate).performClick();
        assertEquals("No market client", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionName() {
        LauncherActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.menu_main_about);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 1.0",
                ((TextView) dialog.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void promptComesOnTheThirdLaunchAndRateEndsIt() {
        launch();
        launch();
        // Launch counts 1 and 2 are below the threshold, so no dialog has been made.
        assertNull(ShadowDialog.getLatestDialog());

        LauncherActivity third = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Rate goes to the same market link as the home screen's rate button.
        clickPrompt(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MARKET_URL, shadowOf(third).getNextStartedActivity().getDataString());

        launch();
        // The fourth launch makes no new dialog, because Rate set the answered flag.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterAsksAgainAndFeedbackOpensTheEmailChooser() {
        launch();
        launch();
        launch();
        Dialog first = ShadowDialog.getLatestDialog();
        // Later stores nothing, leaving the prompt due on the next launch.
        clickPrompt(AlertDialog.BUTTON_NEGATIVE);

        LauncherActivity fourth = launch();
        // A fresh dialog shows that the fourth launch asked again.
        assertTrue(ShadowDialog.getLatestDialog() != first);
        clickPrompt(AlertDialog.BUTTON_NEUTRAL);

        Intent chooser = shadowOf(fourth).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{fourth.getString(R.string.email)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(fourth.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));

        noActivityHandlesIntents();
        // Called directly, bypassing the dialog, to check the toast shown when nothing handles
        // email.
        fourth.onFeedbackRequested();
        assertEquals("No email client", ShadowToast.getTextOfLatestToast());
    }
}
