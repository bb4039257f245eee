/*
 * Finds the countdown's text view under a given view once, so the including screen reaches it
 * through one field. bind only calls the constructor.
 */
package com.talnotec.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.talnotec.app.R;

/** View binding for layout_count_down_timer, included in activity_base. */
public final class LayoutCountDownTimerBinding {
  @NonNull
  public final android.widget.TextView liveStreamWillBeginTextView;

  private LayoutCountDownTimerBinding(View root) {
    // Searches rootView and all its descendants, so the view passed to bind may be an ancestor of
    // the included layout.
    this.liveStreamWillBeginTextView = root.findViewById(R.id.liveStreamWillBeginTextView);
  }

  @NonNull
  public static LayoutCountDownTimerBinding bind(@NonNull View rootView) {
    return new LayoutCountDownTimerBinding(rootView);
  }
}
