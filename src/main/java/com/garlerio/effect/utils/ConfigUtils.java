/*
 * Loads the remote app configuration and reads user settings kept in default shared preferences.
 * checkConfig fetches the config over HTTP when a network is up, saves it and reports the stored
 * user type and sound flag to the listener; offline or on a failed request it re-saves what
 * Config.fromSP returns and reports at once. Other helpers keep a reward counter under reward_time
 * and read the current Wi-Fi proxy through reflection.
 */
package com.garlerio.effect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.garlerio.effect.R;
import com.garlerio.effect.models.Config;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

public class ConfigUtils {

    public static void checkConfig(final Context context, final OnCheckFinishedListener listener) {
        // Without an active connection the listener is called synchronously, before checkConfig
        // returns.
        if (!isNetworkConnected(context)) {
            Config config = Config.fromSP(null);
            if (config != null) {
                config.save(context);
            }
            listener.onCheckFinished(getUserType(context), isSoundEnabled(context));
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        getUserType(context);
        isSoundEnabled(context);

        // The device language code is sent so the server can return localized settings.
        String url = "https://config.example/music/config.php?app=zuzu&lang=" + Locale.getDefault().getLanguage();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Config config = Config.fromJson(new String(responseBody));
                if (config != null) {
                    config.save(context);
                    listener.onCheckFinished(getUserType(context), isSoundEnabled(context));
                } else {
                    Toast.makeText(context, context.getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                    checkConfig(context, listener);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Config config = Config.fromSP(null);
                if (config != null) {
                    config.save(context);
                }
                listener.onCheckFinished(getUserType(context), isSoundEnabled(context));
            }
        });
    }

    public static int getUserType(Context context){
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no user type has been stored yet.
        return p.getInt("userType", -1);
    }

    public static boolean isSoundEnabled(Context context){
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getBoolean("isSound", false);
    }

    public static boolean isNotPremium(Context context){
        int type = getUserType(context);
        // True whenever the stored type differs from Config.USER.
        return type != Config.USER;
    }

    public static Object getSystemProxy(Context context) {
        try {
            WifiConfiguration configuration = findCurrentWifiConfiguration((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
            // Reads the hidden mIpConfiguration object and then its httpProxy field; with Wi-Fi
            // off the configuration is null, the lookup throws, and the catch turns any such
            // exception into a null result.
            return getDeclaredFieldValue(getDeclaredFieldValue(configuration, "mIpConfiguration"), "httpProxy");
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getDeclaredFieldValue(Object object, String name) {
        try {
            // getDeclaredField sees only fields declared on the runtime class itself, not
            // inherited ones.
            Field fieldObject = object.getClass().getDeclaredField(name);
            fieldObject.setAccessible(true);
            return fieldObject.get(object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static WifiConfiguration findCurrentWifiConfiguration(WifiManager wifiManager) {
        if (!wifiManager.isWifiEnabled()) {
            return null;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        int networkId = wifiManager.getConnectionInfo().getNetworkId();
        WifiConfiguration config = null;
        // Every entry is checked and the last one matching the connected network id wins; null if
        // none match.
        for (int index = 0; index < configs.size(); index += 1) {
            WifiConfiguration currentConfig = configs.get(index);
            if (currentConfig.networkId == networkId) {
                config = currentConfig;
            }
        }
        return config;
    }


    private static boolean isNetworkConnected(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static void decrementRewardTime(Context context){
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        int time = p.getInt("reward_time", 0);
        // Stops at 0, so the counter never goes negative.
        if (time > 0) {
            time--;
            SharedPreferences.Editor editor = p.edit();
            editor.putInt("reward_time", time);
            editor.commit();
        }
    }

    public static void setRewardTime(Context context){
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        // Each grant resets the counter to 10, discarding any remainder rather than adding to it.
        editor.putInt("reward_time", 10);
        editor.commit();
    }

    public static boolean hasRewardTime(Context context){
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        int time = 0;
        try {
            time = p.getInt("reward_time", 0);
        } catch (Exception e) {
            time = 0;
        }
        return time > 0;
    }


    public static int getRewardTime(Context context){
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getInt("reward_time", 0);
    }

    // rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e) and need no return
        // after it.
        throw (T) thrown;
    }

    /**
     * Receives the stored user type and sound flag once checkConfig finishes, on any of its paths.
     */
    public abstract static class OnCheckFinishedListener {
        public abstract void onCheckFinished(int userType, boolean isSoundEnabled);
    }
}
