/*
 * Holds a stateless date-range check on a shared instance, plus a static prompt that sends the
 * user to the date settings when automatic time is off. The static screen and drawable helpers
 * read the given context's resources and display metrics.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.util.Date;

import sg.gov.jalranix.RescuerApp.R;

/**
 * Date-range and screen helpers. Date ranges are judged by the device clock, so check() asks the
 * user to turn on the automatic date and time when it is off.
 */
public class DateRangeChecker {
    /**
     * Created eagerly; the class keeps no state, so one instance serves every caller.
     */
    private static final DateRangeChecker instance = new DateRangeChecker();

    private DateRangeChecker() {
    }

    public static DateRangeChecker getInstance() {
        return instance;
    }

    /**
     * True when date lies within [start, end]; a missing bound leaves that side open.
     */
    public boolean isWithinRange(Date date, Date start, Date end) {
        if (date == null) return false;
        // Both bounds are inclusive, and a null date always fails. With start at 10 ms and end at
        // 20 ms, dates at 10 and 20 pass and 21 fails.
        return (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    /**
     * Shows a dialog leading to the date settings when the device does not take its date and time
     * from the network.
     */
    public static void check(Activity activity) {
        // The default of 1 treats an unreadable setting as on, so no dialog appears. A finishing
        // activity gets no dialog either.
        if (Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 1) != 0
                || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.date_time_title)
                .setMessage(R.string.date_time_message)
                .setPositiveButton(R.string.date_time_settings,
                        (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static float dpToPx(Context context, float dp) {
        // Scales by the display density: 16 dp at a density of 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The longer side of the screen, so a photo fits in either orientation. */
    public static int getMaxWidth(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return Math.max(m.widthPixels, m.heightPixels);
    }

    /**
     * Same as getMaxWidth, so callers get a square bound of the longer side; a 1080 by 1920 screen
     * gives 1920 for both.
     */
    public static int getMaxHeight(Context context) {
        return getMaxWidth(context);
    }
}
