/*
 * Inflates fragment_notifications and looks up its empty-list message, swipe-to-refresh layout,
 * recycler list and progress bar once, so a screen reaches them through fields instead of
 * searching again. inflate is the entry point: it builds the layout, attaches it only when asked,
 * and hands the root to the private constructor.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.talnotec.app.R;

/**
 * View binding for fragment_notifications.
 */
public final class FragmentNotificationsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView noNotificationsMessage;

  @NonNull
  public final SwipeRefreshLayout notificationFragmentSwipeToRefresh;

  @NonNull
  public final RecyclerView notificationRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentNotificationsBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.noNotificationsMessage = rootView.findViewById(R.id.no_notifications_message);
    this.notificationFragmentSwipeToRefresh = rootView.findViewById(R.id.notification_fragment_swipe_to_refresh);
    this.notificationRecyclerView = rootView.findViewById(R.id.notification_recycler_view);
    this.progressBar = rootView.findViewById(R.id.progress_bar);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root, which the cast below
    // needs. With true, LayoutInflater would return parent instead, so attaching is done by hand.
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Throws ClassCastException unless the layout's root is a FrameLayout.
    return new FragmentNotificationsBinding((FrameLayout) root);
  }
}
