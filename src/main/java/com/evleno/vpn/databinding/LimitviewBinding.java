/*
 * Binds the limitview layout, a RelativeLayout root, to typed fields for its premium button, three
 * LinearLayouts and a country TextView. Callers either inflate it, which builds the view tree and
 * hands its root to bind, or call bind on a view they already have. bind resolves each child by ID
 * and returns an immutable holder. The first child it cannot find ends binding with a
 * NullPointerException naming that ID.
 */
package com.evleno.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evleno.vpn.R;

public final class LimitviewBinding implements ViewBinding {
  /**
   * Root of the inflated tree and the same object as rlItem; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnPremium;

  @NonNull
  public final LinearLayout llClose;

  @NonNull
  public final LinearLayout lllimit;

  @NonNull
  public final LinearLayout llprem;

  @NonNull
  public final RelativeLayout rlItem;

  @NonNull
  public final TextView tvCountry;

  private LimitviewBinding(@NonNull RelativeLayout rootView, @NonNull Button btnPremium,
      @NonNull LinearLayout llClose, @NonNull LinearLayout lllimit, @NonNull LinearLayout llprem,
      @NonNull RelativeLayout rlItem, @NonNull TextView tvCountry) {
    this.rootView = rootView;
    this.btnPremium = btnPremium;
    this.llClose = llClose;
    this.lllimit = lllimit;
    this.llprem = llprem;
    this.rlItem = rlItem;
    this.tvCountry = tvCountry;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LimitviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LimitviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater uses parent only for layout params and returns the
    // layout's own root rather than parent. Attaching, when asked, happens explicitly below so
    // bind still receives that root.
    View root = inflater.inflate(R.layout.limitview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LimitviewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out of this block leaves it holding the first
    // child not found. Lookups run in field order: if both ll_close and llprem are absent,
    // ll_close is the one reported.
    missingId: {
      id = R.id.btn_premium;
      Button btnPremium = ViewBindings.findChildViewById(rootView, id);
      if (btnPremium == null) {
        break missingId;
      }

      id = R.id.ll_close;
      LinearLayout llClose = ViewBindings.findChildViewById(rootView, id);
      if (llClose == null) {
        break missingId;
      }

      id = R.id.lllimit;
      LinearLayout lllimit = ViewBindings.findChildViewById(rootView, id);
      if (lllimit == null) {
        break missingId;
      }

      id = R.id.llprem;
      LinearLayout llprem = ViewBindings.findChildViewById(rootView, id);
      if (llprem == null) {
        break missingId;
      }

      // rlItem is the root itself, so it needs no lookup. A root that is not a RelativeLayout
      // fails here with a ClassCastException instead of the missing-ID error.
      RelativeLayout rlItem = (RelativeLayout) rootView;

      id = R.id.tv_country;
      TextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      return new LimitviewBinding((RelativeLayout) rootView, btnPremium, llClose, lllimit, llprem,
          rlItem, tvCountry);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message names
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
