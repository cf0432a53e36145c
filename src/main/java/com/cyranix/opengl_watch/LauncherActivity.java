/*
 * Entry screen of the app. Its buttons and menu open the live wallpaper chooser, the settings
 * screen, the store page, a share sheet, an e-mail composer and an about dialog. Each external
 * launch uses an implicit intent inside a catch for ActivityNotFoundException, so a device with no
 * matching app shows a toast or dialog instead of crashing. The activity also implements
 * ActionListener, and its two callbacks lead to the same rate and e-mail actions as the UI.
 */
package com.cyranix.opengl_watch;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyranix.feedback.ActionListener;
import com.cyranix.feedback.ActivityHelper;

public class LauncherActivity extends AppCompatActivity
        implements ActionListener
{
    private static final String TAG = "LauncherActivity";
    /**
     * Both links share this path part, so they point at the same listing. The market scheme opens
     * a store app, and the https form is the one shared as text.
     */
    private static final String detailsUrl = "details?id="+"com.cyranix.opengl_watch";
    private static final String marketUrl = "market://"+detailsUrl;
    private static final String webStoreUrl = "https://play.google.com/store/apps/"+detailsUrl;

    /**
     * The View argument is never used, which lets onRateRequested call this with null.
     */
    public void onRate(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No market client", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Returns true for every item, not just the about entry, so no item is passed on to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_main_about) {
            showAboutDialog();
        }
        return true;
    }

    /**
     * Inflates with a null root because the dialog has no parent view yet; the lint suppression
     * covers this.
     */
    @SuppressLint("InflateParams")
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogLayout = layoutInflater.inflate(R.layout.about_dialog, null);
        TextView version = dialogLayout.findViewById(R.id.version);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionString = info.versionName;
            version.setText(getResources().getString(R.string.version, versionString));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        builder.setView(dialogLayout);
        builder.setTitle(R.string.about);
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRateRequested() { // rate
        onRate(null);
    }

    @Override
    public void onFeedbackRequested() { // feedback
        sendFeedbackEmail();
    }

    /**
     * The message/rfc822 type, shown through a chooser, offers mail apps as targets. The recipient
     * and subject come from string resources.
     */
    private void sendFeedbackEmail() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{getResources().getString(R.string.email)});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.app_name));
        try {
            Intent intent =
                    Intent.createChooser(sendIntent, getResources().getString(R.string.email_via));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No email client", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        // Both overloads of ActivityHelper.onCreate are called; the second receives this activity
        // for both of its parameters.
        ActivityHelper.onCreate(this);
        ActivityHelper.onCreate(this, this);
    }

    /**
     * The lifecycle overrides below only call the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds an intent that preselects MyWallpaperService on API 16 and newer, and falls back to
     * the general live wallpaper list on older releases.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onSetWallpaper( View view ) {
        Intent intent = new Intent();
        // JELLY_BEAN is API 16, the first with the direct chooser.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The component must name this package together with the fully qualified class name of
            // the service for the chooser to find it.
            String clsName = MyWallpaperService.class.getCanonicalName();
            // Android 4.1+ offers a direct chooser for this wallpaper
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName("com.cyranix.opengl_watch", clsName));
        }
        else { // Lower
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        // A device without a live wallpaper picker throws ActivityNotFoundException, which is
        // reported in a dialog.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_launching_wallpaper)
                    .setMessage(R.string.no_wallpaper_support)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * The extra asks WallpaperSettings to show its preview; WallpaperSettings still hides it on
     * small screens.
     */
    public void onSettings(View view) {
        Intent intent = new Intent( this, WallpaperSettings.class);
        intent.putExtra("EXTRA_SHOW_PREVIEW", true);
        startActivity(intent);
    }

    public void onShare(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.share_subject));
        // Shares the https link, which works as plain text for any recipient.
        sendIntent.putExtra(Intent.EXTRA_TEXT, webStoreUrl);
        sendIntent.setType("text/plain");
        try {
            Intent intent =
                    Intent.createChooser(sendIntent, getResources().getText(R.string.share_via));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No share client", Toast.LENGTH_SHORT).show();
        }
    }
}
