/*
 * Binds fragment_help's root scroll view, its version text and six buttons to typed fields. bind()
 * looks up the seven views in a fixed order. At the first missing view, it stops and throws a
 * NullPointerException naming that view. Only when all seven are found is the binding built, so
 * every field is non-null.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnotec.app.R;

/**
 * View binding for fragment_help.
 */
public final class FragmentHelpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final Button helpAboutButton;

  @NonNull
  public final Button helpContactUsButton;

  @NonNull
  public final Button helpFaqButton;

  @NonNull
  public final Button helpNotifications;

  @NonNull
  public final Button helpPrivacyPolicyButton;

  @NonNull
  public final Button helpTermsAndConditionsButton;

  private FragmentHelpBinding(@NonNull ScrollView rootView, @NonNull TextView appVersion,
      @NonNull Button helpAboutButton, @NonNull Button helpContactUsButton,
      @NonNull Button helpFaqButton, @NonNull Button helpNotifications,
      @NonNull Button helpPrivacyPolicyButton, @NonNull Button helpTermsAndConditionsButton) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.helpAboutButton = helpAboutButton;
    this.helpContactUsButton = helpContactUsButton;
    this.helpFaqButton = helpFaqButton;
    this.helpNotifications = helpNotifications;
    this.helpPrivacyPolicyButton = helpPrivacyPolicyButton;
    this.helpTermsAndConditionsButton = helpTermsAndConditionsButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below so that bind()
    // always receives the inflated root.
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the view that was not
    // found. For example, with no help_faq_button, the first three lookups succeed and id is
    // R.id.help_faq_button at the break. The message then ends in id/help_faq_button, and the
    // three later views are never looked up.
    missingId: {
      id = R.id.app_version;
      // findChildViewById searches the root's children and their descendants, never the root
      // itself.
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.help_about_button;
      Button helpAboutButton = ViewBindings.findChildViewById(rootView, id);
      if (helpAboutButton == null) {
        break missingId;
      }

      id = R.id.help_contact_us_button;
      Button helpContactUsButton = ViewBindings.findChildViewById(rootView, id);
      if (helpContactUsButton == null) {
        break missingId;
      }

      id = R.id.help_faq_button;
      Button helpFaqButton = ViewBindings.findChildViewById(rootView, id);
      if (helpFaqButton == null) {
        break missingId;
      }

      id = R.id.help_notifications;
      Button helpNotifications = ViewBindings.findChildViewById(rootView, id);
      if (helpNotifications == null) {
        break missingId;
      }

      id = R.id.help_privacy_policy_button;
      Button helpPrivacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (helpPrivacyPolicyButton == null) {
        break missingId;
      }

      id = R.id.help_terms_and_conditions_button;
      Button helpTermsAndConditionsButton = ViewBindings.findChildViewById(rootView, id);
      if (helpTermsAndConditionsButton == null) {
        break missingId;
      }

      // The root must be a ScrollView, or the cast throws ClassCastException.
      return new FragmentHelpBinding((ScrollView) rootView, appVersion, helpAboutButton,
          helpContactUsButton, helpFaqButton, helpNotifications, helpPrivacyPolicyButton,
          helpTermsAndConditionsButton);
    }
    // getResourceName turns the id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
