/*
 * Binds the server_list_item_port layout to typed fields. The layout is a RelativeLayout row with
 * lock, protect and flag images, an inner RelativeLayout and two TextViews. inflate builds the row
 * and hands its root to bind. bind finds six children by ID in declaration order and reuses the
 * root as both rootView and rlItem. Any absent child aborts binding with a NullPointerException
 * that names it. The steps and IDs match ServerListItemLandBinding; only the inflated layout
 * differs.
 */
package com.evleno.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evleno.vpn.R;

public final class ServerListItemPortBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imglock;

  @NonNull
  public final ImageView imgprotect;

  @NonNull
  public final ImageView ivFlag;

  @NonNull
  public final RelativeLayout lytMain;

  /**
   * Refers to the same view as rootView, obtained in bind by casting the root.
   */
  @NonNull
  public final RelativeLayout rlItem;

  @NonNull
  public final TextView tvCountry;

  @NonNull
  public final TextView tvRestricted;

  private ServerListItemPortBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imglock,
      @NonNull ImageView imgprotect, @NonNull ImageView ivFlag, @NonNull RelativeLayout lytMain,
      @NonNull RelativeLayout rlItem, @NonNull TextView tvCountry, @NonNull TextView tvRestricted) {
    this.rootView = rootView;
    this.imglock = imglock;
    this.imgprotect = imgprotect;
    this.ivFlag = ivFlag;
    this.lytMain = lytMain;
    this.rlItem = rlItem;
    this.tvCountry = tvCountry;
    this.tvRestricted = tvRestricted;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerListItemPortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerListItemPortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the row rather than parent, and the parent's layout
    // params are still applied. Attaching, if requested, happens through addView.
    View root = inflater.inflate(R.layout.server_list_item_port, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerListItemPortBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first records its ID in id, so a break leaves id naming the first child not
    // found. For example, if lytMain is missing, the four earlier finds are dropped and
    // R.id.lytMain is reported.
    missingId: {
      id = R.id.imglock;
      ImageView imglock = ViewBindings.findChildViewById(rootView, id);
      if (imglock == null) {
        break missingId;
      }

      id = R.id.imgprotect;
      ImageView imgprotect = ViewBindings.findChildViewById(rootView, id);
      if (imgprotect == null) {
        break missingId;
      }

      id = R.id.iv_flag;
      ImageView ivFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivFlag == null) {
        break missingId;
      }

      id = R.id.lytMain;
      RelativeLayout lytMain = ViewBindings.findChildViewById(rootView, id);
      if (lytMain == null) {
        break missingId;
      }

      // No lookup is needed because this is the root itself. A root of any other type throws a
      // ClassCastException at this cast.
      RelativeLayout rlItem = (RelativeLayout) rootView;

      id = R.id.tv_country;
      TextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.tv_restricted;
      TextView tvRestricted = ViewBindings.findChildViewById(rootView, id);
      if (tvRestricted == null) {
        break missingId;
      }

      return new ServerListItemPortBinding((RelativeLayout) rootView, imglock, imgprotect, ivFlag,
          lytMain, rlItem, tvCountry, tvRestricted);
    }
    // Converts id to its package:type/name resource name so the exception text identifies which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
