/*
 * Binds the views of activity_base to typed fields. bind() checks the two required views,
 * fragment_container and toolbarLayout, and throws an exception naming the first one that is
 * missing. The constructor then looks up the music container, the second container and the three
 * included layouts without any checks. The root itself serves as both rootView and
 * homeFeedDrawerLayout.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnotec.app.R;
import com.talnotec.app.main.navigation.ToolbarView;
import com.talnotec.app.main.widget.DrawerLayoutWithSwipeControl;

/**
 * View binding for activity_base, the layout of every BaseActivity screen.
 */
public final class ActivityBaseBinding implements ViewBinding {
  @NonNull
  private final DrawerLayoutWithSwipeControl rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final DrawerLayoutWithSwipeControl homeFeedDrawerLayout;

  @NonNull
  public final ToolbarView toolbarLayout;

  @NonNull
  public final FrameLayout musicPlayingContainer;

  @NonNull
  public final FrameLayout fragmentContainer2;

  @NonNull
  public final LayoutCountDownTimerBinding countDownTimer;

  @NonNull
  public final LayoutNoInternetConnectionBinding noInternetConnection;

  @NonNull
  public final LayoutAccountDeletionWarningBinding accountDeletionWarning;

  private ActivityBaseBinding(@NonNull DrawerLayoutWithSwipeControl rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull DrawerLayoutWithSwipeControl homeFeedDrawerLayout,
      @NonNull ToolbarView toolbarLayout) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.homeFeedDrawerLayout = homeFeedDrawerLayout;
    this.toolbarLayout = toolbarLayout;
    // findViewById searches the root and its descendants and gives null when the id is absent;
    // bind() does not check these lookups.
    this.musicPlayingContainer = rootView.findViewById(R.id.music_playing_container);
    this.fragmentContainer2 = rootView.findViewById(R.id.fragment_container2);
    // Each included layout is bound through its own binding, which is handed the view found under
    // that include's id.
    this.countDownTimer = LayoutCountDownTimerBinding.bind(rootView.findViewById(R.id.countDownTimer));
    this.noInternetConnection = LayoutNoInternetConnectionBinding.bind(rootView.findViewById(R.id.noInternetConnection));
    this.accountDeletionWarning = LayoutAccountDeletionWarningBinding.bind(rootView.findViewById(R.id.accountDeletionWarning));
  }

  @Override
  @NonNull
  public DrawerLayoutWithSwipeControl getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params, but attaching is done by hand below so that
    // bind() always gets the inflated root.
    View root = inflater.inflate(R.layout.activity_base, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves the block with id holding the missing view's id, which the code
    // after the block names.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root is the drawer layout itself.
      DrawerLayoutWithSwipeControl homeFeedDrawerLayout = (DrawerLayoutWithSwipeControl) rootView;

      id = R.id.toolbarLayout;
      ToolbarView toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Both root arguments are the same view cast to the drawer layout; a root of another type
      // makes that cast throw ClassCastException.
      return new ActivityBaseBinding((DrawerLayoutWithSwipeControl) rootView, fragmentContainer,
          homeFeedDrawerLayout, toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
