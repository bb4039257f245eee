/*
 * View binding for the item_video_list layout: it keeps direct references to the root
 * RelativeLayout and twelve child views so callers avoid repeated findViewById lookups. Both
 * inflate overloads inflate the layout and pass its root to bind. bind looks up each child by id
 * in a fixed order and builds the binding only when all of them are found; otherwise it throws,
 * naming the first id it could not find.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;

public final class ItemVideoListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentContainer;

  @NonNull
  public final TextView deleteVideoList;

  @NonNull
  public final TextView freePremiumVideoButton;

  @NonNull
  public final SimpleDraweeView imageBlurLayer;

  @NonNull
  public final AppCompatTextView premiumLabelTextView;

  @NonNull
  public final TextView showHideVideoButton;

  @NonNull
  public final TextView videoItemPostToWallButton;

  @NonNull
  public final FrameLayout videoLayout;

  @NonNull
  public final LinearLayout videoListArtistButtonsLayout;

  @NonNull
  public final ImageView videoListPlayButton;

  @NonNull
  public final TextView videoTitleText;

  @NonNull
  public final SimpleDraweeView youtubeThumbnailVideoList;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private ItemVideoListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentContainer, @NonNull TextView deleteVideoList,
      @NonNull TextView freePremiumVideoButton, @NonNull SimpleDraweeView imageBlurLayer,
      @NonNull AppCompatTextView premiumLabelTextView, @NonNull TextView showHideVideoButton,
      @NonNull TextView videoItemPostToWallButton, @NonNull FrameLayout videoLayout,
      @NonNull LinearLayout videoListArtistButtonsLayout, @NonNull ImageView videoListPlayButton,
      @NonNull TextView videoTitleText, @NonNull SimpleDraweeView youtubeThumbnailVideoList) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.deleteVideoList = deleteVideoList;
    this.freePremiumVideoButton = freePremiumVideoButton;
    this.imageBlurLayer = imageBlurLayer;
    this.premiumLabelTextView = premiumLabelTextView;
    this.showHideVideoButton = showHideVideoButton;
    this.videoItemPostToWallButton = videoItemPostToWallButton;
    this.videoLayout = videoLayout;
    this.videoListArtistButtonsLayout = videoListArtistButtonsLayout;
    this.videoListPlayButton = videoListPlayButton;
    this.videoTitleText = videoTitleText;
    this.youtubeThumbnailVideoList = youtubeThumbnailVideoList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not applied until it is added
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the root by hand when asked. parent must be non-null
    // whenever attachToParent is true, or addView is called on null.
    View root = inflater.inflate(R.layout.item_video_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoListBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it still names the view that was missing.
    int id;
    // Each lookup breaks out of this labeled block on the first null, skipping the constructor and
    // reaching the throw below. Because lookups run in this order, only the first missing view is
    // reported.
    missingId: {
      id = R.id.content_container;
      // findChildViewById searches the children of rootView for the id and returns null when none
      // matches.
      RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.delete_video_list;
      TextView deleteVideoList = ViewBindings.findChildViewById(rootView, id);
      if (deleteVideoList == null) {
        break missingId;
      }

      id = R.id.free_premium_video_button;
      TextView freePremiumVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (freePremiumVideoButton == null) {
        break missingId;
      }

      id = R.id.image_blur_layer;
      SimpleDraweeView imageBlurLayer = ViewBindings.findChildViewById(rootView, id);
      if (imageBlurLayer == null) {
        break missingId;
      }

      id = R.id.premium_label_text_view;
      AppCompatTextView premiumLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (premiumLabelTextView == null) {
        break missingId;
      }

      id = R.id.show_hide_video_button;
      TextView showHideVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (showHideVideoButton == null) {
        break missingId;
      }

      id = R.id.video_item_post_to_wall_button;
      TextView videoItemPostToWallButton = ViewBindings.findChildViewById(rootView, id);
      if (videoItemPostToWallButton == null) {
        break missingId;
      }

      id = R.id.video_layout;
      FrameLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }

      id = R.id.video_list_artist_buttons_layout;
      LinearLayout videoListArtistButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoListArtistButtonsLayout == null) {
        break missingId;
      }

      id = R.id.video_list_play_button;
      ImageView videoListPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (videoListPlayButton == null) {
        break missingId;
      }

      id = R.id.video_title_text;
      TextView videoTitleText = ViewBindings.findChildViewById(rootView, id);
      if (videoTitleText == null) {
        break missingId;
      }

      id = R.id.youtube_thumbnail_video_list;
      SimpleDraweeView youtubeThumbnailVideoList = ViewBindings.findChildViewById(rootView, id);
      if (youtubeThumbnailVideoList == null) {
        break missingId;
      }

      // The cast holds only while the layout's root element is a RelativeLayout.
      return new ItemVideoListBinding((RelativeLayout) rootView, contentContainer, deleteVideoList,
          freePremiumVideoButton, imageBlurLayer, premiumLabelTextView, showHideVideoButton,
          videoItemPostToWallButton, videoLayout, videoListArtistButtonsLayout, videoListPlayButton,
          videoTitleText, youtubeThumbnailVideoList);
    }
    // Turns the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
