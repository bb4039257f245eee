/*
 * Base data binding for the live feed layout. Its constructor hands the binding component, the
 * root and the local field count to ViewDataBinding, then fills every view field from the root.
 * The root is taken as the layout's ConstraintLayout. The other views are found by id, and the
 * included input bar is wrapped in its own LiveCommentInputBarBinding. A subclass supplies the
 * field count and the binding logic.
 */
package com.talnotec.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data binding base for live_feed_broadcast_activity: its views that the live screen uses, and the binding of the
 * included comment input bar.
 */
public abstract class LiveFeedBroadcastActivityBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout liveFeedRootLayout;

  @NonNull
  public final RecyclerView liveFeedRecyclerView;

  @NonNull
  public final Button liveFeedCloseButton;

  @NonNull
  public final View liveFeedStreamBackground;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FragmentContainerView giftsFragmentContainer;

  @NonNull
  public final View giftsBackgroundView;

  @NonNull
  public final View giftsBackgroundTappableView;

  @NonNull
  public final LiveCommentInputBarBinding liveFeedCommentInputBar;

  /**
   * _localFieldCount is the number of observable fields ViewDataBinding keeps listeners for. The
   * subclass passes the count its layout needs.
   */
  protected LiveFeedBroadcastActivityBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
    // The root itself is the ConstraintLayout. A root of any other type throws ClassCastException
    // here.
    this.liveFeedRootLayout = (ConstraintLayout) _root;
    this.liveFeedRecyclerView = _root.findViewById(com.talnotec.app.R.id.liveFeedRecyclerView);
    this.liveFeedCloseButton = _root.findViewById(com.talnotec.app.R.id.liveFeedCloseButton);
    this.liveFeedStreamBackground = _root.findViewById(com.talnotec.app.R.id.liveFeedStreamBackground);
    this.progressBar = _root.findViewById(com.talnotec.app.R.id.progressBar);
    this.giftsFragmentContainer = _root.findViewById(com.talnotec.app.R.id.giftsFragmentContainer);
    this.giftsBackgroundView = _root.findViewById(com.talnotec.app.R.id.giftsBackgroundView);
    this.giftsBackgroundTappableView = _root.findViewById(com.talnotec.app.R.id.giftsBackgroundTappableView);
    // The include's id names the included layout's root view. The nested binding searches under
    // it, so the bar's views are reached as liveFeedCommentInputBar fields.
    this.liveFeedCommentInputBar = LiveCommentInputBarBinding.bind(_root.findViewById(com.talnotec.app.R.id.liveFeedCommentInputBar));
  }
}
