/*
 * Mutable holder filled through its setters; every field is null until set. AppViewHolder shows
 * label and icon, and AppProxyManager looks apps up by pkgName.
 */
package com.evleno.vpn.models;

import android.graphics.drawable.Drawable;

/**
 * One launchable app: its label, package name and icon. Apps restored from the saved proxy list
 * carry only the package name.
 */
public class AppInfo {

    private String appLabel;
    private String pkgName;
    private Drawable appIcon;

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
