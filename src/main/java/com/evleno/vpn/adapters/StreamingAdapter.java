/*
 * Binds a list of Server entries to caller-chosen rows showing each server's country and flag,
 * with a lock or unlock icon picked by a login flag fixed at construction. The restricted label
 * and protect icon stay hidden on every row. Clicks are forwarded to an optional ItemClickListener
 * together with the adapter position and the current list, a null list shows no rows, and
 * updateList replaces the list and redraws.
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

public class StreamingAdapter extends RecyclerView.Adapter<StreamingAdapter.ViewHolder> {

    private List<Server> cities;
    private int rowLayout;
    private Context mContext;
    private ItemClickListener clickListener;
    /**
     * Applies to every row and has no setter.
     */
    private boolean isLogin;

    public  StreamingAdapter(List<Server> cities, int rowLayout, Context mContext, boolean isLogin) {
        this.cities = cities;
        this.rowLayout = rowLayout;
        this.mContext = mContext;
        this.isLogin = isLogin;
    }

    @NonNull
    @Override
    public StreamingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new StreamingAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StreamingAdapter.ViewHolder holder, int position) {
        Server server = cities.get(position);
        holder.cityName.setText(server.GetCountry());

        // Both set on each bind so recycled rows never carry a label or icon from an earlier
        // binding.
        holder.tv_restricted.setVisibility(View.GONE);
        holder.aProtect.setVisibility(View.GONE);

        // Each branch sets the icon explicitly so a recycled row does not keep the previous lock
        // state.
        if(isLogin)
            holder.lockImage.setBackgroundResource(R.drawable.unlock);
        else
            holder.lockImage.setBackgroundResource(R.drawable.lock);

        // getIdentifier finds the drawable named by GetImage in this package, returning 0 when
        // none matches.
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
            itemView.setOnClickListener(StreamingAdapter.ViewHolder.this);
        }
        public void onClick(View view) {
            // Clicks are dropped until setClickListener supplies a listener.
            if (clickListener != null) clickListener.onClick(view,getAdapterPosition(),cities);

        }
    }
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void updateList(List<Server> serverList){
        // The new list is used by reference, and every row is rebound because no per-item changes
        // are computed.
        this.cities = serverList;
        notifyDataSetChanged();
    }
}
