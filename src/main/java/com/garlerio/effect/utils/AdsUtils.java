/*
 * Counts events per ad slot in default shared preferences and decides when an interstitial is due.
 * Callers pass a slot key such as SEARCH, DOWNLOAD or PLAY; incrementCount raises that key's
 * stored count and isAdDue compares it with the slot's threshold from the saved Config.
 */
package com.garlerio.effect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garlerio.effect.models.Config;

public class AdsUtils {

    public static void saveCount(int count, Context context, String which) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(which, count)
                .commit();
    }

    public static int getCount(Context context, String which) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getInt(which, 0);
    }

    public static boolean isAdDue(Context context, String which) {
        int count = getCount(context, which);
        Config config = Config.fromSP(context);
        if (config == null) return false;
        Config.AdsBean.AdsInterBean bean = findAdConfig(context, which);
        Logger.logError("AdsUtils", "count: " + count + " threshold: " + bean.getViewItem() + " which: " + which);
        // Example: threshold 3 and count 3 resets the count to 0 and returns the slot's active
        // flag; count 2 returns false.
        if (count >= bean.getViewItem()) {
            saveCount(0, context, which);
        }
        return count >= bean.getViewItem() && bean.isActive();
    }

    public static Config.AdsBean.AdsInterBean getAdConfig(Config config, String which) {
        switch (which) {
            case "SEARCH":
                return config.getAds().getSearchInter();
            case "DOWNLOAD":
                return config.getAds().getDownloadInter();
            case "PLAY":
                return config.getAds().getPlayInter();
            default:
                // Keys other than the three slots give null.
                return null;
        }
    }

    public static Config.AdsBean.AdsInterBean findAdConfig(Context context, String which) {
        if (context == null || which == null) return null;
        Config config = Config.fromSP(context);
        return getAdConfig(config, which);
    }

    public static void incrementCount(Context context, String which) {
        int count = getCount(context, which);
        Config config = Config.fromSP(context);
        // Nothing is counted until a Config has been saved.
        if (config == null) return;

        count++;
        Logger.logError("AdsUtils", "counted " + which + ": " + count);
        saveCount(count, context, which);
    }
}
