/*
 * Screen for choosing one of three app modes, "all", "allow" and "disallow", kept as three flags
 * through Utils. onCreate restores the radio buttons from those flags and then attaches the
 * listeners. Any button that becomes checked writes all three flags at once. It then loads the
 * launcher apps on an io thread into AppProxyManager.Instance.mlistAppInfo and attaches the
 * adapter when loading completes. Typing in the search box calls filter, which copies the matching
 * entries under the list's lock and hands them to the adapter. queryAppInfo and filter both lock
 * that shared list for each change or read.
 */
package com.evleno.vpn.ui;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evleno.vpn.R;
import com.evleno.vpn.adapters.AppManagerAdapter;
import com.evleno.vpn.models.AppInfo;
import com.evleno.vpn.util.AppProxyManager;
import com.evleno.vpn.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppManager extends AppCompatActivity {

    /**
     * Shown while the apps load, then faded out and set GONE once the load completes or fails.
     */
    private View             loadingView;
    private RecyclerView appListView;

    /**
     * Built on the io thread and read on the main thread by onComplete and filter; it stays null
     * until loading finishes, which filter checks.
     */
    private AppManagerAdapter mAdapter;
    private EditText editText;

    /**
     * Each button mirrors one stored flag, and checking any of them stores that flag true and the
     * other two false.
     */
    private RadioButton rball,rballow,rbdisallow;

    LinearLayout llActivityHome,llviewSearch;
    /**
     * Holds the app list; the code shows it only when the mode is "allow" or "disallow".
     */
    private FrameLayout flapplist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_apps);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        llActivityHome = findViewById(R.id.llActivityHome);
        // The background is chosen once from the orientation at creation time.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            llActivityHome.setBackground(getResources().getDrawable(R.drawable.appmainport));
        } else {
            llActivityHome.setBackground(getResources().getDrawable(R.drawable.appmainland));
        }

        llviewSearch = findViewById(R.id.llviewSearch);

        rball=findViewById(R.id.rb_all);
        rballow=findViewById(R.id.rb_allow);
        rbdisallow=findViewById(R.id.rb_disallow);

        flapplist=findViewById(R.id.flapplist);

        // With the all-apps flag off, the list and search bar are made visible; with it on, their
        // layout visibility is left as it is.
        if(Utils.readvpnall(getApplicationContext())) {
            rball.setChecked(true);
        }else{
            rball.setChecked(false);
            flapplist.setVisibility(View.VISIBLE);
            llviewSearch.setVisibility(View.VISIBLE);
        }
        if(Utils.readvpnallow(getApplicationContext())) {
            rballow.setChecked(true);
        }else{
            rballow.setChecked(false);
        }
        if(Utils.readvpndisallow(getApplicationContext())) {
            rbdisallow.setChecked(true);
        }else{
            rbdisallow.setChecked(false);
        }
        // The listeners are attached only after the setChecked calls above, so restoring the state
        // does not write anything back through Utils.
        setRadiosListener();

        loadingView = findViewById(R.id.loading);
        appListView = findViewById(R.id.list);

        // A vertical, non-reversed list.
        appListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        appListView.setItemAnimator(new DefaultItemAnimator());

        // The app query and icon loading run on the io scheduler. The adapter is built there but
        // attached only in onComplete, on the main thread. No item is ever emitted, so onComplete
        // is the only signal of success.
        Observable.create(new ObservableOnSubscribe<List<AppInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppInfo>> emitter) throws Exception {
                // If mlistAppInfo is null, queryAppInfo returns at once and the adapter is built
                // over that null reference.
                queryAppInfo();
                mAdapter = new AppManagerAdapter(AppProxyManager.Instance.mlistAppInfo);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<AppInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<AppInfo> list) {

            }

            @Override
            public void onError(Throwable e) {
                // No list can be shown, so the loading indicator goes.
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
                // The list starts transparent and visible and animates to opaque over 1 ms, so it
                // appears almost at once while the loading view fades out in parallel.
                appListView.setAdapter(mAdapter);
                appListView.setAlpha(0.0f);
                appListView.setVisibility(View.VISIBLE);
                appListView.animate().alpha(1.0f).setDuration(1L);
                loadingView.animate().alpha(0.0f).setDuration(1L).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only when the fade ends, so the loading view stops taking
                        // layout space; alpha 0 alone would still leave it occupying room.
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });

        editText = findViewById(R.id.etSearch);
        // The watcher is added only if the layout contains an etSearch view.
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                // onTextChanged gets the whole current text, not just the change, so typing "m"
                // then "a" filters first by "m" and then by "ma".
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    // When user changed the Text
                    filter(cs.toString());
                }

                public void afterTextChanged(Editable arg0) {
                }

                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }
            });
        }
    }

    /**
     * The Up arrow goes through onBackPressed, so both ways out close with the same slide
     * animation.
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the closing transition uses these slide animations instead of the
        // default.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /**
     * Each listener acts only when its button becomes checked, and the unchecked event is ignored
     * because the newly checked button already writes all three flags. For example, choosing
     * disallow stores all=false, allow=false and disallow=true.
     */
    private void setRadiosListener() {
        rball.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // INVISIBLE hides the list and search bar but keeps their space in the layout.
                    flapplist.setVisibility(View.INVISIBLE);
                    llviewSearch.setVisibility(View.INVISIBLE);
                    Utils.savevpnall(getApplicationContext(), true);
                    Utils.savevpnallow(getApplicationContext(), false);
                    Utils.savevpndisallow(getApplicationContext(), false);
                }
            }
        });

        rballow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    flapplist.setVisibility(View.VISIBLE);
                    llviewSearch.setVisibility(View.VISIBLE);
                    Utils.savevpnall(getApplicationContext(), false);
                    Utils.savevpnallow(getApplicationContext(), true);
                    Utils.savevpndisallow(getApplicationContext(), false);
                }
            }
        });

        rbdisallow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    flapplist.setVisibility(View.VISIBLE);
                    llviewSearch.setVisibility(View.VISIBLE);
                    Utils.savevpnall(getApplicationContext(), false);
                    Utils.savevpnallow(getApplicationContext(), false);
                    Utils.savevpndisallow(getApplicationContext(), true);
                }
            }
        });
    }
    /**
     * Refills the shared list with one entry per launcher activity, excluding this package, in
     * display-name order. Each entry gets a label, package name and icon. A package with two
     * launcher activities therefore yields two entries.
     */
    public void queryAppInfo() {
        PackageManager pm = this.getPackageManager();
        // Query all apps that have a launcher entry
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        // Sorting comes before the fill loop, so entries are appended in display-name order and
        // filter keeps that order.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

        if (AppProxyManager.Instance.mlistAppInfo == null) {
            return;
        }
        // Clearing first stops entries from being duplicated when the screen is opened again. Each
        // change holds the list's lock, which filter takes while it reads the list on the UI thread.
        synchronized (AppProxyManager.Instance.mlistAppInfo) {
            AppProxyManager.Instance.mlistAppInfo.clear();
        }

        for (ResolveInfo ri : apps) {
            String pkg = ri.activityInfo.packageName;
            String appLabel = ri.loadLabel(pm).toString();
            Drawable icon = ri.loadIcon(pm);

            // Skip this app itself
            if (pkg.equals("com.evleno.vpn")) {
                continue;
            }

            AppInfo app = new AppInfo();
            app.setAppLabel(appLabel);
            app.setPkgName(pkg);
            app.setAppIcon(icon);
            // The lock is taken per add, so filter on the UI thread can see a partly filled list
            // while loading is still running.
            synchronized (AppProxyManager.Instance.mlistAppInfo) {
                AppProxyManager.Instance.mlistAppInfo.add(app);
            }
        }
    }

    /**
     * Matches labels as a case-insensitive substring into a new list, leaving the shared list
     * untouched. Empty text matches every entry, because contains("") is always true. For example,
     * "MA" matches "Maps" and "Gmail".
     */
    void filter(String text) {
        List<AppInfo> temp = new ArrayList<AppInfo>();
        synchronized (AppProxyManager.Instance.mlistAppInfo) {
            for (AppInfo d : AppProxyManager.Instance.mlistAppInfo) {

                if (d.getAppLabel().toLowerCase().contains(text.toLowerCase())) {
                    temp.add(d);
                }
            }
        }
        //update recyclerview
        if(mAdapter!= null) {
            // The adapter is null until the loader builds it, so text typed before then is matched
            // but not shown until the next keystroke after loading.
            mAdapter.updateList(temp);
        }
    }
}
