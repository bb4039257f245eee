/*
 * Looks up the deletion warning's ConstraintLayout under a given view, so the including screen
 * reaches it through one field. bind only calls the constructor.
 */
package com.talnotec.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.talnotec.app.R;

/** View binding for layout_account_deletion_warning, included in activity_base. */
public final class LayoutAccountDeletionWarningBinding {
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout constraintWarningDeletion;

  private LayoutAccountDeletionWarningBinding(View root) {
    // findViewById searches the view itself and its descendants, so rootView may be any ancestor
    // of the warning.
    this.constraintWarningDeletion = root.findViewById(R.id.constraintWarningDeletion);
  }

  @NonNull
  public static LayoutAccountDeletionWarningBinding bind(@NonNull View rootView) {
    return new LayoutAccountDeletionWarningBinding(rootView);
  }
}
