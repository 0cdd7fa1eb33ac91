/*
 * Shows one switch that mirrors the safeguard flag from Utils.readissafeguard and saves each
 * toggle at once through saveissafeguard. LocationActivity.loaddata reads the same flag to fill
 * its premium list from "server_protect" instead of "server".
 */
package com.evleno.vpn.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evleno.vpn.R;
import com.evleno.vpn.util.Utils;

public class SafeguardActivity extends AppCompatActivity {

    LinearLayout llActivityHome;
    Switch sw_safe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safeguard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        llActivityHome = findViewById(R.id.llActivityHome);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            llActivityHome.setBackground(getResources().getDrawable(R.drawable.appmainport));
        } else {
            llActivityHome.setBackground(getResources().getDrawable(R.drawable.appmainland));
        }

        sw_safe = findViewById(R.id.sw_safe);
        // The state is restored before the listener is attached, so setting it here does not
        // trigger a save.
        if (Utils.readissafeguard(getApplicationContext())) {
            sw_safe.setChecked(true);
        } else {
            sw_safe.setChecked(false);
        }
        sw_safe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches save the switch's new state, so after any toggle the stored flag
                // equals isChecked.
                if (isChecked) {
                    Utils.saveissafeguard(getApplicationContext(), true);
                } else {
                    Utils.saveissafeguard(getApplicationContext(), false);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }
}
