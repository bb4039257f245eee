/*
 * Concrete binding for a layout with no variables and no observed fields. It passes zero local
 * fields, tags the root with itself, and every override either does nothing or answers false.
 */
package com.talnotec.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** Concrete binding for live_feed_broadcast_activity: the layout has no variables, so nothing is ever pending. */
public class LiveFeedBroadcastActivityBindingImpl extends LiveFeedBroadcastActivityBinding {

  public LiveFeedBroadcastActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // Stores this binding as the root's tag, which is where DataBindingUtil.getBinding looks for
    // it.
    setRootTag(root);
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // False tells the caller that this layout has no variable with that id, so the value is not
    // kept.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
