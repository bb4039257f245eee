/*
 * Data binding base for the layout_post_item layout: it exposes 25 views as public final fields,
 * which a concrete subclass fills through the protected constructor once the hierarchy is
 * inflated. Every static factory resolves the view through ViewDataBinding with
 * R.layout.layout_post_item. Overloads that take no component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated variant that does, so all inflation and
 * binding paths meet in two library calls.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;
import com.talnotec.app.main.widget.AvatarView;
import com.talnotec.app.main.widget.EllipsisTextView;

public abstract class LayoutPostItemBinding extends ViewDataBinding {
  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final TextView blockedContentTextView;

  @NonNull
  public final SimpleDraweeView blurImage;

  @NonNull
  public final ConstraintLayout cellItemFooter;

  @NonNull
  public final AppCompatTextView commentsText;

  @NonNull
  public final SimpleDraweeView contentImage;

  @NonNull
  public final EllipsisTextView descriptionText;

  @NonNull
  public final LinearLayout fanDetails;

  @NonNull
  public final AppCompatButton goPremiumButton;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final RelativeLayout itemView;

  @NonNull
  public final AppCompatTextView likeText;

  @NonNull
  public final ImageView overflowButton;

  @NonNull
  public final AppCompatTextView pinnedIcon;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final RelativeLayout postItemContainer;

  @NonNull
  public final AppCompatTextView premiumContentText;

  @NonNull
  public final AppCompatTextView premiumItemIconView;

  @NonNull
  public final AppCompatTextView premiumItemTextView;

  @NonNull
  public final AppCompatTextView timeText;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final FrameLayout userGoPremiumLayout;

  @NonNull
  public final AppCompatTextView username;

  @NonNull
  public final TextView videoTitleText;

  @NonNull
  public final AppCompatTextView viewsLastCommentTextView;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track; each view argument
   * arrives already resolved from the inflated hierarchy and is stored unchanged.
   */
  protected LayoutPostItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AvatarView avatarView, TextView blockedContentTextView, SimpleDraweeView blurImage,
      ConstraintLayout cellItemFooter, AppCompatTextView commentsText,
      SimpleDraweeView contentImage, EllipsisTextView descriptionText, LinearLayout fanDetails,
      AppCompatButton goPremiumButton, FrameLayout imageContainer, RelativeLayout itemView,
      AppCompatTextView likeText, ImageView overflowButton, AppCompatTextView pinnedIcon,
      ImageView playButton, RelativeLayout postItemContainer, AppCompatTextView premiumContentText,
      AppCompatTextView premiumItemIconView, AppCompatTextView premiumItemTextView,
      AppCompatTextView timeText, LinearLayout topLayout, FrameLayout userGoPremiumLayout,
      AppCompatTextView username, TextView videoTitleText,
      AppCompatTextView viewsLastCommentTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarView = avatarView;
    this.blockedContentTextView = blockedContentTextView;
    this.blurImage = blurImage;
    this.cellItemFooter = cellItemFooter;
    this.commentsText = commentsText;
    this.contentImage = contentImage;
    this.descriptionText = descriptionText;
    this.fanDetails = fanDetails;
    this.goPremiumButton = goPremiumButton;
    this.imageContainer = imageContainer;
    this.itemView = itemView;
    this.likeText = likeText;
    this.overflowButton = overflowButton;
    this.pinnedIcon = pinnedIcon;
    this.playButton = playButton;
    this.postItemContainer = postItemContainer;
    this.premiumContentText = premiumContentText;
    this.premiumItemIconView = premiumItemIconView;
    this.premiumItemTextView = premiumItemTextView;
    this.timeText = timeText;
    this.topLayout = topLayout;
    this.userGoPremiumLayout = userGoPremiumLayout;
    this.username = username;
    this.videoTitleText = videoTitleText;
    this.viewsLastCommentTextView = viewsLastCommentTextView;
  }

  @NonNull
  public static LayoutPostItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default binding component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPostItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates layout_post_item and returns the binding the library creates for
    // it; attachToRoot adds the view to root as LayoutInflater does.
    return ViewDataBinding.<LayoutPostItemBinding>inflateInternal(inflater, R.layout.layout_post_item, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutPostItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same default-component step as the three-argument overload, but with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPostItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached and with no parent, so the root's layout_ attributes are not applied.
    return ViewDataBinding.<LayoutPostItemBinding>inflateInternal(inflater, R.layout.layout_post_item, null, false, component);
  }

  @NonNull
  public static LayoutPostItemBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutPostItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding class to create for the view; the cast assumes
    // view was inflated from layout_post_item.
    return (LayoutPostItemBinding)bind(component, view, R.layout.layout_post_item);
  }
}
