/*
 * Lets the user choose UDP or TCP, stored as one boolean through Utils.saveisTCP, true meaning
 * TCP. The listeners are attached before the saved state is restored, so restoring it saves the
 * same value once more.
 */
package com.evleno.vpn.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evleno.vpn.R;
import com.evleno.vpn.util.Utils;

public class ProtocolActivity extends AppCompatActivity {
    LinearLayout llActivityHome;

    /**
     * Only one of the two is checked from the stored value; the listeners keep the flag matching
     * the checked button.
     */
    private RadioButton acrbUDP,acrbTCP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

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
        acrbUDP =findViewById(R.id.acrb_udp);
        acrbTCP=findViewById(R.id.acrb_tcp);
        // 设置监听
        setRadiosListener();
        // Stored false selects UDP and true selects TCP. Since the listeners already exist, this
        // setChecked also saves that same value again.
        if(!Utils.readisTCP(getApplicationContext())) {
            acrbUDP.setChecked(true);
        }else{
            acrbTCP.setChecked(true);
        }
    }

    /**
     * Only a button becoming checked saves anything, and the unchecked event is ignored. Switching
     * protocol therefore causes one saveisTCP call, with the newly checked side's value.
     */
    private void setRadiosListener() {
        acrbUDP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.saveisTCP(getApplicationContext(), false);
                }
            }
        });

        acrbTCP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.saveisTCP(getApplicationContext(), true);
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
