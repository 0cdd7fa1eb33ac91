/*
 * Binds a list of Server entries to rows whose layout id the caller chooses, showing each server's
 * country and flag and marking every row unlocked and restricted. Row clicks go to an optional
 * ItemClickListener along with the adapter position and the current list, so the receiver looks
 * the server up itself. A null list shows no rows, and updateList swaps in a new one.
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

public class FreeAdapter extends RecyclerView.Adapter<FreeAdapter.ViewHolder> {

    private List<Server> cities;
    private int rowLayout;
    private Context mContext;
    private ItemClickListener clickListener;


    public  FreeAdapter (List<Server> cities, int rowLayout, Context mContext) {
        this.cities = cities;
        this.rowLayout = rowLayout;
        this.mContext = mContext;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Server server = cities.get(position);
        holder.cityName.setText(server.GetCountry());
        // Login state plays no part here: every row gets the unlock icon, the restricted label
        // shown and the protect icon hidden.
        holder.lockImage.setBackgroundResource(R.drawable.unlock);
        holder.tv_restricted.setVisibility(View.VISIBLE);
        holder.aProtect.setVisibility(View.GONE);

        // The flag is looked up by the drawable name that GetImage returns, so a name "us" would
        // resolve to R.drawable.us in this app's package; getIdentifier yields 0 when no drawable
        // has that name.
        holder.cityImage.setImageResource(mContext.getResources().getIdentifier(server.GetImage(), "drawable", mContext.getPackageName()));

    }
    @Override
    public int getItemCount() {
        return cities==null ? 0 : cities.size();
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
            itemView.setOnClickListener(ViewHolder.this);
        }
        public void onClick(View view) {
            // Until setClickListener is called the listener is null and clicks do nothing; the
            // position indexes the list passed alongside it.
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
