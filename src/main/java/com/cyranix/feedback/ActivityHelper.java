/*
 * Keeps a launch counter and an answered flag in the default shared preferences and shows an
 * AlertDialog from them. The one-argument onCreate only adds to the counter. The two-argument one
 * only reads both values and shows the dialog, so within a launch the counter must be bumped first
 * for the third launch to see a count of 3. Rate and Feedback set the flag before calling the
 * listener, and Later stores nothing.
 */
package com.cyranix.feedback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.cyranix.opengl_watch.R;

/**
 * Counts the app's launches and, from the third on, asks once per launch whether the user will
 * rate the app or send feedback, until one of the two is chosen.
 */
public class ActivityHelper {

    /**
     * Preference keys; both overloads and the button handlers must use the same ones, or the
     * counter and flag read back as their defaults 0 and false.
     */
    private static final String KEY_LAUNCHES = "feedback_launches";
    private static final String KEY_ANSWERED = "feedback_answered";
    private static final int LAUNCHES_BEFORE_ASKING = 3;

    /**
     * Counts one launch.
     */
    public static void onCreate(Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new count, so a read right after this sees it.
        sp.edit().putInt(KEY_LAUNCHES, sp.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    /**
     * Shows the prompt when it is due; the listener hears Rate and Feedback, which end the asking.
     * Later leaves it for the next launch.
     */
    public static void onCreate(Activity activity, final ActionListener listener) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Launch counts 1 and 2 return here; at 3 and above the dialog appears on every launch
        // until the flag is set.
        if (sp.getBoolean(KEY_ANSWERED, false)
                || sp.getInt(KEY_LAUNCHES, 0) < LAUNCHES_BEFORE_ASKING) {
            return;
        }
        // Later has no listener, so it only closes the dialog: the flag stays false and the next
        // launch asks again.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.feedback_title)
                .setMessage(R.string.feedback_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sp.edit().putBoolean(KEY_ANSWERED, true).apply();
                        listener.onRateRequested();
                    }
                })
                .setNeutralButton(R.string.feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sp.edit().putBoolean(KEY_ANSWERED, true).apply();
                        listener.onFeedbackRequested();
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
