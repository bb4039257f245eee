/*
 * Finds the offline message's text view under a given view once, so the including screen reaches
 * it through one field. bind only calls the constructor.
 */
package com.talnotec.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.talnotec.app.R;

/** View binding for layout_no_internet_connection, included in activity_base. */
public final class LayoutNoInternetConnectionBinding {
  @NonNull
  public final android.widget.TextView noInternetConnectionText;

  private LayoutNoInternetConnectionBinding(View root) {
    // Searches rootView and all its descendants, so the view passed to bind may be an ancestor of
    // the included layout.
    this.noInternetConnectionText = root.findViewById(R.id.noInternetConnectionText);
  }

  @NonNull
  public static LayoutNoInternetConnectionBinding bind(@NonNull View rootView) {
    return new LayoutNoInternetConnectionBinding(rootView);
  }
}
