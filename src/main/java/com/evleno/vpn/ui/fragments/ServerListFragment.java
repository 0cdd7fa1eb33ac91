/*
 * Fills a RecyclerView for one tab. The tab index travels through the fragment arguments set by
 * newInstance and selects both the adapter class and which static server list on LocationActivity
 * it shows. The row layout follows the orientation at the moment the view is created. Every
 * adapter gets a listener from clickListener that carries a fixed key, so each tap ends in a
 * setServer call on the host.
 */
package com.evleno.vpn.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evleno.vpn.R;
import com.evleno.vpn.adapters.FreeAdapter;
import com.evleno.vpn.adapters.ItemClickListener;
import com.evleno.vpn.adapters.PremAdapter;
import com.evleno.vpn.adapters.StreamingAdapter;
import com.evleno.vpn.models.Server;
import com.evleno.vpn.ui.LocationActivity;
import com.evleno.vpn.util.Utils;

import java.util.List;

/**
 * One tab of LocationActivity. Index 0 lists the free servers, 1 the premium servers and 2 the
 * streaming channels; a click hands the server to LocationActivity.setServer with key "1", "2" or
 * "3".
 */
public class ServerListFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The index goes into the arguments Bundle rather than a constructor parameter, so it survives
     * when the system recreates the fragment.
     */
    public static ServerListFragment newInstance(int index) {
        ServerListFragment fragment = new ServerListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_servers, container, false);
        Context ctx = requireContext();
        // Missing arguments fall back to 0, and any index other than 1 or 2 also lands in the free
        // branch below.
        int index = getArguments() != null ? getArguments().getInt(ARG_SECTION_NUMBER) : 0;
        // The orientation is read once, when the view is created, and the same row layout is used
        // for every row of the list.
        int rowLayout = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? R.layout.server_list_item_port : R.layout.server_list_item_land;

        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));

        if (index == 1) {
            // LocationActivity's static lists are read as they are at this moment, and an empty
            // list just shows no rows. The login and safeguard flags are also read once here, so
            // later changes need a new view.
            PremAdapter adapter = new PremAdapter(LocationActivity.premservermodel, rowLayout, ctx,
                    Utils.readislogin(ctx), Utils.readissafeguard(ctx));
            // Each key is one above its tab index: tab 1 passes "2", tab 2 passes "3" and tab 0
            // passes "1".
            adapter.setClickListener(clickListener("2"));
            recyclerView.setAdapter(adapter);
        } else if (index == 2) {
            StreamingAdapter adapter = new StreamingAdapter(LocationActivity.premStreamingmodel, rowLayout, ctx,
                    Utils.readislogin(ctx));
            adapter.setClickListener(clickListener("3"));
            recyclerView.setAdapter(adapter);
        } else {
            FreeAdapter adapter = new FreeAdapter(LocationActivity.freeservermodel, rowLayout, ctx);
            adapter.setClickListener(clickListener("1"));
            recyclerView.setAdapter(adapter);
        }
        return root;
    }

    /**
     * A position that is NO_POSITION or past the list end is ignored.
     */
    private ItemClickListener clickListener(final String key) {
        // Every listener captures its own key, so the three adapters share one handler and still
        // report which tab the server came from. The host must be a LocationActivity, because the
        // handler casts it to that class.
        return new ItemClickListener() {
            @Override
            public void onClick(View view, int position, List<Server> cities) {
                // NO_POSITION is -1, which the size check alone would let through to
                // cities.get(-1); both checks are needed.
                if (position == RecyclerView.NO_POSITION || position >= cities.size()) {
                    return;
                }
                ((LocationActivity) getActivity()).setServer(cities.get(position), key);
            }
        };
    }
}
