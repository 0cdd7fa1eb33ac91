/*
 * Callback receiving a clicked row's view, adapter position and backing server list.
 */
package com.evleno.vpn.adapters;

import android.view.View;

import com.evleno.vpn.models.Server;

import java.util.List;

public interface ItemClickListener {
    void onClick(View view, int position, List<Server> cities);
}
