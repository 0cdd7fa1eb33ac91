/*
 * Binds one AppInfo to a row of icon, label and check box, with AppProxyManager.Instance as the
 * single store of which apps are checked. The row keeps no state of its own: every bind reads
 * membership afresh, and every toggle writes straight to the manager.
 */
package com.evleno.vpn.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evleno.vpn.R;
import com.evleno.vpn.models.AppInfo;
import com.evleno.vpn.util.AppProxyManager;

/**
 * One app row. The check box shows whether the app is in the split-tunneling list, and toggling
 * it adds or removes the app there.
 */
public class AppViewHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView name;
    private final CheckBox check;

    public AppViewHolder(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.itemicon);
        name = itemView.findViewById(R.id.itemname);
        check = itemView.findViewById(R.id.itemcheck);
    }

    public void bind(final AppInfo appInfo) {
        icon.setImageDrawable(appInfo.getAppIcon());
        name.setText(appInfo.getAppLabel());
        // The listener is detached first, so restoring the state of a recycled row writes nothing.
        check.setOnCheckedChangeListener(null);
        check.setChecked(AppProxyManager.Instance.isAppProxy(appInfo.getPkgName()));
        // The new listener captures this bind's appInfo, so after recycling a toggle changes the
        // app now shown, not the one shown before. Adding stores the whole AppInfo; removing needs
        // only its package name.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppProxyManager.Instance.addProxyApp(appInfo);
                } else {
                    AppProxyManager.Instance.removeProxyApp(appInfo.getPkgName());
                }
            }
        });
    }
}
