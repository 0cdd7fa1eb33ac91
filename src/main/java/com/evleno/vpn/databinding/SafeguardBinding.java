/*
 * Wraps the safeguard layout, whose whole tree is a single Switch, so the root and swSafe are the
 * same view. inflate creates that Switch and bind casts it; no child lookups are needed.
 */
package com.evleno.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evleno.vpn.R;

public final class SafeguardBinding implements ViewBinding {
  @NonNull
  private final Switch rootView;

  @NonNull
  public final Switch swSafe;

  private SafeguardBinding(@NonNull Switch rootView, @NonNull Switch swSafe) {
    this.rootView = rootView;
    this.swSafe = swSafe;
  }

  @Override
  @NonNull
  public Switch getRoot() {
    return rootView;
  }

  @NonNull
  public static SafeguardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SafeguardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.safeguard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SafeguardBinding bind(@NonNull View rootView) {
    // With no ID lookup to catch a null root, this explicit check is the only guard.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast rather than searched, so a root that is not a Switch throws a
    // ClassCastException.
    Switch swSafe = (Switch) rootView;

    return new SafeguardBinding((Switch) rootView, swSafe);
  }
}
