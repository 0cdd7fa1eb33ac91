/*
 * Lists servers in three tabs and stores the one the user picks in the "connection_data"
 * preferences. onCreate reads the "isfrom" key, then calls loaddata to rebuild three static lists
 * from Utils.readJson. Only then does it attach the pager adapter and open the tab that key names.
 * When a server is picked, setServer either shows a confirmation dialog while a connection is up
 * or calls setNewServer. setNewServer saves the server's fields and the key, sets
 * ICSOpenVPNApplication.abortConnection and closes the screen.
 */
package com.evleno.vpn.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evleno.vpn.R;
import com.evleno.vpn.models.Server;
import com.evleno.vpn.ui.fragments.SectionsPagerAdapter;
import com.evleno.vpn.util.Utils;

import de.blinkt.openvpn.core.ICSOpenVPNApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends AppCompatActivity {

    /**
     * These are static, so other classes can read them without an instance. They are cleared and
     * refilled on every onCreate and hold the result of the latest load.
     */
    public static ArrayList<Server> freeservermodel = new ArrayList<>();
    public static ArrayList<Server> premservermodel = new ArrayList<>();
    public static ArrayList<Server> premStreamingmodel = new ArrayList<>();
    ExitDialog exitDialog;
    ExitDialogPrem exitDialogprem;
    /**
     * Replaced in onCreate by the stored "isfrom" value, or by "NA" when none is stored.
     */
    String isFrom = "NULL";
    LinearLayout llActivityHome;
    ViewPager viewPager;
    TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        llActivityHome = findViewById(R.id.llActivityHome);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            llActivityHome.setBackground(getResources().getDrawable(R.drawable.locationport));
        } else {
            llActivityHome.setBackground(getResources().getDrawable(R.drawable.locationland));
        }
        // "isfrom" is the key that setNewServer saved for the last pick, so the screen reopens on
        // that tab.
        SharedPreferences prefs = getSharedPreferences("connection_data", MODE_PRIVATE);
        isFrom = prefs.getString("isfrom", "NA");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // loaddata runs before the pager is set up, so the lists are already filled when the
        // adapter and its tabs are created.
        loaddata();
        SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        Log.i("LOG", "" + isFrom);
        // Key "2" opens tab index 1 and "3" opens index 2. Anything else, including "NA", opens
        // index 0.
        if (isFrom.equalsIgnoreCase("2")) {
            selectPage(1);
        } else if (isFrom.equalsIgnoreCase("3")) {
            selectPage(2);
        } else {
            selectPage(0);
        }
    }

    /**
     * Moves both the tab indicator and the pager page so the highlighted tab and the shown page
     * agree.
     */
    void selectPage(int pageIndex) {
        tabs.setScrollPosition(pageIndex, 0f, true);
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * Any JSONException ends the whole load at the point it occurs. Lists filled before that point
     * stay filled, later ones stay empty, and an Automatic entry not yet inserted is missing. For
     * example, a missing "channel" array leaves the free and premium lists complete but the
     * streaming list empty.
     */
    private void loaddata() {
        try {
            JSONObject obj = Utils.readJson();
            LocationActivity.freeservermodel.clear();
            LocationActivity.premservermodel.clear();
            premStreamingmodel.clear();
            JSONArray jsonArray = obj.getJSONArray("freeserver");

            // This placeholder has ID "0" and the literal text "null" in every other field. The
            // same object is put at the head of both the free and the premium list.
            Server automaticServer = new Server();
            automaticServer.SetID("0");
            automaticServer.SetCountry("Automatic");
            automaticServer.SetImage("wflag");
            automaticServer.setUsername("null");
            automaticServer.setPassword("null");
            automaticServer.setTrojanAddress("null");
            automaticServer.setTrojanPort("null");
            automaticServer.setTrojanPassword("null");

            // Every entry needs all eight keys, because one missing key throws and stops the load.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject serverObject = jsonArray.getJSONObject(i);

                String ID = serverObject.getString("ID");
                String Country = serverObject.getString("Country");
                // The JSON key "Flag" fills the Image field.
                String Image = serverObject.getString("Flag");
                String Username = serverObject.getString("Username");
                String Password = serverObject.getString("Password");
                String TrojanAddress = serverObject.getString("TrojanAddress");
                String TrojanPort = serverObject.getString("TrojanPort");
                String TrojanPassword = serverObject.getString("TrojanPassword");

                Server server = new Server();
                server.SetID(ID);
                server.SetCountry(Country);
                server.SetImage(Image);
                server.setUsername(Username);
                server.setPassword(Password);
                server.setTrojanAddress(TrojanAddress);
                server.setTrojanPort(TrojanPort);
                server.setTrojanPassword(TrojanPassword);

                freeservermodel.add(server);
            }
            // The sort is by name, ignoring case, and runs before Automatic is inserted so that
            // entry stays first. For example, "albania", "Brazil" and "canada" come out in that
            // order.
            Collections.sort(freeservermodel, new Comparator<Server>() {
                public int compare(Server m1, Server m2) {
                    return m1.GetCountry().compareToIgnoreCase(m2.GetCountry());
                }
            });

            freeservermodel.add(0, automaticServer);

            // The safeguard flag, toggled in SafeguardActivity, picks the array that fills the
            // premium list: "server_protect" when it is on, "server" otherwise.
            if(Utils.readissafeguard(getApplicationContext())) {
                jsonArray = obj.getJSONArray("server_protect");
            }else {
                jsonArray = obj.getJSONArray("server");
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject serverObject = jsonArray.getJSONObject(i);

                String ID = serverObject.getString("ID");
                String Country = serverObject.getString("Country");
                String Image = serverObject.getString("Flag");
                String Username = serverObject.getString("Username");
                String Password = serverObject.getString("Password");
                String TrojanAddress = serverObject.getString("TrojanAddress");
                String TrojanPort = serverObject.getString("TrojanPort");
                String TrojanPassword = serverObject.getString("TrojanPassword");

                Server server = new Server();
                server.SetID(ID);
                server.SetCountry(Country);
                server.SetImage(Image);
                server.setUsername(Username);
                server.setPassword(Password);
                server.setTrojanAddress(TrojanAddress);
                server.setTrojanPort(TrojanPort);
                server.setTrojanPassword(TrojanPassword);

                premservermodel.add(server);
            }
            Collections.sort(premservermodel, new Comparator<Server>() {
                public int compare(Server m1, Server m2) {
                    return m1.GetCountry().compareToIgnoreCase(m2.GetCountry());
                }
            });

            premservermodel.add(0, automaticServer);

            jsonArray = obj.getJSONArray("channel");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject serverObject = jsonArray.getJSONObject(i);

                String ID = serverObject.getString("ID");
                // For streaming entries the "Channel" key supplies the name stored as Country.
                String Country = serverObject.getString("Channel");
                String Image = serverObject.getString("Flag");
                String Username = serverObject.getString("Username");
                String Password = serverObject.getString("Password");
                String TrojanAddress = serverObject.getString("TrojanAddress");
                String TrojanPort = serverObject.getString("TrojanPort");
                String TrojanPassword = serverObject.getString("TrojanPassword");

                Server server = new Server();
                server.SetID(ID);
                server.SetCountry(Country);
                server.SetImage(Image);
                server.setUsername(Username);
                server.setPassword(Password);
                server.setTrojanAddress(TrojanAddress);
                server.setTrojanPort(TrojanPort);
                server.setTrojanPassword(TrojanPassword);

                premStreamingmodel.add(server);
            }
            // Sorted by numeric ID rather than by name, so "9" comes before "10", and no Automatic
            // entry is added. A non-numeric ID throws NumberFormatException, which the
            // JSONException handler below does not catch.
            Collections.sort(premStreamingmodel, new Comparator<Server>() {
                public int compare(Server m1, Server m2) {
                    return Integer.valueOf(m1.GetID()).compareTo(Integer.valueOf(m2.GetID()));
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /**
     * Logged-in users get ExitDialogPrem with a disconnect message, others get ExitDialog. At any
     * status other than 2, the server is stored straight away.
     */
    public void setServer(Server presentServer, String key) {
        // 2 means currently connected
        if(ICSOpenVPNApplication.connection_status == 2) {
            if (Utils.readislogin(getApplicationContext())) {
                exitDialogprem = new ExitDialogPrem(LocationActivity.this, getString(R.string.disconnect_current_connection_set_new), false, presentServer, key);
                exitDialogprem.show();
            } else {
                exitDialog = new ExitDialog(LocationActivity.this, false, presentServer, key);
                exitDialog.show();
            }
        }else{
            setNewServer(presentServer, key);
        }
    }

    /**
     * The country name is stored under both "city" and "country". The key is saved as "isfrom", so
     * the next onCreate opens the same tab.
     */
    public void setNewServer(Server presentServer, String key) {
        SharedPreferences.Editor prefseditor = getSharedPreferences("connection_data", MODE_PRIVATE).edit();
        prefseditor.putString("id", presentServer.GetID());
        prefseditor.putString("city", presentServer.GetCountry());
        prefseditor.putString("country", presentServer.GetCountry());
        prefseditor.putString("image", presentServer.GetImage());
        prefseditor.putString("Username", presentServer.getUsername());
        prefseditor.putString("Password", presentServer.getPassword());
        prefseditor.putString("TrojanAddress", presentServer.getTrojanAddress());
        prefseditor.putString("TrojanPort", presentServer.getTrojanPort());
        prefseditor.putString("TrojanPassword", presentServer.getTrojanPassword());
        prefseditor.putString("isfrom", key);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefseditor.apply();

        ICSOpenVPNApplication.abortConnection = true;

            // The screen closes right after saving, with the same slide animation as Back.
            finish();
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }
}
