/*
 * Sets up the settings screen: a toolbar with an up arrow, a background chosen by screen
 * orientation, and one switch that mirrors the stored local-network flag. The switch is filled
 * once from Utils.readlocalnetwork in onCreate, and after that every change is written back
 * through Utils.savelocalnetwork. The up arrow and the back key both close the screen with a
 * slide-to-the-right animation.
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

/**
 * Toggles the local-network flag, saved through Utils.
 */
public class SettingActivity extends AppCompatActivity {

    LinearLayout llActivityHome;
    Switch sw_local;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, which makes the toolbar the action bar that these two
        // calls configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        llActivityHome = findViewById(R.id.llActivityHome);
        // Only portrait gets appmainport; every other orientation value, including undefined, gets
        // appmainland.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            llActivityHome.setBackground(getResources().getDrawable(R.drawable.appmainport));
        } else {
            llActivityHome.setBackground(getResources().getDrawable(R.drawable.appmainland));
        }

        sw_local = findViewById(R.id.sw_local);
        // The state is restored before the listener is attached, so this does not write back.
        sw_local.setChecked(Utils.readlocalnetwork(getApplicationContext()));
        sw_local.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle is saved at once, so leaving the screen needs no extra save step.
                Utils.savelocalnetwork(getApplicationContext(), b);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Sends the toolbar's up arrow through onBackPressed, so both ways out share the same
        // finish and animation.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Runs after finish, so this left-in, right-out slide replaces the default exit
        // transition.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }
}
