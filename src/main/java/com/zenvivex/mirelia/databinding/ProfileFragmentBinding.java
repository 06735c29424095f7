/*
 * Binds the views of the profile_fragment layout to typed fields, either by inflating the layout
 * or by looking up child ids under a view that already exists. Both inflate overloads funnel into
 * bind, which looks up each required id in a fixed order and stops at the first one it cannot
 * find. When it stops, it turns that id into its resource name and throws. When every lookup
 * succeeds, the private constructor stores the root and each child once in final fields. The only
 * way to get an instance is through bind, so every reference is checked before any field is set.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Instances are immutable holders of view references. They do not own the views' lifecycle, so a
 * holder kept after its views are detached still points at the old views.
 */
public final class ProfileFragmentBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot. It is the view passed to bind, cast to
   * ConstraintLayout, so the layout's root must be that class or a subclass.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field below is final and assigned exactly once in the constructor. It holds a
   * value that bind has already checked against null. The field's declared type is the type each
   * lookup is assigned to.
   */
  @NonNull
  public final TextView appVersionLabel;

  @NonNull
  public final ConstraintLayout buyPromoSubsButtonLayout;

  @NonNull
  public final ConstraintLayout buySubsButtonLayout;

  @NonNull
  public final TextView currentLanguageLabel;

  @NonNull
  public final TextView darkModeLabel;

  /**
   * Typed as the Material components switch. If the layout puts a different view class under
   * dark_mode_switch, bind fails with a ClassCastException at the assignment rather than the
   * missing-view NullPointerException.
   */
  @NonNull
  public final SwitchMaterial darkModeSwitch;

  @NonNull
  public final TextView downloadsLabel;

  @NonNull
  public final TextView downloadsLabelNote;

  @NonNull
  public final ConstraintLayout downloadsLayout;

  @NonNull
  public final TextView freeTimeAnnouncementLabel;

  @NonNull
  public final SwitchMaterial freeTimeAnnouncementSwitch;

  @NonNull
  public final TextView gdprConsentButton;

  @NonNull
  public final ConstraintLayout giftButtonLayout;

  @NonNull
  public final ImageView giftIcon;

  @NonNull
  public final TextView giftLabel;

  @NonNull
  public final TextView infoHeader;

  @NonNull
  public final TextView languageLabel;

  @NonNull
  public final ConstraintLayout languageLayout;

  @NonNull
  public final TextView licensesButton;

  @NonNull
  public final ConstraintLayout loginChallengeButtonLayout;

  @NonNull
  public final ImageView loginChallengeIcon;

  @NonNull
  public final TextView loginChallengeLabel;

  @NonNull
  public final TextView loginChallengeLabelNote;

  @NonNull
  public final ImageView manageIcon;

  @NonNull
  public final TextView manageLabel;

  @NonNull
  public final ConstraintLayout manageSubsButtonLayout;

  @NonNull
  public final TextView merchantIdButton;

  @NonNull
  public final TextView privacyButton;

  @NonNull
  public final TextView promoBadge;

  @NonNull
  public final TextView promoDiscountLabel;

  @NonNull
  public final TextView promoDurationLabel;

  @NonNull
  public final TextView promoPriceLabel;

  @NonNull
  public final TextView resetButton;

  @NonNull
  public final TextView settingsHeader;

  /**
   * Declared as plain View, so any view class under settings_line satisfies the lookup. The same
   * holds for subsLine, supportLine and userLine.
   */
  @NonNull
  public final View settingsLine;

  @NonNull
  public final TextView subsHeader;

  @NonNull
  public final ImageView subsIcon;

  @NonNull
  public final TextView subsLabel;

  @NonNull
  public final TextView subsLabelNote;

  @NonNull
  public final View subsLine;

  @NonNull
  public final TextView subsStatusLabel;

  @NonNull
  public final ConstraintLayout supportButtonLayout;

  @NonNull
  public final TextView supportHeader;

  @NonNull
  public final ImageView supportIcon;

  @NonNull
  public final TextView supportLabel;

  @NonNull
  public final View supportLine;

  @NonNull
  public final TextView termsButton;

  @NonNull
  public final TextView userHeader;

  @NonNull
  public final View userLine;

  /**
   * Takes the root plus one view per public field, matched by position only. Many parameters share
   * the TextView type, so swapping two arguments here or in bind still compiles and silently wires
   * the wrong views to fields.
   */
  private ProfileFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appVersionLabel, @NonNull ConstraintLayout buyPromoSubsButtonLayout,
      @NonNull ConstraintLayout buySubsButtonLayout, @NonNull TextView currentLanguageLabel,
      @NonNull TextView darkModeLabel, @NonNull SwitchMaterial darkModeSwitch,
      @NonNull TextView downloadsLabel, @NonNull TextView downloadsLabelNote,
      @NonNull ConstraintLayout downloadsLayout, @NonNull TextView freeTimeAnnouncementLabel,
      @NonNull SwitchMaterial freeTimeAnnouncementSwitch, @NonNull TextView gdprConsentButton,
      @NonNull ConstraintLayout giftButtonLayout, @NonNull ImageView giftIcon,
      @NonNull TextView giftLabel, @NonNull TextView infoHeader, @NonNull TextView languageLabel,
      @NonNull ConstraintLayout languageLayout, @NonNull TextView licensesButton,
      @NonNull ConstraintLayout loginChallengeButtonLayout,
      @NonNull ImageView loginChallengeIcon, @NonNull TextView loginChallengeLabel,
      @NonNull TextView loginChallengeLabelNote, @NonNull ImageView manageIcon,
      @NonNull TextView manageLabel, @NonNull ConstraintLayout manageSubsButtonLayout,
      @NonNull TextView merchantIdButton, @NonNull TextView privacyButton,
      @NonNull TextView promoBadge, @NonNull TextView promoDiscountLabel,
      @NonNull TextView promoDurationLabel, @NonNull TextView promoPriceLabel,
      @NonNull TextView resetButton, @NonNull TextView settingsHeader,
      @NonNull View settingsLine, @NonNull TextView subsHeader, @NonNull ImageView subsIcon,
      @NonNull TextView subsLabel, @NonNull TextView subsLabelNote, @NonNull View subsLine,
      @NonNull TextView subsStatusLabel, @NonNull ConstraintLayout supportButtonLayout,
      @NonNull TextView supportHeader, @NonNull ImageView supportIcon,
      @NonNull TextView supportLabel, @NonNull View supportLine, @NonNull TextView termsButton,
      @NonNull TextView userHeader, @NonNull View userLine) {
    // No null checks here. The constructor relies on bind having rejected every missing view
    // before calling it, which is why it stays private.
    this.rootView = rootView;
    this.appVersionLabel = appVersionLabel;
    this.buyPromoSubsButtonLayout = buyPromoSubsButtonLayout;
    this.buySubsButtonLayout = buySubsButtonLayout;
    this.currentLanguageLabel = currentLanguageLabel;
    this.darkModeLabel = darkModeLabel;
    this.darkModeSwitch = darkModeSwitch;
    this.downloadsLabel = downloadsLabel;
    this.downloadsLabelNote = downloadsLabelNote;
    this.downloadsLayout = downloadsLayout;
    this.freeTimeAnnouncementLabel = freeTimeAnnouncementLabel;
    this.freeTimeAnnouncementSwitch = freeTimeAnnouncementSwitch;
    this.gdprConsentButton = gdprConsentButton;
    this.giftButtonLayout = giftButtonLayout;
    this.giftIcon = giftIcon;
    this.giftLabel = giftLabel;
    this.infoHeader = infoHeader;
    this.languageLabel = languageLabel;
    this.languageLayout = languageLayout;
    this.licensesButton = licensesButton;
    this.loginChallengeButtonLayout = loginChallengeButtonLayout;
    this.loginChallengeIcon = loginChallengeIcon;
    this.loginChallengeLabel = loginChallengeLabel;
    this.loginChallengeLabelNote = loginChallengeLabelNote;
    this.manageIcon = manageIcon;
    this.manageLabel = manageLabel;
    this.manageSubsButtonLayout = manageSubsButtonLayout;
    this.merchantIdButton = merchantIdButton;
    this.privacyButton = privacyButton;
    this.promoBadge = promoBadge;
    this.promoDiscountLabel = promoDiscountLabel;
    this.promoDurationLabel = promoDurationLabel;
    this.promoPriceLabel = promoPriceLabel;
    this.resetButton = resetButton;
    this.settingsHeader = settingsHeader;
    this.settingsLine = settingsLine;
    this.subsHeader = subsHeader;
    this.subsIcon = subsIcon;
    this.subsLabel = subsLabel;
    this.subsLabelNote = subsLabelNote;
    this.subsLine = subsLine;
    this.subsStatusLabel = subsStatusLabel;
    this.supportButtonLayout = supportButtonLayout;
    this.supportHeader = supportHeader;
    this.supportIcon = supportIcon;
    this.supportLabel = supportLabel;
    this.supportLine = supportLine;
    this.termsButton = termsButton;
    this.userHeader = userHeader;
    this.userLine = userLine;
  }

  /**
   * The return type narrows ViewBinding's View to ConstraintLayout, so callers can use
   * layout-specific methods on the root without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for callers without a parent. It delegates with a null parent and no
   * attachment.
   */
  @NonNull
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no parent to build LayoutParams from, so the root's
    // layout_ attributes from the XML are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, or parent.addView throws a
   * NullPointerException after inflation has already happened.
   */
  @NonNull
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater so that it only reads parent to create matching
    // LayoutParams. Attachment is handled on the next lines, and the value returned here is always
    // the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.profile_fragment, parent, false);
    if (attachToParent) {
      // Adding the view by hand keeps root pointing at the inflated root, which is what bind needs
      // to cast to ConstraintLayout.
      parent.addView(root);
    }
    // Lookups run after the view may already be attached. If bind throws, the inflated root stays
    // in the parent.
    return bind(root);
  }

  @NonNull
  public static ProfileFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the id of the failed lookup is still readable after
    // the break, for the error message.
    int id;
    // The labeled block gives a single exit for every failed lookup. A break skips straight past
    // the constructor call to the error path, and the success path leaves the method from inside
    // the block with return.
    missingId: {
      // Lookups run in this fixed order, and only the first missing id is reported. For example,
      // if both dark_mode_label and user_line were absent, the message would name dark_mode_label
      // and the user_line check would never run.
      id = R.id.app_version_label;
      // findChildViewById searches the descendants of rootView and returns null when nothing
      // matches. The root's own id is not among its children, so the root is never returned here.
      TextView appVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (appVersionLabel == null) {
        break missingId;
      }

      id = R.id.buy_promo_subs_button_layout;
      ConstraintLayout buyPromoSubsButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buyPromoSubsButtonLayout == null) {
        break missingId;
      }

      id = R.id.buy_subs_button_layout;
      ConstraintLayout buySubsButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buySubsButtonLayout == null) {
        break missingId;
      }

      id = R.id.current_language_label;
      TextView currentLanguageLabel = ViewBindings.findChildViewById(rootView, id);
      if (currentLanguageLabel == null) {
        break missingId;
      }

      id = R.id.dark_mode_label;
      TextView darkModeLabel = ViewBindings.findChildViewById(rootView, id);
      if (darkModeLabel == null) {
        break missingId;
      }

      id = R.id.dark_mode_switch;
      // The generic lookup result is cast to the variable's type on assignment, so a view of the
      // wrong class under this id throws immediately instead of reaching the null check.
      SwitchMaterial darkModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (darkModeSwitch == null) {
        break missingId;
      }

      id = R.id.downloads_label;
      TextView downloadsLabel = ViewBindings.findChildViewById(rootView, id);
      if (downloadsLabel == null) {
        break missingId;
      }

      id = R.id.downloads_label_note;
      TextView downloadsLabelNote = ViewBindings.findChildViewById(rootView, id);
      if (downloadsLabelNote == null) {
        break missingId;
      }

      id = R.id.downloads_layout;
      ConstraintLayout downloadsLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadsLayout == null) {
        break missingId;
      }

      id = R.id.free_time_announcement_label;
      TextView freeTimeAnnouncementLabel = ViewBindings.findChildViewById(rootView, id);
      if (freeTimeAnnouncementLabel == null) {
        break missingId;
      }

      id = R.id.free_time_announcement_switch;
      // Same typed-switch rule as dark_mode_switch: the view under free_time_announcement_switch
      // must be a SwitchMaterial or subclass.
      SwitchMaterial freeTimeAnnouncementSwitch = ViewBindings.findChildViewById(rootView, id);
      if (freeTimeAnnouncementSwitch == null) {
        break missingId;
      }

      id = R.id.gdpr_consent_button;
      // Although the field name ends in Button, the lookup is typed as TextView, so any TextView
      // subclass in the layout satisfies it.
      TextView gdprConsentButton = ViewBindings.findChildViewById(rootView, id);
      if (gdprConsentButton == null) {
        break missingId;
      }

      id = R.id.gift_button_layout;
      ConstraintLayout giftButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (giftButtonLayout == null) {
        break missingId;
      }

      id = R.id.gift_icon;
      ImageView giftIcon = ViewBindings.findChildViewById(rootView, id);
      if (giftIcon == null) {
        break missingId;
      }

      id = R.id.gift_label;
      TextView giftLabel = ViewBindings.findChildViewById(rootView, id);
      if (giftLabel == null) {
        break missingId;
      }

      id = R.id.info_header;
      TextView infoHeader = ViewBindings.findChildViewById(rootView, id);
      if (infoHeader == null) {
        break missingId;
      }

      id = R.id.language_label;
      TextView languageLabel = ViewBindings.findChildViewById(rootView, id);
      if (languageLabel == null) {
        break missingId;
      }

      id = R.id.language_layout;
      ConstraintLayout languageLayout = ViewBindings.findChildViewById(rootView, id);
      if (languageLayout == null) {
        break missingId;
      }

      id = R.id.licenses_button;
      TextView licensesButton = ViewBindings.findChildViewById(rootView, id);
      if (licensesButton == null) {
        break missingId;
      }

      id = R.id.login_challenge_button_layout;
      // The layout containers such as this one are checked like the leaf views. A missing
      // container fails the whole binding even if its children were present elsewhere.
      ConstraintLayout loginChallengeButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginChallengeButtonLayout == null) {
        break missingId;
      }

      id = R.id.login_challenge_icon;
      ImageView loginChallengeIcon = ViewBindings.findChildViewById(rootView, id);
      if (loginChallengeIcon == null) {
        break missingId;
      }

      id = R.id.login_challenge_label;
      TextView loginChallengeLabel = ViewBindings.findChildViewById(rootView, id);
      if (loginChallengeLabel == null) {
        break missingId;
      }

      id = R.id.login_challenge_label_note;
      TextView loginChallengeLabelNote = ViewBindings.findChildViewById(rootView, id);
      if (loginChallengeLabelNote == null) {
        break missingId;
      }

      id = R.id.manage_icon;
      ImageView manageIcon = ViewBindings.findChildViewById(rootView, id);
      if (manageIcon == null) {
        break missingId;
      }

      id = R.id.manage_label;
      TextView manageLabel = ViewBindings.findChildViewById(rootView, id);
      if (manageLabel == null) {
        break missingId;
      }

      id = R.id.manage_subs_button_layout;
      ConstraintLayout manageSubsButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (manageSubsButtonLayout == null) {
        break missingId;
      }

      id = R.id.merchant_id_button;
      TextView merchantIdButton = ViewBindings.findChildViewById(rootView, id);
      if (merchantIdButton == null) {
        break missingId;
      }

      id = R.id.privacy_button;
      TextView privacyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyButton == null) {
        break missingId;
      }

      id = R.id.promo_badge;
      TextView promoBadge = ViewBindings.findChildViewById(rootView, id);
      if (promoBadge == null) {
        break missingId;
      }

      id = R.id.promo_discount_label;
      TextView promoDiscountLabel = ViewBindings.findChildViewById(rootView, id);
      if (promoDiscountLabel == null) {
        break missingId;
      }

      id = R.id.promo_duration_label;
      TextView promoDurationLabel = ViewBindings.findChildViewById(rootView, id);
      if (promoDurationLabel == null) {
        break missingId;
      }

      id = R.id.promo_price_label;
      TextView promoPriceLabel = ViewBindings.findChildViewById(rootView, id);
      if (promoPriceLabel == null) {
        break missingId;
      }

      id = R.id.reset_button;
      TextView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.settings_header;
      TextView settingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsHeader == null) {
        break missingId;
      }

      id = R.id.settings_line;
      // Typed as View, this lookup can only fail by the id being absent, never by a class
      // mismatch.
      View settingsLine = ViewBindings.findChildViewById(rootView, id);
      if (settingsLine == null) {
        break missingId;
      }

      id = R.id.subs_header;
      TextView subsHeader = ViewBindings.findChildViewById(rootView, id);
      if (subsHeader == null) {
        break missingId;
      }

      id = R.id.subs_icon;
      ImageView subsIcon = ViewBindings.findChildViewById(rootView, id);
      if (subsIcon == null) {
        break missingId;
      }

      id = R.id.subs_label;
      TextView subsLabel = ViewBindings.findChildViewById(rootView, id);
      if (subsLabel == null) {
        break missingId;
      }

      id = R.id.subs_label_note;
      TextView subsLabelNote = ViewBindings.findChildViewById(rootView, id);
      if (subsLabelNote == null) {
        break missingId;
      }

      id = R.id.subs_line;
      View subsLine = ViewBindings.findChildViewById(rootView, id);
      if (subsLine == null) {
        break missingId;
      }

      id = R.id.subs_status_label;
      // Each id is looked up independently from rootView, so the views may sit at any depth of the
      // hierarchy and need not be direct children.
      TextView subsStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (subsStatusLabel == null) {
        break missingId;
      }

      id = R.id.support_button_layout;
      ConstraintLayout supportButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (supportButtonLayout == null) {
        break missingId;
      }

      id = R.id.support_header;
      TextView supportHeader = ViewBindings.findChildViewById(rootView, id);
      if (supportHeader == null) {
        break missingId;
      }

      id = R.id.support_icon;
      ImageView supportIcon = ViewBindings.findChildViewById(rootView, id);
      if (supportIcon == null) {
        break missingId;
      }

      id = R.id.support_label;
      TextView supportLabel = ViewBindings.findChildViewById(rootView, id);
      if (supportLabel == null) {
        break missingId;
      }

      id = R.id.support_line;
      View supportLine = ViewBindings.findChildViewById(rootView, id);
      if (supportLine == null) {
        break missingId;
      }

      id = R.id.terms_button;
      TextView termsButton = ViewBindings.findChildViewById(rootView, id);
      if (termsButton == null) {
        break missingId;
      }

      id = R.id.user_header;
      TextView userHeader = ViewBindings.findChildViewById(rootView, id);
      if (userHeader == null) {
        break missingId;
      }

      id = R.id.user_line;
      // Last required lookup. Passing this check means every field value is non-null, which is the
      // invariant the constructor depends on.
      View userLine = ViewBindings.findChildViewById(rootView, id);
      if (userLine == null) {
        break missingId;
      }

      // The root cast happens only after every child is found. A root of the wrong class therefore
      // surfaces as a ClassCastException here rather than as a missing-view error. Argument order
      // must match the constructor's parameter order exactly.
      return new ProfileFragmentBinding((ConstraintLayout) rootView, appVersionLabel,
          buyPromoSubsButtonLayout, buySubsButtonLayout, currentLanguageLabel, darkModeLabel,
          darkModeSwitch, downloadsLabel, downloadsLabelNote, downloadsLayout,
          freeTimeAnnouncementLabel, freeTimeAnnouncementSwitch, gdprConsentButton,
          giftButtonLayout, giftIcon, giftLabel, infoHeader, languageLabel, languageLayout,
          licensesButton, loginChallengeButtonLayout, loginChallengeIcon, loginChallengeLabel,
          loginChallengeLabelNote, manageIcon, manageLabel, manageSubsButtonLayout,
          merchantIdButton, privacyButton, promoBadge, promoDiscountLabel, promoDurationLabel,
          promoPriceLabel, resetButton, settingsHeader, settingsLine, subsHeader, subsIcon,
          subsLabel, subsLabelNote, subsLine, subsStatusLabel, supportButtonLayout, supportHeader,
          supportIcon, supportLabel, supportLine, termsButton, userHeader, userLine);
    }
    // Reached only through a break, with id holding the first id that failed. getResourceName
    // yields the package-qualified name, for example one ending in id/user_line, which is more
    // readable than the raw integer. It throws Resources.NotFoundException if the id cannot be
    // resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so it propagates out of both inflate overloads to callers
    // without a throws clause. For a missing user_line the message is the fixed prefix followed by
    // that package-qualified name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
