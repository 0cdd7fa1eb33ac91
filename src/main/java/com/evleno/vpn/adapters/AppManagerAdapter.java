/*
 * Shows a list of AppInfo entries in a RecyclerView, inflating one row per item and handing each
 * entry to an AppViewHolder to fill in. The same list backs the row count, the binding and the
 * fast-scroll section titles, so replacing it through updateList keeps all three in step.
 */
package com.evleno.vpn.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.evleno.vpn.R;
import com.evleno.vpn.models.AppInfo;

import java.util.List;

public class AppManagerAdapter extends RecyclerView.Adapter<AppViewHolder> implements SectionTitleProvider{

    private List<AppInfo> mlistAppInfo;

    public AppManagerAdapter(List<AppInfo> mlistAppInfo){
        this.mlistAppInfo = mlistAppInfo;
    }


    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        /*
           Create view for each row on recycle view
         */
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_apps_item,parent,false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo appInfo = mlistAppInfo.get(position);
        holder.bind(appInfo);
    }

    @Override
    public int getItemCount() {
        return mlistAppInfo.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // The fast scroller shows the label of the app at the scrolled position as its section
        // title.
        return mlistAppInfo.get(position).getAppLabel();
    }

    public void updateList(List<AppInfo> appInfoList){
        mlistAppInfo = appInfoList;
        // Every row is rebound, because no per-item change information is worked out for the new
        // list.
        notifyDataSetChanged();
    }
}
