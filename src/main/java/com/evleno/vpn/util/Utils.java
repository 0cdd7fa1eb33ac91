/*
 * A static hub for the app: fixed endpoint, account and ad-unit values, a few in-memory flags, and
 * typed read and save methods over one prefs file. Each boolean flag goes through readBool and
 * saveBool with its own key and default, and the int and string values share the same file. The
 * backend JSON is written using the caller's context, but read and deleted through appContext, so
 * init must run before readJson or deletejson can do anything.
 */
package com.evleno.vpn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Backend addresses, ad unit ids and the stored flags. The flags live in one private prefs file,
 * the backend response in a file in filesDir.
 */
public class Utils {

    /**
     * SplashActivity posts to LoginUrl, sending email and password as form fields.
     */
    public static String LoginUrl = "https://api.sampleapp.example/login";
    public static String FreeTrialUrl = "https://api.sampleapp.example/freetrial";
    public static String email = "user@sampleapp.example";
    public static String password = "sample-pass";

    // The ad SDK's published sample ad units
    public static String ad_Interstitial = "ca-app-pub-3940256099942544/1033173712";
    public static String ad_Native = "ca-app-pub-3940256099942544/2247696110";
    public static String ad_Rewarded = "ca-app-pub-3940256099942544/5224354917";
    public static String ad_AppOpen = "ca-app-pub-3940256099942544/9257395921";

    // Key names of the free-time values
    public static String ad_one_time = "ad_one_time";
    public static String ad_reward_time = "ad_reward_time";

    /**
     * Plain static fields: they are reset whenever the process restarts and are never saved.
     */
    public static boolean rewardgranted = false;
    public static boolean showfullscreenad = false;
    public static boolean isConnectionDetails = false;

    private static final String PREFS = "app_data";
    private static final String JSON_FILE = "data.json";

    /**
     * Only an application context is stored here, so this static field never keeps a screen in
     * memory.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        // Each call looks the file up by name; Android keeps one shared instance per file name, so
        // repeated calls do not reload it.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean readBool(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void saveBool(Context context, String key, boolean value) {
        // apply saves in the background; reads in this process see the new value at once.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    @SuppressLint("HardwareIds")
    public static String getUUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that reads as false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A flag that was never saved reads as false, here and in the methods below, except for
     * vpnall.
     */
    public static boolean readislogin(Context context) {
        return readBool(context, "islogin", false);
    }

    public static void saveislogin(Context context, boolean value) {
        saveBool(context, "islogin", value);
    }

    public static boolean readisFreetrial(Context context) {
        return readBool(context, "isFreetrial", false);
    }

    public static void saveisFreetrial(Context context, boolean value) {
        saveBool(context, "isFreetrial", value);
    }

    public static boolean readisTCP(Context context) {
        return readBool(context, "isTCP", false);
    }

    public static void saveisTCP(Context context, boolean value) {
        saveBool(context, "isTCP", value);
    }

    public static boolean readissafeguard(Context context) {
        return readBool(context, "issafeguard", false);
    }

    public static void saveissafeguard(Context context, boolean value) {
        saveBool(context, "issafeguard", value);
    }

    public static boolean readlocalnetwork(Context context) {
        return readBool(context, "localnetwork", false);
    }

    public static void savelocalnetwork(Context context, boolean value) {
        saveBool(context, "localnetwork", value);
    }

    /**
     * The only flag that defaults to true: on a fresh install vpnall reads true, while vpnallow
     * and vpndisallow read false.
     */
    public static boolean readvpnall(Context context) {
        return readBool(context, "vpnall", true);
    }

    public static void savevpnall(Context context, boolean value) {
        saveBool(context, "vpnall", value);
    }

    public static boolean readvpnallow(Context context) {
        return readBool(context, "vpnallow", false);
    }

    public static void savevpnallow(Context context, boolean value) {
        saveBool(context, "vpnallow", value);
    }

    public static boolean readvpndisallow(Context context) {
        return readBool(context, "vpndisallow", false);
    }

    public static void savevpndisallow(Context context, boolean value) {
        saveBool(context, "vpndisallow", value);
    }

    public static int readCurrentTick(Context context) {
        return prefs(context).getInt("CurrentTick", 0);
    }

    public static void saveCurrentTick(Context context, int value) {
        prefs(context).edit().putInt("CurrentTick", value).apply();
    }

    public static int readlastKnownAdTime(Context context) {
        return prefs(context).getInt("lastKnownAdTime", 0);
    }

    public static void savelastKnownAdTime(Context context, int value) {
        prefs(context).edit().putInt("lastKnownAdTime", value).apply();
    }

    /**
     * An absent key reads as "".
     */
    public static String readStringbyKey(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * The value comes first and the key second, the reverse of readStringbyKey's order.
     */
    public static void saveStringbyKey(Context context, String value, String key) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void writejson(Context context, String json) {
        File file = new File(context.getApplicationContext().getFilesDir(), JSON_FILE);
        // FileOutputStream truncates the existing file, so a shorter response leaves no old bytes
        // behind. A write failure is only logged, and the caller is not told.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing stored, or an unreadable file, throws JSONException.
     */
    public static JSONObject readJson() throws JSONException {
        // appContext is set only by init, so this throws until init has run.
        if (appContext == null) {
            throw new JSONException("no context");
        }
        File file = new File(appContext.getFilesDir(), JSON_FILE);
        if (!file.exists()) {
            throw new JSONException("nothing stored");
        }
        // The buffer is sized from the file length before reading, and the loop below fills
        // exactly that many bytes.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            // read can return fewer bytes than asked, so the loop continues until the buffer is
            // full or read returns -1 at the end of the file.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
        } catch (IOException e) {
            // I/O failures are rethrown as JSONException, so callers deal with a single exception
            // type.
            throw new JSONException(e.toString());
        }
        return new JSONObject(new String(data, StandardCharsets.UTF_8));
    }

    public static void deletejson() {
        // Without init nothing is deleted and no error is raised; the result of delete is not
        // checked.
        if (appContext != null) {
            new File(appContext.getFilesDir(), JSON_FILE).delete();
        }
    }
}
