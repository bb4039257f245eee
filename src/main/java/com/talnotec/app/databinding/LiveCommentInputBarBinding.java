/*
 * Holds the comment input bar's card, text widget, characters-left label, gift button and send
 * button. The constructor finds each of them by id under the given root, once. bind is the only
 * way to build one, and LiveFeedBroadcastActivityBinding calls it with the included view of its
 * layout.
 */
package com.talnotec.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.talnotec.app.R;
import com.talnotec.app.utility.customviews.EditTextOutputControllerWidget;

/** View binding for live_comment_input_bar, the live screen's comment input. */
public final class LiveCommentInputBarBinding {
  @NonNull
  public final View root;

  @NonNull
  public final CardView liveCommentsCardview;

  @NonNull
  public final EditTextOutputControllerWidget createCommentEditText;

  @NonNull
  public final TextView inputTextCharsLeft;

  @NonNull
  public final Button giftButton;

  @NonNull
  public final Button createCommentButton;

  private LiveCommentInputBarBinding(View root) {
    // Kept as given, so callers can reach the included view itself as well as the children found
    // under it.
    this.root = root;
    this.liveCommentsCardview = root.findViewById(R.id.liveCommentsCardview);
    this.createCommentEditText = root.findViewById(R.id.createCommentEditText);
    this.inputTextCharsLeft = root.findViewById(R.id.inputTextCharsLeft);
    this.giftButton = root.findViewById(R.id.giftButton);
    this.createCommentButton = root.findViewById(R.id.createCommentButton);
  }

  @NonNull
  public static LiveCommentInputBarBinding bind(@NonNull View rootView) {
    return new LiveCommentInputBarBinding(rootView);
  }
}
