/*
 * Groups the views of a settings screen into final fields that the constructor fills once and
 * nothing reassigns. Rows one, two and seven each have a label, a SwitchMaterial and a value text,
 * and row five has only a label. Standalone labels, section headers, dividers and a footer follow.
 * The @NonNull annotations are only checked by tooling, not at runtime, so callers must pass real
 * views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class SettingsBinding {

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView headerText;

  /**
   * rowOne, rowTwo and rowThree are separate fields from rowTwoContainer and the other numbered
   * containers, and each comes from its own constructor argument, so they may be different views.
   */
  @NonNull
  public final ConstraintLayout rowOne;

  @NonNull
  public final ConstraintLayout rowTwo;

  @NonNull
  public final ConstraintLayout rowThree;

  @NonNull
  public final TextView rowOneLabel;

  /**
   * The value text beside each switch is a separate field, and this class never syncs it with the
   * switch state.
   */
  @NonNull
  public final SwitchMaterial rowOneSwitch;

  @NonNull
  public final TextView rowOneValue;

  @NonNull
  public final ConstraintLayout rowTwoContainer;

  @NonNull
  public final TextView rowTwoLabel;

  @NonNull
  public final SwitchMaterial rowTwoSwitch;

  @NonNull
  public final TextView rowTwoValue;

  @NonNull
  public final ConstraintLayout rowFourContainer;

  @NonNull
  public final ConstraintLayout rowFiveContainer;

  @NonNull
  public final TextView rowFiveLabel;

  @NonNull
  public final ConstraintLayout rowSixContainer;

  @NonNull
  public final ConstraintLayout rowSevenContainer;

  @NonNull
  public final TextView rowSevenLabel;

  @NonNull
  public final SwitchMaterial rowSevenSwitch;

  @NonNull
  public final TextView rowSevenValue;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelFive;

  @NonNull
  public final TextView labelSix;

  /**
   * The four dividers are plain Views interleaved with the section headers and the footer in the
   * argument list.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final TextView sectionHeader1;

  @NonNull
  public final TextView sectionHeader2;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView sectionHeader3;

  @NonNull
  public final ConstraintLayout footerContainer;

  @NonNull
  public final View divider3;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final View divider4;

  /**
   * Arguments arrive in field order: header, rows, standalone labels, then headers, dividers and
   * footer. Many share the type TextView or ConstraintLayout, so swapping two of them still
   * compiles but wires the wrong view.
   */
  public SettingsBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull TextView headerText,

      @NonNull ConstraintLayout rowOne,
      @NonNull ConstraintLayout rowTwo,
      @NonNull ConstraintLayout rowThree,
      @NonNull TextView rowOneLabel,
      @NonNull SwitchMaterial rowOneSwitch,
      @NonNull TextView rowOneValue,
      @NonNull ConstraintLayout rowTwoContainer,
      @NonNull TextView rowTwoLabel,
      @NonNull SwitchMaterial rowTwoSwitch,
      @NonNull TextView rowTwoValue,
      @NonNull ConstraintLayout rowFourContainer,
      @NonNull ConstraintLayout rowFiveContainer,
      @NonNull TextView rowFiveLabel,
      @NonNull ConstraintLayout rowSixContainer,
      @NonNull ConstraintLayout rowSevenContainer,
      @NonNull TextView rowSevenLabel,
      @NonNull SwitchMaterial rowSevenSwitch,
      @NonNull TextView rowSevenValue,

      @NonNull TextView labelOne,
      @NonNull TextView labelTwo,
      @NonNull TextView labelThree,
      @NonNull TextView labelFour,
      @NonNull TextView labelFive,
      @NonNull TextView labelSix,

      @NonNull View divider1,
      @NonNull TextView sectionHeader1,
      @NonNull TextView sectionHeader2,
      @NonNull View divider2,
      @NonNull TextView sectionHeader3,
      @NonNull ConstraintLayout footerContainer,
      @NonNull View divider3,
      @NonNull TextView footerText,
      @NonNull View divider4
  ) {

    this.rootView = rootView;

    this.headerText = headerText;

    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.rowOneLabel = rowOneLabel;
    this.rowOneSwitch = rowOneSwitch;
    this.rowOneValue = rowOneValue;
    this.rowTwoContainer = rowTwoContainer;
    this.rowTwoLabel = rowTwoLabel;
    this.rowTwoSwitch = rowTwoSwitch;
    this.rowTwoValue = rowTwoValue;
    this.rowFourContainer = rowFourContainer;
    this.rowFiveContainer = rowFiveContainer;
    this.rowFiveLabel = rowFiveLabel;
    this.rowSixContainer = rowSixContainer;
    this.rowSevenContainer = rowSevenContainer;
    this.rowSevenLabel = rowSevenLabel;
    this.rowSevenSwitch = rowSevenSwitch;
    this.rowSevenValue= rowSevenValue;

    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree= labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;

    this.divider1 = divider1;
    this.sectionHeader1 = sectionHeader1;
    this.sectionHeader2 = sectionHeader2;
    this.divider2= divider2;
    this.sectionHeader3 = sectionHeader3;
    this.footerContainer= footerContainer;
    this.divider3 = divider3;
    this.footerText = footerText;
    this.divider4 = divider4;
  }

}
