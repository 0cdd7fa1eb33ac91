/*
 * Binds a list of Server entries to caller-chosen rows showing country and flag, with the lock and
 * protect icons set from two flags fixed at construction. isLogin picks the unlocked or locked
 * icon and issafe decides whether the protect icon appears; both apply to every row alike and have
 * no setters, so changing them means building a new adapter. Clicks go to an optional
 * ItemClickListener with the position and the current list, and a null list shows no rows.
 */
package com.evleno.vpn.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evleno.vpn.R;
import com.evleno.vpn.models.Server;

import java.util.List;

public class PremAdapter extends RecyclerView.Adapter<PremAdapter.ViewHolder> {

    private List<Server> cities;
    private int rowLayout;
    private Context mContext;
    private ItemClickListener clickListener;
    private boolean isLogin;
    private boolean issafe;

    public  PremAdapter (List<Server> cities, int rowLayout, Context mContext, boolean isLogin,
                         boolean issafe) {
        this.cities = cities;
        this.rowLayout = rowLayout;
        this.mContext = mContext;
        this.isLogin = isLogin;
        this.issafe = issafe;
    }

    @NonNull
    @Override
    public PremAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new PremAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PremAdapter.ViewHolder holder, int position) {

        Server server = cities.get(position);
        holder.cityName.setText(server.GetCountry());
        // The restricted label is always hidden in this adapter.
        holder.tv_restricted.setVisibility(View.GONE);

        // Both branches set visibility because a recycled holder keeps whatever the previous bind
        // left.
        if(issafe)
            holder.aProtect.setVisibility(View.VISIBLE);
        else
            holder.aProtect.setVisibility(View.GONE);

        // Both branches set the icon for the same reason: a recycled row must not keep a stale
        // lock state.
        if(isLogin)
            holder.lockImage.setBackgroundResource(R.drawable.unlock);
        else
            holder.lockImage.setBackgroundResource(R.drawable.lock);
        // The flag drawable is resolved by name at each bind; getIdentifier yields 0 if no
        // drawable matches.
        holder.cityImage.setImageResource(mContext.getResources()
                .getIdentifier(server.GetImage(), "drawable", mContext.getPackageName()));

    }

    @Override
    public int getItemCount() {
        return cities == null ? 0 : cities.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView cityName,tv_restricted;
        public ImageView cityImage,lockImage,aProtect;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cityName = itemView.findViewById(R.id.tv_country);
            tv_restricted = itemView.findViewById(R.id.tv_restricted);
            cityImage = itemView.findViewById(R.id.iv_flag);
            lockImage = itemView.findViewById(R.id.imglock);
            aProtect = itemView.findViewById(R.id.imgprotect);
            itemView.setTag(itemView);
            itemView.setOnClickListener(PremAdapter.ViewHolder.this);
        }
        public void onClick(View view) {
            // The position refers to the list passed with it, which is the one set by the latest
            // updateList.
            if (clickListener != null) clickListener.onClick(view,getAdapterPosition(),cities);

        }
    }
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void updateList(List<Server> serverList){
        this.cities = serverList;
        notifyDataSetChanged();
    }
}
