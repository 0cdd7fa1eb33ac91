/*
 * Binds the server_list_item_land layout to typed fields. The layout is a RelativeLayout row
 * holding lock, protect and flag images, an inner RelativeLayout and two TextViews. inflate
 * creates the row and passes its root to bind. bind looks up six children by ID in a fixed order
 * and stores the root both as rootView and as rlItem. The first missing child stops binding with a
 * NullPointerException carrying that child's resource name. ServerListItemPortBinding binds
 * server_list_item_port with the same IDs and the same steps.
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

public final class ServerListItemLandBinding implements ViewBinding {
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
   * Same object as rootView; bind assigns it by casting the root rather than by lookup.
   */
  @NonNull
  public final RelativeLayout rlItem;

  @NonNull
  public final TextView tvCountry;

  @NonNull
  public final TextView tvRestricted;

  private ServerListItemLandBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imglock,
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
  public static ServerListItemLandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerListItemLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the row itself instead of parent, while parent still supplies
    // layout params. Attaching is done separately by addView.
    View root = inflater.inflate(R.layout.server_list_item_land, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerListItemLandBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks out with id still set to that child's ID. For example, when
    // iv_flag is absent, id holds R.id.iv_flag and the imglock and imgprotect results already
    // found are discarded.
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

      // Taken from the root by a cast, so a root that is not a RelativeLayout throws a
      // ClassCastException before tv_country is checked.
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

      return new ServerListItemLandBinding((RelativeLayout) rootView, imglock, imgprotect, ivFlag,
          lytMain, rlItem, tvCountry, tvRestricted);
    }
    // The resource name, in package:type/name form, replaces the bare integer in the error so the
    // missing view can be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
