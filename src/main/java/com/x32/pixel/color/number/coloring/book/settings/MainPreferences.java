/*
 * Stores app settings and usage data in the default SharedPreferences through one shared instance,
 * and turns them into yes/no answers on whether rating, protected, unlimited or ad prompts are
 * due. Each prompt check ANDs a launch-count test with an install-age test, and some also need a
 * per-key dialog flag or a last-reminder test. All of them read live from the same preferences
 * file. Callers feed the checks through setInstallDate, setLaunchTimes and setRemindInterval;
 * until they do, the stored zeros let every time test pass. Writes use apply, so the in-memory
 * value changes at once and the disk write follows later.
 */
package com.x32.pixel.color.number.coloring.book.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Date;

public class MainPreferences {

    private static MainPreferences INSTANCE = null;

    /**
     * Builds the instance lazily under the class lock, so concurrent first calls share one object.
     * Only the first call's context opens the preferences; later contexts are ignored.
     */
    public static synchronized MainPreferences getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MainPreferences(context);
        }
        return INSTANCE;
    }

    private final SharedPreferences mSharedPrefs;

    private MainPreferences(Context context) {
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /* -------------------------------------------------------------------------------------- */
    private static final long PREF_LAUNCH_TIMES_RATE_VALUE =                 0;
    /**
     * Thresholds here count launches for LAUNCH names and days for INSTALL names. Each launch
     * threshold is 0, so any non-negative stored count passes, including the default 0.
     */
    private static final long PREF_INSTALL_DAYS_RATE_VALUE =                 0;
    private static final long PREF_LAUNCH_TIMES_RATE_VALUE_MAX =             0;
    private static final long PREF_INSTALL_DAYS_RATE_VALUE_MAX =             1;

    private static final long PREF_LAUNCH_TIMES_PROTECTED_FOLLOW_VALUE_MAX = 0;
    private static final long PREF_INSTALL_DAYS_PROTECTED_FOLLOW_VALUE_MAX = 2;

    private static final long PREF_LAUNCH_TIMES_UNLIMITED_MESSAGE =          0;
    private static final long PREF_INSTALL_DAYS_UNLIMITED_MESSAGE =          3;

    private static final long PREF_LAUNCH_TIMES_ADS_VALUE =                  0;
    private static final long PREF_INSTALL_DAYS_ADS_VALUE =                  0;

    private static final long PREF_REMIND_INTERVAL_VALUE =                   1; //дней

    public static final long PREF_TIME_ACTIVITY_OPEN_VALUE =                10;



    /**
     * Keys like this one name boolean flags read through getIsDialog. An absent flag reads as
     * true, so the related prompt stays allowed until setIsDialog(key, false) is stored.
     */
    public static final String PREF_IS_RATE_DIALOG = "PREF_IS_RATE_DIALOG";
    // Время последнего напоминания о рейтинге
    public static final String PREF_REMIND_RATE_INTERVAL = "PREF_REMIND_RATE_INTERVAL";

    public static final String PREF_IS_PROTECTED_DIALOG = "PREF_IS_PROTECTED_DIALOG";
    public static final String PREF_IS_UNLIMITED_DIALOG = "PREF_IS_UNLIMITED_DIALOG";

    /**
     * SettingsActivity matches these four keys against clicked preference keys to route to
     * sub-screens or the support screen.
     */
    static final String PREF_DRAW_SECTION = "PREF_DRAW_SECTION";
    static final String PREF_SHARE_SECTION = "PREF_SHARE_SECTION";
    static final String PREF_NOTIFICATIONS_SECTION = "PREF_NOTIFICATIONS_SECTION";
    static final String PREF_NOTIFICATIONS_SUPPORT = "PREF_NOTIFICATIONS_SUPPORT";

    /**
     * Needs at least one full day since the install date (INSTALL_DAYS_RATE_VALUE_MAX is 1), while
     * the launch test passes for any count of 0 or more.
     */
    public boolean isRateMessage() {
        return isOverLaunchTimes(PREF_LAUNCH_TIMES_RATE_VALUE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_RATE_VALUE_MAX);
    }
    /**
     * Unlike isRateMessage, the install-age threshold here is 0 days, so what limits this is the
     * flag and the reminder. After setRemindInterval(PREF_REMIND_RATE_INTERVAL) it returns false
     * until 1 day (86,400,000 ms) has passed.
     */
    public boolean isRateDialog() {
        return getIsDialog(PREF_IS_RATE_DIALOG) &&
                isOverLaunchTimes(PREF_LAUNCH_TIMES_RATE_VALUE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_RATE_VALUE) &&
                isOverRemindDate(PREF_REMIND_RATE_INTERVAL);
    }
    /**
     * Uses the same one-day age test as isRateMessage, but the rate-dialog flag must also still be
     * true.
     */
    public boolean isRateMail() {
        return getIsDialog(PREF_IS_RATE_DIALOG) &&
                isOverLaunchTimes(PREF_LAUNCH_TIMES_RATE_VALUE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_RATE_VALUE_MAX);
    }
    /**
     * Protected checks need two days since install, that is 172,800,000 ms.
     */
    public boolean isProtectedMessage() {
        return isOverLaunchTimes(PREF_LAUNCH_TIMES_PROTECTED_FOLLOW_VALUE_MAX) &&
                isOverInstallDate(PREF_INSTALL_DAYS_PROTECTED_FOLLOW_VALUE_MAX);
    }
    public boolean isProtectedMail() {
        return getIsDialog(PREF_IS_PROTECTED_DIALOG) &&
                isOverLaunchTimes(PREF_LAUNCH_TIMES_PROTECTED_FOLLOW_VALUE_MAX) &&
                isOverInstallDate(PREF_INSTALL_DAYS_PROTECTED_FOLLOW_VALUE_MAX);
    }
    /**
     * Returns false whenever main is true, before any preference is read. Otherwise it needs the
     * unlimited flag and three days since install.
     */
    public boolean isUnlimitedMail(boolean main) {
        return !main && getIsDialog(PREF_IS_UNLIMITED_DIALOG) &&
                isOverLaunchTimes(PREF_LAUNCH_TIMES_UNLIMITED_MESSAGE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_UNLIMITED_MESSAGE);
    }
    public boolean isUnlimitedMessage(boolean main) {
        return !main &&
                isOverLaunchTimes(PREF_LAUNCH_TIMES_UNLIMITED_MESSAGE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_UNLIMITED_MESSAGE);
    }

    /**
     * With both thresholds at 0, this is true for any non-negative launch count and any install
     * date not in the future.
     */
    public boolean isAdsPeriod() {
        return isOverLaunchTimes(PREF_LAUNCH_TIMES_ADS_VALUE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_ADS_VALUE);
    }

    /* -------------------------------------------------------------------------------------- */

    public void setIsDialog(String key, boolean is) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(key, is);
        editor.apply();
    }
    /**
     * Defaults to true, so an unset flag means the dialog may still be shown.
     */
    public boolean getIsDialog(String key) {
        return mSharedPrefs.getBoolean(key, true);
    }

    /* -------------------------------------------------------------------------------------- */

    private boolean isOverLaunchTimes(long value) {
        // The comparison is inclusive, so a threshold of N is met once the stored count reaches N.
        return getLaunchTimes() >= value;
    }
    private boolean isOverInstallDate(long value) {
        return isOverDate(getInstallDate(), value);
    }
    /**
     * Reads the last-reminder time stored under key. A key never set gives 0, which counts as long
     * overdue.
     */
    private boolean isOverRemindDate(String key) {
        return isOverDate(getRemindInterval(key), PREF_REMIND_INTERVAL_VALUE);
    }
    private static boolean isOverDate(long date, long value) {
        // Compares elapsed milliseconds since date with value days. Because value is a long, the
        // product is computed in long; for example, value 3 gives 259,200,000 ms. A date of 0
        // makes the elapsed time the whole span since the epoch.
        return (new Date().getTime() - date) >= (value * 24 * 60 * 60 * 1000);//value in days
    }

    private static final String PREF_INSTALL_DATE = "PREF_INSTALL_DATE";
    public void setInstallDate() {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        // Overwrites any earlier install date with the current time, so calling this again
        // restarts every install-age check.
        editor.putLong(PREF_INSTALL_DATE, new Date().getTime());
        editor.apply();
    }
    private long getInstallDate() {
        return mSharedPrefs.getLong(PREF_INSTALL_DATE, 0);
    }

    private static final String PREF_LAUNCH_TIMES = "PREF_LAUNCH_TIMES";
    /**
     * Stores the given total rather than adding to it, so incrementing means reading
     * getLaunchTimes() first and writing the sum.
     */
    public void setLaunchTimes(int launches) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putInt(PREF_LAUNCH_TIMES, launches);
        editor.apply();
    }
    public int getLaunchTimes() {
        return mSharedPrefs.getInt(PREF_LAUNCH_TIMES, 0);
    }

    public void setRemindInterval(String key) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        // Records the current time under the caller's key; isRateDialog reads it back when the key
        // is PREF_REMIND_RATE_INTERVAL.
        editor.putLong(key, new Date().getTime());
        editor.apply();
    }
    public long getRemindInterval(String key) {
        return mSharedPrefs.getLong(key, 0);
    }


    /* -------------------------------------------------------------------------------------- */

    static final String PREF_BACKGROUND_ENABLE = "PREF_BACKGROUND_ENABLE";
    /**
     * A missing value reads as true, so the background stays on until it is set otherwise.
     */
    public boolean getBackgroundEnable(){
        return mSharedPrefs.getBoolean(PREF_BACKGROUND_ENABLE, true);
    }
    public void setBackgroundEnable(boolean value){
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(PREF_BACKGROUND_ENABLE, value);
        editor.apply();
    }

    /* -------------------------------------------------------------------------------------- */

    static final String PREF_WRONG_VIBRATION_ENABLE = "PREF_WRONG_VIBRATION_ENABLE";
    public boolean getWrongVibrationEnable() {
        return mSharedPrefs.getBoolean(PREF_WRONG_VIBRATION_ENABLE, true);
    }

    /* -------------------------------------------------------------------------------------- */

    static final String PREF_COLORING_SOUND_ENABLE = "PREF_COLORING_SOUND_ENABLE";
    /**
     * Sound defaults to off, unlike the vibration and notification switches nearby, which default
     * to on.
     */
    public boolean getColoringSoundEnable() {
        return mSharedPrefs.getBoolean(PREF_COLORING_SOUND_ENABLE, false);
    }

    /* -------------------------------------------------------------------------------------- */

    static final String PREF_NOTIFICATIONS_NEW_IMAGES_ENABLE = "PREF_NOTIFICATIONS_NEW_IMAGES_ENABLE";
    public boolean getNotificationsNewImages() {
        return mSharedPrefs.getBoolean(PREF_NOTIFICATIONS_NEW_IMAGES_ENABLE, true);
    }

    /* -------------------------------------------------------------------------------------- */

    static final String APP_FIRST_RUN = "APP_FIRST_RUN";
    /**
     * Reads true until setFirstRun(false) has been stored.
     */
    public boolean getFirstRun() {
        return mSharedPrefs.getBoolean(APP_FIRST_RUN, true);
    }
    public void setFirstRun(boolean value) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(APP_FIRST_RUN, value);
        editor.apply();
    }

    static final String APP_SUCCESS_LOAD = "APP_SUCCESS_LOAD";
    public boolean getSuccessLoad() {
        // Reads false until setSuccessLoad(true) has been stored.
        return mSharedPrefs.getBoolean(APP_SUCCESS_LOAD, false);
    }
    public void setSuccessLoad(boolean value) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(APP_SUCCESS_LOAD, value);
        editor.apply();
    }

    /* -------------------------------------------------------------------------------------- */

    static final String PREF_IS_UNLIMITED = "PREF_IS_UNLIMITED";
    public void setIsUnlimited(boolean value) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(PREF_IS_UNLIMITED, value);
        editor.apply();
    }
    public boolean getIsUnlimited() {
        return mSharedPrefs.getBoolean(PREF_IS_UNLIMITED, false);
    }

    /* -------------------------------------------------------------------------------------- */

    private static final String PREF_UNLIMITED_ONBOART_FIRST = "PREF_UNLIMITED_ONBOART_FIRST";
    public void setUnlimitedOnBoardFirstStart(boolean is) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(PREF_UNLIMITED_ONBOART_FIRST, is);
        editor.apply();
    }
    public boolean getUnlimitedOnBoardFirstStart() {
        // Reads false until setUnlimitedOnBoardFirstStart(true) has been stored.
        return mSharedPrefs.getBoolean(PREF_UNLIMITED_ONBOART_FIRST, false);
    }

}
