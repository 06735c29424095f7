/*
 * Holds the timer screen's label and seven buttons under a LinearLayout root, for code that drives
 * the sleep timer. The inflate overloads inflate activity_timer and hand the root to bind. bind
 * casts the root and makes every child lookup inline as a constructor argument, building the
 * holder in one expression.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.activity_timer: the time left and the sleep timer's buttons.
 */
public final class ActivityTimerBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind obtains it by casting the view it is given to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView timerLabel;

  @NonNull
  public final Button buttonSetTimer;

  @NonNull
  public final Button buttonMinutes15;

  @NonNull
  public final Button buttonMinutes30;

  @NonNull
  public final Button buttonMinutes45;

  @NonNull
  public final Button buttonHour1;

  @NonNull
  public final Button buttonChapter;

  @NonNull
  public final Button buttonDisableTimer;

  private ActivityTimerBinding(@NonNull LinearLayout rootView, @NonNull TextView timerLabel,
      @NonNull Button buttonSetTimer, @NonNull Button buttonMinutes15,
      @NonNull Button buttonMinutes30, @NonNull Button buttonMinutes45, @NonNull Button buttonHour1,
      @NonNull Button buttonChapter, @NonNull Button buttonDisableTimer) {
    this.rootView = rootView;
    this.timerLabel = timerLabel;
    this.buttonSetTimer = buttonSetTimer;
    this.buttonMinutes15 = buttonMinutes15;
    this.buttonMinutes30 = buttonMinutes30;
    this.buttonMinutes45 = buttonMinutes45;
    this.buttonHour1 = buttonHour1;
    this.buttonChapter = buttonChapter;
    this.buttonDisableTimer = buttonDisableTimer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @SuppressWarnings("ConstantConditions")
  public static ActivityTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's own root, which is the view bind
    // expects. parent, if given, only supplies its LayoutParams.
    @NonNull View view = inflater.inflate(R.layout.activity_timer, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityTimerBinding bind(@NonNull View rootView) {
    // The arguments follow the constructor's parameter order exactly. Seven of them are Buttons,
    // so swapping two IDs still compiles but wires a button to the wrong field, for example the
    // 15-minute view into buttonMinutes30.
    return new ActivityTimerBinding((LinearLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.timer_label),
        ViewBindings.findChildViewById(rootView, R.id.button_set_timer),
        ViewBindings.findChildViewById(rootView, R.id.button_minutes_15),
        ViewBindings.findChildViewById(rootView, R.id.button_minutes_30),
        ViewBindings.findChildViewById(rootView, R.id.button_minutes_45),
        ViewBindings.findChildViewById(rootView, R.id.button_hour_1),
        ViewBindings.findChildViewById(rootView, R.id.button_chapter),
        ViewBindings.findChildViewById(rootView, R.id.button_disable_timer));
  }
}
