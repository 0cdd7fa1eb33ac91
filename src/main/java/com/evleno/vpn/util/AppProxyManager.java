/*
 * Keeps the split-tunnel choice in two places: a list of AppInfo objects in memory and a set of
 * package names in the app_proxy prefs file. The constructor publishes itself as Instance and
 * loads the saved names, so Instance is always the most recently built manager. Every add or
 * remove rewrites the whole stored set. This class never writes mlistAppInfo; it is only a holder
 * for whoever fills it.
 */
package com.evleno.vpn.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evleno.vpn.models.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the installed-app list shown by AppManager and the apps chosen for split tunneling. The
 * chosen package names are saved, so they survive restarts; MainActivity reads them from
 * proxyAppInfo when it builds the OpenVPN profile.
 */
public class AppProxyManager {

    public static AppProxyManager Instance;
    private static final String PREFS_NAME = "app_proxy";
    private static final String PROXY_APPS = "proxy_apps";

    private final Context mContext;
    public List<AppInfo> mlistAppInfo = new ArrayList<>();
    public List<AppInfo> proxyAppInfo = new ArrayList<>();

    public AppProxyManager(Context context) {
        // Only the application context is kept, so the static Instance never holds a reference to
        // an activity.
        this.mContext = context.getApplicationContext();
        // Every new manager replaces Instance and reloads from prefs, so Instance always starts
        // from the set saved at that moment.
        Instance = this;
        readProxyAppsList();
    }

    public boolean isAppProxy(String pkgName) {
        for (AppInfo app : proxyAppInfo) {
            // Matches by package name only; no other AppInfo field affects the result.
            if (app.getPkgName().equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public void addProxyApp(AppInfo appInfo) {
        // A package that is already present is skipped and no write happens, so the list never
        // holds duplicates.
        if (!isAppProxy(appInfo.getPkgName())) {
            proxyAppInfo.add(appInfo);
            writeProxyAppsList();
        }
    }

    public void removeProxyApp(String pkgName) {
        for (AppInfo app : proxyAppInfo) {
            if (app.getPkgName().equals(pkgName)) {
                proxyAppInfo.remove(app);
                // break ends the loop right after the removal, so the iterator is never advanced
                // over the changed list. At most one entry can match, because the list holds no
                // duplicates.
                break;
            }
        }
        // The set is written even when nothing matched; the stored names then stay the same.
        writeProxyAppsList();
    }

    private void readProxyAppsList() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A HashSet keeps no order, so after a restart the list order need not match the order in
        // which apps were added.
        Set<String> pkgNames = preferences.getStringSet(PROXY_APPS, new HashSet<String>());
        // The loaded AppInfo objects have only their package name set.
        proxyAppInfo = new ArrayList<>();
        for (String pkgName : pkgNames) {
            AppInfo app = new AppInfo();
            app.setPkgName(pkgName);
            proxyAppInfo.add(app);
        }
    }

    private void writeProxyAppsList() {
        Set<String> pkgNames = new HashSet<>();
        for (AppInfo app : proxyAppInfo) {
            pkgNames.add(app.getPkgName());
        }
        // A new HashSet is stored each time, so the set returned by getStringSet is never changed
        // in place. apply writes to disk in the background, but reads in this process see the new
        // set at once.
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putStringSet(PROXY_APPS, pkgNames).apply();
    }
}
