/*
 * Declares a holder class that cannot be instantiated and contains only public static int fields.
 * Each field is set from a hexadecimal literal with the prefix 0x7f07 and is named for a Material
 * component measurement, elevation, opacity, motion curve or shape value. There are no methods;
 * the only code that runs is the static initialisation of the fields when the class is first
 * initialised. An int here is only a key: the class stores no size, ratio or other measured value.
 * No field is final, so the fields are shared mutable state that any code can read or overwrite,
 * and no call order is needed to read them.
 */
package com.google.android.material;

@SuppressWarnings("WeakerAccess")
public final class R$dimen {

  /**
   * Component: appcompat constants.
   *
   * <p>Inset of appcompat alert dialog background.
   */
  public static int appcompat_dialog_background_inset = 0x7f070054;

  /** Component: clock picker. */
  public static int clock_face_margin_start = 0x7f07006b;

  /**
   * Each field is an int key rather than a size. In decimal this one is 0x7f000000 + 0x70000 +
   * 0x87 = 2130706432 + 458752 + 135 = 2131165319, which is what Integer.toString prints. To turn
   * a key like this into a measured value, Android code passes it to Resources methods such as
   * getDimension, getDimensionPixelSize or getDimensionPixelOffset.
   */
  public static int default_navigation_active_text_size = 0x7f070087;

  /**
   * None of these fields is final, so none is a compile-time constant. javac does not inline them
   * into callers' class files, and every read fetches the field's current value at run time. For
   * the same reason they cannot be used as switch case labels or annotation attribute values,
   * which the language limits to constant expressions.
   */
  public static int default_navigation_text_size = 0x7f070088;

  /**
   * Component: app bar (top).
   *
   * <p>Default elevation of AppBarLayout.
   */
  public static int design_appbar_elevation = 0x7f07008e;

  /** Component: bottom navigation. */
  public static int design_bottom_navigation_active_item_max_width = 0x7f07008f;

  /**
   * The bottom navigation group runs from 0x7f07008f to 0x7f07009a, one apart in declaration
   * order. 0x9a − 0x8f = 11 steps, so the group spans twelve fields, counting
   * design_bottom_navigation_active_item_max_width above.
   */
  public static int design_bottom_navigation_active_item_min_width = 0x7f070090;

  /**
   * These fields are not constant variables, so the first read of any of them triggers class
   * initialisation, which assigns every literal in declaration order before the read completes.
   * Another thread that reads during that time blocks on the JVM's initialisation lock instead of
   * seeing the default value 0.
   */
  public static int design_bottom_navigation_active_text_size = 0x7f070091;

  /**
   * Names are declared in ascending character order and the literals rise with them, but no code
   * derives a value from a name or from a neighbour, so changing or inserting a field means
   * editing its literal by hand. Here design_bottom_navigation_elevation (0x92) follows
   * design_bottom_navigation_active_text_size (0x91) because 'a' sorts before 'e'.
   */
  public static int design_bottom_navigation_elevation = 0x7f070092;

  /**
   * The values strictly increase down the file, so no two fields share an int. A reflective scan
   * of R$dimen.class.getFields() can therefore map a value back to exactly one field name.
   */
  public static int design_bottom_navigation_height = 0x7f070093;

  /**
   * A plain write to one of these public, non-volatile fields from one thread creates no
   * happens-before edge to reads in other threads. Those threads may keep seeing the earlier value
   * until some other synchronisation orders the accesses.
   */
  public static int design_bottom_navigation_icon_size = 0x7f070094;

  public static int design_bottom_navigation_item_max_width = 0x7f070095;

  public static int design_bottom_navigation_item_min_width = 0x7f070096;

  public static int design_bottom_navigation_label_padding = 0x7f070097;

  public static int design_bottom_navigation_margin = 0x7f070098;

  public static int design_bottom_navigation_shadow_height = 0x7f070099;

  public static int design_bottom_navigation_text_size = 0x7f07009a;

  /**
   * Component: bottom sheet.
   *
   * <p>Default elevation for a standard bottom sheet.
   */
  public static int design_bottom_sheet_elevation = 0x7f07009b;

  /** Default elevation for a modal bottom sheet. */
  public static int design_bottom_sheet_modal_elevation = 0x7f07009c;

  /**
   * The three design_bottom_sheet_ fields are 0x7f07009b, 0x7f07009c and 0x7f07009d. Similar names
   * under other prefixes are different keys: m3_bottom_sheet_elevation is 0x7f070168, not
   * 0x7f07009b, so changing the prefix in a call changes which entry is requested.
   */
  public static int design_bottom_sheet_peek_height_min = 0x7f07009d;

  /** Component: FAB. */
  public static int design_fab_border_width = 0x7f07009e;

  /**
   * The design_fab_ fields run from 0x7f07009e to 0x7f0700a4, seven keys. design_fab_border_width
   * (0x7f07009e) and m3_fab_border_width (0x7f07030b) share a suffix but are distinct ints.
   */
  public static int design_fab_elevation = 0x7f07009f;

  public static int design_fab_image_size = 0x7f0700a0;

  public static int design_fab_size_mini = 0x7f0700a1;

  public static int design_fab_size_normal = 0x7f0700a2;

  public static int design_fab_translation_z_hovered_focused = 0x7f0700a3;

  public static int design_fab_translation_z_pressed = 0x7f0700a4;

  /** Component: navigation view. */
  public static int design_navigation_elevation = 0x7f0700a5;

  /**
   * The design_navigation_ group spans 0x7f0700a5 to 0x7f0700ad. 0xad − 0xa5 = 8, so it holds nine
   * fields, counting design_navigation_elevation above.
   */
  public static int design_navigation_icon_padding = 0x7f0700a6;

  public static int design_navigation_icon_size = 0x7f0700a7;

  public static int design_navigation_item_horizontal_padding = 0x7f0700a8;

  public static int design_navigation_item_icon_padding = 0x7f0700a9;

  public static int design_navigation_item_vertical_padding = 0x7f0700aa;

  public static int design_navigation_max_width = 0x7f0700ab;

  public static int design_navigation_padding_bottom = 0x7f0700ac;

  public static int design_navigation_separator_vertical_padding = 0x7f0700ad;

  /** Component: snackbar. */
  public static int design_snackbar_action_inline_max_width = 0x7f0700ae;

  /**
   * Three fields end in snackbar_action_text_color_alpha, one per prefix: design_ is 0x7f0700af,
   * m3_ is 0x7f07035d and mtrl_ is 0x7f0704fd. The name mentions alpha, but the field is an int
   * key like the size fields around it.
   */
  public static int design_snackbar_action_text_color_alpha = 0x7f0700af;

  public static int design_snackbar_background_corner_radius = 0x7f0700b0;

  public static int design_snackbar_elevation = 0x7f0700b1;

  public static int design_snackbar_extra_spacing_horizontal = 0x7f0700b2;

  public static int design_snackbar_max_width = 0x7f0700b3;

  public static int design_snackbar_min_width = 0x7f0700b4;

  public static int design_snackbar_padding_horizontal = 0x7f0700b5;

  public static int design_snackbar_padding_vertical = 0x7f0700b6;

  public static int design_snackbar_padding_vertical_2lines = 0x7f0700b7;

  /**
   * design_snackbar_text_size (0x7f0700b8) closes the snackbar group that began at 0x7f0700ae.
   * 0xb8 − 0xae = 10, so the group has eleven fields.
   */
  public static int design_snackbar_text_size = 0x7f0700b8;

  /** Component: tab layout. */
  public static int design_tab_max_width = 0x7f0700b9;

  /**
   * The design_tab_ fields are 0x7f0700b9 through 0x7f0700bc. design_tab_text_size (0xbb) and
   * design_tab_text_size_2line (0xbc) are separate keys, and each is read on its own.
   */
  public static int design_tab_scrollable_min_width = 0x7f0700ba;

  public static int design_tab_text_size = 0x7f0700bb;

  public static int design_tab_text_size_2line = 0x7f0700bc;

  /** Component: text input. */
  public static int design_textinput_caption_translate_y = 0x7f0700bd;

  /** Component: Alert Dialog */
  public static int m3_alert_dialog_action_bottom_padding = 0x7f07013f;

  /**
   * The m3_alert_dialog_ group spans 0x7f07013f to 0x7f070145, seven fields. The two action
   * paddings come first because 'action' sorts before 'corner'.
   */
  public static int m3_alert_dialog_action_top_padding = 0x7f070140;

  /**
   * Component: Alert Dialog
   *
   * <p>Corner radius of the dialog container.
   */
  public static int m3_alert_dialog_corner_size = 0x7f070141;

  /** Surface elevation. */
  public static int m3_alert_dialog_elevation = 0x7f070142;

  /** Space between the icon and title. */
  public static int m3_alert_dialog_icon_margin = 0x7f070143;

  /** Size of the dialog icon. */
  public static int m3_alert_dialog_icon_size = 0x7f070144;

  public static int m3_alert_dialog_title_bottom_margin = 0x7f070145;

  /** Component: App Bar Layout */
  public static int m3_appbar_expanded_title_margin_bottom = 0x7f070146;

  /**
   * The m3_appbar_ fields run from 0x7f070146 to 0x7f07014f, ten keys. Each size variant is its
   * own field: m3_appbar_size_medium is 0x14e and m3_appbar_size_medium_with_subtitle is 0x14f,
   * and nothing in this class chooses between them.
   */
  public static int m3_appbar_expanded_title_margin_horizontal = 0x7f070147;

  public static int m3_appbar_scrim_height_trigger = 0x7f070148;

  public static int m3_appbar_scrim_height_trigger_large = 0x7f070149;

  public static int m3_appbar_scrim_height_trigger_medium = 0x7f07014a;

  public static int m3_appbar_size_compact = 0x7f07014b;

  public static int m3_appbar_size_large = 0x7f07014c;

  public static int m3_appbar_size_large_with_subtitle = 0x7f07014d;

  public static int m3_appbar_size_medium = 0x7f07014e;

  public static int m3_appbar_size_medium_with_subtitle = 0x7f07014f;

  /** Component: Back gesture/Predictive Back progress containers */
  public static int m3_back_progress_bottom_container_max_scale_x_distance = 0x7f070150;

  /**
   * The back progress keys span 0x7f070150 to 0x7f070156. 0x156 − 0x150 = 6, so there are seven
   * fields, counting the bottom_container scale_x entry above.
   */
  public static int m3_back_progress_bottom_container_max_scale_y_distance = 0x7f070151;

  public static int m3_back_progress_main_container_max_translation_y = 0x7f070152;

  public static int m3_back_progress_main_container_min_edge_gap = 0x7f070153;

  public static int m3_back_progress_side_container_max_scale_x_distance_grow = 0x7f070154;

  public static int m3_back_progress_side_container_max_scale_x_distance_shrink = 0x7f070155;

  public static int m3_back_progress_side_container_max_scale_y_distance = 0x7f070156;

  /** Component: Badge */
  public static int m3_badge_horizontal_offset = 0x7f070157;

  /**
   * Three badge size keys exist under different prefixes: m3_badge_size is 0x7f070159,
   * m3_comp_badge_size is 0x7f0701ac and mtrl_badge_size is 0x7f07045b. The nine m3_badge_ fields
   * themselves run from 0x157 to 0x15f.
   */
  public static int m3_badge_offset = 0x7f070158;

  public static int m3_badge_size = 0x7f070159;

  public static int m3_badge_vertical_offset = 0x7f07015a;

  public static int m3_badge_with_text_horizontal_offset = 0x7f07015b;

  public static int m3_badge_with_text_offset = 0x7f07015c;

  public static int m3_badge_with_text_size = 0x7f07015d;

  public static int m3_badge_with_text_vertical_offset = 0x7f07015e;

  public static int m3_badge_with_text_vertical_padding = 0x7f07015f;

  /** Component: Navigation Bar */
  public static int m3_bottom_nav_item_active_indicator_height = 0x7f070160;

  /**
   * The m3_bottom_nav_ fields occupy 0x7f070160 to 0x7f070166, seven keys, from the active
   * indicator height to m3_bottom_nav_min_height.
   */
  public static int m3_bottom_nav_item_active_indicator_margin_horizontal = 0x7f070161;

  public static int m3_bottom_nav_item_active_indicator_width = 0x7f070162;

  public static int m3_bottom_nav_item_expanded_active_indicator_height = 0x7f070163;

  public static int m3_bottom_nav_item_padding_bottom = 0x7f070164;

  public static int m3_bottom_nav_item_padding_top = 0x7f070165;

  public static int m3_bottom_nav_min_height = 0x7f070166;

  /**
   * m3_bottom_sheet_drag_handle_bottom_padding takes 0x7f070167, directly after
   * m3_bottom_nav_min_height, because 'nav' sorts before 'sheet'. Its place in the file follows
   * the character order of its name.
   */
  public static int m3_bottom_sheet_drag_handle_bottom_padding = 0x7f070167;

  /** Component: Bottom Sheet */
  public static int m3_bottom_sheet_elevation = 0x7f070168;

  /**
   * This modal elevation key is 0x7f070169, next to m3_bottom_sheet_elevation at 0x7f070168.
   * design_bottom_sheet_modal_elevation is a separate key, 0x7f07009c.
   */
  public static int m3_bottom_sheet_modal_elevation = 0x7f070169;

  /**
   * Component: App Bar - Bottom
   *
   * <p>Cradle margin (gap) applied to the embedded FAB and the bottom app bar shape.
   */
  public static int m3_bottomappbar_fab_cradle_margin = 0x7f07016a;

  /** Corner radius of the bottom app bar shape. */
  public static int m3_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f07016b;

  /** Vertical offset between the top of the FAB and the top edge of the bottom app bar. */
  public static int m3_bottomappbar_fab_cradle_vertical_offset = 0x7f07016c;

  /**
   * The m3_bottomappbar_ group spans 0x7f07016a to 0x7f07016f, six fields. The cradle margin has
   * an mtrl_ counterpart, mtrl_bottomappbar_fab_cradle_margin at 0x7f070463, which is a different
   * key.
   */
  public static int m3_bottomappbar_fab_end_margin = 0x7f07016d;

  /** Height of the Bottom app bar component. */
  public static int m3_bottomappbar_height = 0x7f07016e;

  /** Horizontal padding to be used on internal content of the Bottom App Bar. */
  public static int m3_bottomappbar_horizontal_padding = 0x7f07016f;

  /**
   * The dialog button minimum width exists under two prefixes: this one is 0x7f070170, and
   * mtrl_btn_dialog_btn_min_width is 0x7f070468.
   */
  public static int m3_btn_dialog_btn_min_width = 0x7f070170;

  public static int m3_btn_dialog_btn_spacing = 0x7f070171;

  /** Elevation of MaterialButton while disabled. */
  public static int m3_btn_disabled_elevation = 0x7f070172;

  /** Translation Z of MaterialButton while disabled. */
  public static int m3_btn_disabled_translation_z = 0x7f070173;

  /** Component: Button. */
  public static int m3_btn_elevated_translation_z_hovered = 0x7f070174;

  /** Elevation of MaterialButton. */
  public static int m3_btn_elevation = 0x7f070175;

  /**
   * The left and right icon-button paddings are separate fields, 0x7f070176 and 0x7f070177. Under
   * the mtrl_ prefix only a left key exists, mtrl_btn_icon_btn_padding_left at 0x7f07046e.
   */
  public static int m3_btn_icon_btn_padding_left = 0x7f070176;

  public static int m3_btn_icon_btn_padding_right = 0x7f070177;

  /** Default padding applied to an icon-only button. */
  public static int m3_btn_icon_only_default_padding = 0x7f070178;

  /** Default size applied to an icon-only button. */
  public static int m3_btn_icon_only_default_size = 0x7f070179;

  /** Padding applied to icons in an icon-only button. */
  public static int m3_btn_icon_only_icon_padding = 0x7f07017a;

  /**
   * m3_btn_icon_only_min_width (0x7f07017b) follows the three documented icon_only fields, which
   * take 0x178, 0x179 and 0x17a.
   */
  public static int m3_btn_icon_only_min_width = 0x7f07017b;

  /**
   * m3_btn_inset is 0x7f07017c, while mtrl_btn_inset is 0x7f070470. After max_width (0x17d), the
   * bottom, left, right and top paddings take 0x17e to 0x181, in alphabetical order rather than
   * edge order.
   */
  public static int m3_btn_inset = 0x7f07017c;

  public static int m3_btn_max_width = 0x7f07017d;

  public static int m3_btn_padding_bottom = 0x7f07017e;

  public static int m3_btn_padding_left = 0x7f07017f;

  public static int m3_btn_padding_right = 0x7f070180;

  public static int m3_btn_padding_top = 0x7f070181;

  /** border width used for outlined buttons. */
  public static int m3_btn_stroke_size = 0x7f070182;

  /**
   * The text-button icon paddings and text paddings take four consecutive keys, 0x7f070183 to
   * 0x7f070186, with left before right in each pair.
   */
  public static int m3_btn_text_btn_icon_padding_left = 0x7f070183;

  public static int m3_btn_text_btn_icon_padding_right = 0x7f070184;

  public static int m3_btn_text_btn_padding_left = 0x7f070185;

  public static int m3_btn_text_btn_padding_right = 0x7f070186;

  /** Translation Z of MaterialButton between rest and hovered states. */
  public static int m3_btn_translation_z_base = 0x7f070187;

  /**
   * This prefix has two hovered translation Z keys: m3_btn_translation_z_hovered is 0x7f070188 and
   * m3_btn_elevated_translation_z_hovered is 0x7f070174.
   */
  public static int m3_btn_translation_z_hovered = 0x7f070188;

  /**
   * Component: Card.
   *
   * <p>Elevation of disabled cards components.
   */
  public static int m3_card_disabled_z = 0x7f070189;

  /** Elevation of cards when dragged. */
  public static int m3_card_dragged_z = 0x7f07018a;

  /** Elevation of disabled elevated cards components. */
  public static int m3_card_elevated_disabled_z = 0x7f07018b;

  /** Elevation of elevated cards when dragged. */
  public static int m3_card_elevated_dragged_z = 0x7f07018c;

  /** Elevation of elevated cards components. */
  public static int m3_card_elevated_elevation = 0x7f07018d;

  /** Elevation of elevated card when hovered or focused. */
  public static int m3_card_elevated_hovered_z = 0x7f07018e;

  /** Base elevation of cards. */
  public static int m3_card_elevation = 0x7f07018f;

  /** Elevation of cards when hovered or focused. */
  public static int m3_card_hovered_z = 0x7f070190;

  /**
   * The m3_card_ group spans 0x7f070189 to 0x7f070191, nine fields, and this stroke width is its
   * last key.
   */
  public static int m3_card_stroke_width = 0x7f070191;

  /** Width of the carousel debug keyline. */
  public static int m3_carousel_debug_keyline_width = 0x7f070192;

  /**
   * The carousel keys run from 0x7f070192 to 0x7f070197, six fields. The small item size_max
   * (0x196) comes before size_min (0x197) because 'a' sorts before 'i'.
   */
  public static int m3_carousel_extra_small_item_size = 0x7f070193;

  public static int m3_carousel_gone_size = 0x7f070194;

  /** Default corner radius for small mask-based items in a carousel view. */
  public static int m3_carousel_small_item_default_corner_size = 0x7f070195;

  /** Max size of the small mask-based item in a carousel view. */
  public static int m3_carousel_small_item_size_max = 0x7f070196;

  /** Min size of the small mask-based item in a carousel. */
  public static int m3_carousel_small_item_size_min = 0x7f070197;

  /**
   * Component: Chip
   *
   * <p>Translation Z of enabled checked chips when hovered.
   */
  public static int m3_chip_checked_hovered_translation_z = 0x7f070198;

  /** Default corner radius of a chip's shape. */
  public static int m3_chip_corner_size = 0x7f070199;

  /** Translation Z of disabled chips. */
  public static int m3_chip_disabled_translation_z = 0x7f07019a;

  /** Translation Z of enabled dragged chips (handle overlay). */
  public static int m3_chip_dragged_translation_z = 0x7f07019b;

  /** Default elevated container elevation of an elevated chip. */
  public static int m3_chip_elevated_elevation = 0x7f07019c;

  /** Translation Z of enabled hovered/focused chips (handle overlay). */
  public static int m3_chip_hovered_translation_z = 0x7f07019d;

  /** Default size of chip icons. */
  public static int m3_chip_icon_size = 0x7f07019e;

  /**
   * The m3_comp_app_bar_ fields run from 0x7f07019f to 0x7f0701a5, seven keys. They are ordered by
   * name, so on_scroll (0x1a4) sits between medium_flexible (0x1a3) and small (0x1a5).
   */
  public static int m3_comp_app_bar_container_elevation = 0x7f07019f;

  public static int m3_comp_app_bar_large_container_height = 0x7f0701a0;

  public static int m3_comp_app_bar_large_flexible_container_height = 0x7f0701a1;

  public static int m3_comp_app_bar_medium_container_height = 0x7f0701a2;

  public static int m3_comp_app_bar_medium_flexible_container_height = 0x7f0701a3;

  public static int m3_comp_app_bar_on_scroll_container_elevation = 0x7f0701a4;

  public static int m3_comp_app_bar_small_container_height = 0x7f0701a5;

  /** Component: Assist Chip */
  public static int m3_comp_assist_chip_container_height = 0x7f0701a6;

  /** Component: AssistChip Elevated Container Elevation */
  public static int m3_comp_assist_chip_elevated_container_elevation = 0x7f0701a7;

  /** Component: AssistChip Flat Container Elevation */
  public static int m3_comp_assist_chip_flat_container_elevation = 0x7f0701a8;

  /** Component: AssistChip Flat Outline Width */
  public static int m3_comp_assist_chip_flat_outline_width = 0x7f0701a9;

  /** Component: AssistChip With Icon Icon Size */
  public static int m3_comp_assist_chip_with_icon_icon_size = 0x7f0701aa;

  /**
   * m3_comp_badge_large_size (0x7f0701ab) and m3_comp_badge_size (0x7f0701ac) are adjacent because
   * 'large' sorts before 'size'.
   */
  public static int m3_comp_badge_large_size = 0x7f0701ab;

  public static int m3_comp_badge_size = 0x7f0701ac;

  /** Component: App Bar - Bottom */
  public static int m3_comp_bottom_app_bar_container_elevation = 0x7f0701ad;

  /**
   * The bottom app bar component pair is 0x7f0701ad for container elevation and 0x7f0701ae for
   * container height.
   */
  public static int m3_comp_bottom_app_bar_container_height = 0x7f0701ae;

  /**
   * The button container elevation keys are not all together. The elevated and filled keys are
   * 0x1af to 0x1b2, while the tonal key is 0x7f0701ca, after all the size and state entries,
   * because 'tonal' sorts late.
   */
  public static int m3_comp_button_elevated_container_elevation = 0x7f0701af;

  public static int m3_comp_button_elevated_disabled_container_elevation = 0x7f0701b0;

  public static int m3_comp_button_filled_container_elevation = 0x7f0701b1;

  public static int m3_comp_button_filled_disabled_container_elevation = 0x7f0701b2;

  public static int m3_comp_button_group_connected_small_between_space = 0x7f0701b3;

  public static int m3_comp_button_group_standard_small_between_space = 0x7f0701b4;

  /**
   * Each button size has five fields: icon_label_space, icon_size, leading_space,
   * outlined_outline_width and trailing_space. Name ordering splits the sizes apart: large is
   * 0x1b5 to 0x1b9 and medium is 0x1ba to 0x1be. The three outlined state opacities then take
   * 0x1bf to 0x1c1 before small resumes at 0x1c2.
   */
  public static int m3_comp_button_large_icon_label_space = 0x7f0701b5;

  public static int m3_comp_button_large_icon_size = 0x7f0701b6;

  public static int m3_comp_button_large_leading_space = 0x7f0701b7;

  public static int m3_comp_button_large_outlined_outline_width = 0x7f0701b8;

  public static int m3_comp_button_large_trailing_space = 0x7f0701b9;

  public static int m3_comp_button_medium_icon_label_space = 0x7f0701ba;

  public static int m3_comp_button_medium_icon_size = 0x7f0701bb;

  public static int m3_comp_button_medium_leading_space = 0x7f0701bc;

  public static int m3_comp_button_medium_outlined_outline_width = 0x7f0701bd;

  public static int m3_comp_button_medium_trailing_space = 0x7f0701be;

  /**
   * Focused, hovered and pressed take 0x1bf, 0x1c0 and 0x1c1, in alphabetical order. The
   * text-button variants repeat the pattern at 0x1c7 to 0x1c9.
   */
  public static int m3_comp_button_outlined_focused_state_layer_opacity = 0x7f0701bf;

  public static int m3_comp_button_outlined_hovered_state_layer_opacity = 0x7f0701c0;

  public static int m3_comp_button_outlined_pressed_state_layer_opacity = 0x7f0701c1;

  public static int m3_comp_button_small_icon_label_space = 0x7f0701c2;

  public static int m3_comp_button_small_icon_size = 0x7f0701c3;

  public static int m3_comp_button_small_leading_space = 0x7f0701c4;

  public static int m3_comp_button_small_outlined_outline_width = 0x7f0701c5;

  public static int m3_comp_button_small_trailing_space = 0x7f0701c6;

  public static int m3_comp_button_text_focused_state_layer_opacity = 0x7f0701c7;

  public static int m3_comp_button_text_hovered_state_layer_opacity = 0x7f0701c8;

  public static int m3_comp_button_text_pressed_state_layer_opacity = 0x7f0701c9;

  public static int m3_comp_button_tonal_container_elevation = 0x7f0701ca;

  public static int m3_comp_button_xlarge_icon_label_space = 0x7f0701cb;

  public static int m3_comp_button_xlarge_icon_size = 0x7f0701cc;

  public static int m3_comp_button_xlarge_leading_space = 0x7f0701cd;

  public static int m3_comp_button_xlarge_outlined_outline_width = 0x7f0701ce;

  public static int m3_comp_button_xlarge_trailing_space = 0x7f0701cf;

  public static int m3_comp_button_xsmall_icon_label_space = 0x7f0701d0;

  public static int m3_comp_button_xsmall_icon_size = 0x7f0701d1;

  public static int m3_comp_button_xsmall_leading_space = 0x7f0701d2;

  public static int m3_comp_button_xsmall_outlined_outline_width = 0x7f0701d3;

  public static int m3_comp_button_xsmall_trailing_space = 0x7f0701d4;

  public static int m3_comp_checkbox_selected_disabled_container_opacity = 0x7f0701d5;

  public static int m3_comp_date_picker_modal_date_today_container_outline_width = 0x7f0701d6;

  public static int m3_comp_date_picker_modal_header_container_height = 0x7f0701d7;

  /**
   * The initialiser wraps onto the next line only because the name is long. The literal 0x7f0701d8
   * is one above the header height key 0x7f0701d7.
   */
  public static int m3_comp_date_picker_modal_range_selection_header_container_height =
      0x7f0701d8;

  /**
   * Several thickness keys exist: m3_comp_divider_thickness is 0x7f0701d9,
   * m3_divider_heavy_thickness is 0x7f0702fe and material_divider_thickness is 0x7f0703b6.
   */
  public static int m3_comp_divider_thickness = 0x7f0701d9;

  public static int m3_comp_elevated_card_container_elevation = 0x7f0701da;

  public static int m3_comp_elevated_card_icon_size = 0x7f0701db;

  /**
   * Each extended FAB size has five keys: large is 0x1dc to 0x1e0 and medium is 0x1e1 to 0x1e5.
   * Small resumes at 0x1ed, after the seven primary_container entries at 0x1e6 to 0x1ec.
   */
  public static int m3_comp_extended_fab_large_container_height = 0x7f0701dc;

  public static int m3_comp_extended_fab_large_icon_label_space = 0x7f0701dd;

  public static int m3_comp_extended_fab_large_icon_size = 0x7f0701de;

  public static int m3_comp_extended_fab_large_leading_space = 0x7f0701df;

  public static int m3_comp_extended_fab_large_trailing_space = 0x7f0701e0;

  public static int m3_comp_extended_fab_medium_container_height = 0x7f0701e1;

  public static int m3_comp_extended_fab_medium_icon_label_space = 0x7f0701e2;

  public static int m3_comp_extended_fab_medium_icon_size = 0x7f0701e3;

  public static int m3_comp_extended_fab_medium_leading_space = 0x7f0701e4;

  public static int m3_comp_extended_fab_medium_trailing_space = 0x7f0701e5;

  public static int m3_comp_extended_fab_primary_container_container_elevation = 0x7f0701e6;

  /**
   * For the primary container, each state (focused, hovered, pressed) has an elevation key and an
   * opacity key, adjacent by name. Focused is 0x1e7 and 0x1e8, hovered is 0x1e9 and 0x1ea, and
   * pressed is 0x1eb and 0x1ec.
   */
  public static int m3_comp_extended_fab_primary_container_focused_container_elevation =
      0x7f0701e7;

  public static int m3_comp_extended_fab_primary_container_focused_state_layer_opacity =
      0x7f0701e8;

  public static int m3_comp_extended_fab_primary_container_hovered_container_elevation =
      0x7f0701e9;

  public static int m3_comp_extended_fab_primary_container_hovered_state_layer_opacity =
      0x7f0701ea;

  public static int m3_comp_extended_fab_primary_container_pressed_container_elevation =
      0x7f0701eb;

  public static int m3_comp_extended_fab_primary_container_pressed_state_layer_opacity =
      0x7f0701ec;

  public static int m3_comp_extended_fab_small_container_height = 0x7f0701ed;

  public static int m3_comp_extended_fab_small_icon_label_space = 0x7f0701ee;

  public static int m3_comp_extended_fab_small_icon_size = 0x7f0701ef;

  public static int m3_comp_extended_fab_small_leading_space = 0x7f0701f0;

  public static int m3_comp_extended_fab_small_trailing_space = 0x7f0701f1;

  /**
   * The plain FAB block gives a container height and an icon size for each size. Default is
   * 0x1f2/0x1f3, large is 0x1f4/0x1f5 and medium is 0x1f6/0x1f7. Small is 0x1ff/0x200, after the
   * seven primary_container keys at 0x1f8 to 0x1fe.
   */
  public static int m3_comp_fab_container_height = 0x7f0701f2;

  public static int m3_comp_fab_icon_size = 0x7f0701f3;

  public static int m3_comp_fab_large_container_height = 0x7f0701f4;

  public static int m3_comp_fab_large_icon_size = 0x7f0701f5;

  public static int m3_comp_fab_medium_container_height = 0x7f0701f6;

  public static int m3_comp_fab_medium_icon_size = 0x7f0701f7;

  public static int m3_comp_fab_primary_container_container_elevation = 0x7f0701f8;

  public static int m3_comp_fab_primary_container_focused_container_elevation = 0x7f0701f9;

  public static int m3_comp_fab_primary_container_focused_state_layer_opacity = 0x7f0701fa;

  public static int m3_comp_fab_primary_container_hovered_container_elevation = 0x7f0701fb;

  public static int m3_comp_fab_primary_container_hovered_state_layer_opacity = 0x7f0701fc;

  public static int m3_comp_fab_primary_container_pressed_container_elevation = 0x7f0701fd;

  public static int m3_comp_fab_primary_container_pressed_state_layer_opacity = 0x7f0701fe;

  public static int m3_comp_fab_small_container_height = 0x7f0701ff;

  public static int m3_comp_fab_small_icon_size = 0x7f070200;

  /**
   * The autocomplete menu elevation appears as two keys, one under filled (0x7f070201) and one
   * under outlined (0x7f070265).
   */
  public static int m3_comp_filled_autocomplete_menu_container_elevation = 0x7f070201;

  public static int m3_comp_filled_card_container_elevation = 0x7f070202;

  public static int m3_comp_filled_card_dragged_state_layer_opacity = 0x7f070203;

  public static int m3_comp_filled_card_focus_state_layer_opacity = 0x7f070204;

  public static int m3_comp_filled_card_hover_state_layer_opacity = 0x7f070205;

  public static int m3_comp_filled_card_icon_size = 0x7f070206;

  public static int m3_comp_filled_card_pressed_state_layer_opacity = 0x7f070207;

  public static int m3_comp_filled_text_field_disabled_active_indicator_opacity = 0x7f070208;

  /** Component: FilterChip */
  public static int m3_comp_filter_chip_container_height = 0x7f070209;

  /**
   * The FilterChip fields occupy 0x7f070209 to 0x7f07020d, five keys; the elevated and flat
   * container elevations are 0x20a and 0x20b.
   */
  public static int m3_comp_filter_chip_elevated_container_elevation = 0x7f07020a;

  /** Component: FilterChip Flat Container Elevation */
  public static int m3_comp_filter_chip_flat_container_elevation = 0x7f07020b;

  public static int m3_comp_filter_chip_flat_unselected_outline_width = 0x7f07020c;

  public static int m3_comp_filter_chip_with_icon_icon_size = 0x7f07020d;

  /**
   * The icon button fields cover five sizes with eight keys each, from 0x7f07020e to 0x7f070235.
   * 0x235 − 0x20e = 39, so there are forty fields. Within a size the order is default leading,
   * default trailing, icon size, narrow leading, narrow trailing, outline width, wide leading,
   * wide trailing. The sizes go large, medium, small, xlarge, xsmall.
   */
  public static int m3_comp_icon_button_large_default_leading_space = 0x7f07020e;

  public static int m3_comp_icon_button_large_default_trailing_space = 0x7f07020f;

  public static int m3_comp_icon_button_large_icon_size = 0x7f070210;

  public static int m3_comp_icon_button_large_narrow_leading_space = 0x7f070211;

  public static int m3_comp_icon_button_large_narrow_trailing_space = 0x7f070212;

  public static int m3_comp_icon_button_large_outlined_outline_width = 0x7f070213;

  public static int m3_comp_icon_button_large_wide_leading_space = 0x7f070214;

  public static int m3_comp_icon_button_large_wide_trailing_space = 0x7f070215;

  public static int m3_comp_icon_button_medium_default_leading_space = 0x7f070216;

  public static int m3_comp_icon_button_medium_default_trailing_space = 0x7f070217;

  public static int m3_comp_icon_button_medium_icon_size = 0x7f070218;

  public static int m3_comp_icon_button_medium_narrow_leading_space = 0x7f070219;

  public static int m3_comp_icon_button_medium_narrow_trailing_space = 0x7f07021a;

  public static int m3_comp_icon_button_medium_outlined_outline_width = 0x7f07021b;

  public static int m3_comp_icon_button_medium_wide_leading_space = 0x7f07021c;

  public static int m3_comp_icon_button_medium_wide_trailing_space = 0x7f07021d;

  public static int m3_comp_icon_button_small_default_leading_space = 0x7f07021e;

  public static int m3_comp_icon_button_small_default_trailing_space = 0x7f07021f;

  public static int m3_comp_icon_button_small_icon_size = 0x7f070220;

  public static int m3_comp_icon_button_small_narrow_leading_space = 0x7f070221;

  public static int m3_comp_icon_button_small_narrow_trailing_space = 0x7f070222;

  public static int m3_comp_icon_button_small_outlined_outline_width = 0x7f070223;

  public static int m3_comp_icon_button_small_wide_leading_space = 0x7f070224;

  public static int m3_comp_icon_button_small_wide_trailing_space = 0x7f070225;

  public static int m3_comp_icon_button_xlarge_default_leading_space = 0x7f070226;

  public static int m3_comp_icon_button_xlarge_default_trailing_space = 0x7f070227;

  public static int m3_comp_icon_button_xlarge_icon_size = 0x7f070228;

  public static int m3_comp_icon_button_xlarge_narrow_leading_space = 0x7f070229;

  public static int m3_comp_icon_button_xlarge_narrow_trailing_space = 0x7f07022a;

  public static int m3_comp_icon_button_xlarge_outlined_outline_width = 0x7f07022b;

  public static int m3_comp_icon_button_xlarge_wide_leading_space = 0x7f07022c;

  public static int m3_comp_icon_button_xlarge_wide_trailing_space = 0x7f07022d;

  public static int m3_comp_icon_button_xsmall_default_leading_space = 0x7f07022e;

  public static int m3_comp_icon_button_xsmall_default_trailing_space = 0x7f07022f;

  public static int m3_comp_icon_button_xsmall_icon_size = 0x7f070230;

  public static int m3_comp_icon_button_xsmall_narrow_leading_space = 0x7f070231;

  public static int m3_comp_icon_button_xsmall_narrow_trailing_space = 0x7f070232;

  public static int m3_comp_icon_button_xsmall_outlined_outline_width = 0x7f070233;

  public static int m3_comp_icon_button_xsmall_wide_leading_space = 0x7f070234;

  public static int m3_comp_icon_button_xsmall_wide_trailing_space = 0x7f070235;

  /**
   * The input chip keys are 0x7f070236 to 0x7f07023a. The avatar size and the leading icon size
   * are separate entries, 0x239 and 0x23a.
   */
  public static int m3_comp_input_chip_container_elevation = 0x7f070236;

  public static int m3_comp_input_chip_container_height = 0x7f070237;

  public static int m3_comp_input_chip_unselected_outline_width = 0x7f070238;

  public static int m3_comp_input_chip_with_avatar_avatar_size = 0x7f070239;

  public static int m3_comp_input_chip_with_leading_icon_leading_icon_size = 0x7f07023a;

  /**
   * The component loading indicator container keys (height 0x23b, width 0x23c) differ from
   * m3_loading_indicator_container_size at 0x7f070318.
   */
  public static int m3_comp_loading_indicator_container_height = 0x7f07023b;

  public static int m3_comp_loading_indicator_container_width = 0x7f07023c;

  public static int m3_comp_menu_container_elevation = 0x7f07023d;

  /**
   * The navigation bar component keys span 0x7f07023e to 0x7f070245. 0x245 − 0x23e = 7, so there
   * are eight fields.
   */
  public static int m3_comp_nav_bar_container_elevation = 0x7f07023e;

  public static int m3_comp_nav_bar_container_height = 0x7f07023f;

  public static int m3_comp_nav_bar_item_active_indicator_icon_label_space = 0x7f070240;

  public static int m3_comp_nav_bar_item_horizontal_active_indicator_height = 0x7f070241;

  public static int m3_comp_nav_bar_item_icon_size = 0x7f070242;

  public static int m3_comp_nav_bar_item_vertical_active_indicator_height = 0x7f070243;

  public static int m3_comp_nav_bar_item_vertical_active_indicator_width = 0x7f070244;

  public static int m3_comp_nav_bar_item_vertical_container_between_space = 0x7f070245;

  /**
   * The navigation rail component keys span 0x7f070246 to 0x7f07025d. 0x25d − 0x246 = 23, so there
   * are twenty-four fields: collapsed entries first, then the expanded width limits, then the item
   * entries.
   */
  public static int m3_comp_nav_rail_collapsed_container_elevation = 0x7f070246;

  public static int m3_comp_nav_rail_collapsed_container_width = 0x7f070247;

  public static int m3_comp_nav_rail_collapsed_item_vertical_space = 0x7f070248;

  public static int m3_comp_nav_rail_collapsed_narrow_container_width = 0x7f070249;

  public static int m3_comp_nav_rail_collapsed_top_space = 0x7f07024a;

  /**
   * The expanded width maximum (0x24b) is declared before the minimum (0x24c) because 'max' sorts
   * before 'min'. The order says nothing about which stored value is larger.
   */
  public static int m3_comp_nav_rail_expanded_container_width_maximum = 0x7f07024b;

  public static int m3_comp_nav_rail_expanded_container_width_minimum = 0x7f07024c;

  public static int m3_comp_nav_rail_item_active_focused_state_layer_opacity = 0x7f07024d;

  public static int m3_comp_nav_rail_item_active_hovered_state_layer_opacity = 0x7f07024e;

  public static int m3_comp_nav_rail_item_active_pressed_state_layer_opacity = 0x7f07024f;

  public static int m3_comp_nav_rail_item_container_height = 0x7f070250;

  public static int m3_comp_nav_rail_item_container_vertical_space = 0x7f070251;

  public static int m3_comp_nav_rail_item_header_space_minimum = 0x7f070252;

  public static int m3_comp_nav_rail_item_horizontal_active_indicator_height = 0x7f070253;

  public static int m3_comp_nav_rail_item_horizontal_full_width_leading_space = 0x7f070254;

  public static int m3_comp_nav_rail_item_horizontal_full_width_trailing_space = 0x7f070255;

  public static int m3_comp_nav_rail_item_horizontal_icon_label_space = 0x7f070256;

  public static int m3_comp_nav_rail_item_icon_size = 0x7f070257;

  public static int m3_comp_nav_rail_item_short_container_height = 0x7f070258;

  public static int m3_comp_nav_rail_item_vertical_active_indicator_height = 0x7f070259;

  public static int m3_comp_nav_rail_item_vertical_active_indicator_width = 0x7f07025a;

  public static int m3_comp_nav_rail_item_vertical_icon_label_space = 0x7f07025b;

  public static int m3_comp_nav_rail_item_vertical_leading_space = 0x7f07025c;

  public static int m3_comp_nav_rail_item_vertical_trailing_space = 0x7f07025d;

  /**
   * The navigation drawer component keys run from 0x7f07025e to 0x7f070264, seven fields. The
   * modal and standard container elevations, 0x262 and 0x264, are separated by the pressed opacity
   * at 0x263.
   */
  public static int m3_comp_navigation_drawer_container_width = 0x7f07025e;

  public static int m3_comp_navigation_drawer_focus_state_layer_opacity = 0x7f07025f;

  public static int m3_comp_navigation_drawer_hover_state_layer_opacity = 0x7f070260;

  public static int m3_comp_navigation_drawer_icon_size = 0x7f070261;

  public static int m3_comp_navigation_drawer_modal_container_elevation = 0x7f070262;

  public static int m3_comp_navigation_drawer_pressed_state_layer_opacity = 0x7f070263;

  public static int m3_comp_navigation_drawer_standard_container_elevation = 0x7f070264;

  public static int m3_comp_outlined_autocomplete_menu_container_elevation = 0x7f070265;

  /**
   * The outlined card keys are 0x7f070266 to 0x7f070269, four fields: container elevation,
   * disabled outline opacity, icon size and outline width.
   */
  public static int m3_comp_outlined_card_container_elevation = 0x7f070266;

  public static int m3_comp_outlined_card_disabled_outline_opacity = 0x7f070267;

  public static int m3_comp_outlined_card_icon_size = 0x7f070268;

  public static int m3_comp_outlined_card_outline_width = 0x7f070269;

  public static int m3_comp_outlined_text_field_disabled_input_text_opacity = 0x7f07026a;

  public static int m3_comp_outlined_text_field_disabled_label_text_opacity = 0x7f07026b;

  public static int m3_comp_outlined_text_field_disabled_supporting_text_opacity = 0x7f07026c;

  public static int m3_comp_outlined_text_field_focus_outline_width = 0x7f07026d;

  public static int m3_comp_outlined_text_field_outline_width = 0x7f07026e;

  /**
   * The primary navigation tab keys span 0x7f07026f to 0x7f070276, eight fields. Name order places
   * the active indicator height (0x271) among the active opacity keys.
   */
  public static int m3_comp_primary_navigation_tab_active_focus_state_layer_opacity =
      0x7f07026f;

  public static int m3_comp_primary_navigation_tab_active_hover_state_layer_opacity =
      0x7f070270;

  public static int m3_comp_primary_navigation_tab_active_indicator_height = 0x7f070271;

  public static int m3_comp_primary_navigation_tab_active_pressed_state_layer_opacity =
      0x7f070272;

  public static int m3_comp_primary_navigation_tab_inactive_focus_state_layer_opacity =
      0x7f070273;

  public static int m3_comp_primary_navigation_tab_inactive_hover_state_layer_opacity =
      0x7f070274;

  public static int m3_comp_primary_navigation_tab_inactive_pressed_state_layer_opacity =
      0x7f070275;

  public static int m3_comp_primary_navigation_tab_with_icon_icon_size = 0x7f070276;

  /**
   * The circular progress keys run from 0x7f070277 to 0x7f07027c, six fields. The linear keys take
   * 0x7f07027d to 0x7f070282, six more.
   */
  public static int m3_comp_progress_indicator_circular_active_indicator_wave_amplitude =
      0x7f070277;

  public static int m3_comp_progress_indicator_circular_active_indicator_wave_wavelength =
      0x7f070278;

  public static int m3_comp_progress_indicator_circular_size = 0x7f070279;

  public static int m3_comp_progress_indicator_circular_track_active_indicator_space =
      0x7f07027a;

  public static int m3_comp_progress_indicator_circular_track_thickness = 0x7f07027b;

  public static int m3_comp_progress_indicator_circular_with_wave_size = 0x7f07027c;

  public static int m3_comp_progress_indicator_linear_active_indicator_wave_amplitude =
      0x7f07027d;

  public static int m3_comp_progress_indicator_linear_active_indicator_wave_wavelength =
      0x7f07027e;

  /**
   * The longest name in the class still maps to one ordinary key, 0x7f07027f, between the linear
   * wave wavelength (0x27e) and the stop indicator size (0x280).
   */
  public static int m3_comp_progress_indicator_linear_indeterminate_active_indicator_wave_wavelength =
      0x7f07027f;

  public static int m3_comp_progress_indicator_linear_stop_indicator_size = 0x7f070280;

  public static int m3_comp_progress_indicator_linear_track_active_indicator_space =
      0x7f070281;

  public static int m3_comp_progress_indicator_linear_track_thickness = 0x7f070282;

  /**
   * The radio button keys span 0x7f070283 to 0x7f07028a, eight fields: two disabled icon
   * opacities, then three selected and three unselected state layers.
   */
  public static int m3_comp_radio_button_disabled_selected_icon_opacity = 0x7f070283;

  public static int m3_comp_radio_button_disabled_unselected_icon_opacity = 0x7f070284;

  public static int m3_comp_radio_button_selected_focus_state_layer_opacity = 0x7f070285;

  public static int m3_comp_radio_button_selected_hover_state_layer_opacity = 0x7f070286;

  public static int m3_comp_radio_button_selected_pressed_state_layer_opacity = 0x7f070287;

  public static int m3_comp_radio_button_unselected_focus_state_layer_opacity = 0x7f070288;

  public static int m3_comp_radio_button_unselected_hover_state_layer_opacity = 0x7f070289;

  public static int m3_comp_radio_button_unselected_pressed_state_layer_opacity = 0x7f07028a;

  public static int m3_comp_scrim_container_opacity = 0x7f07028b;

  /**
   * The search bar component keys are 0x7f07028c to 0x7f070290, and the search view component keys
   * follow at 0x291 to 0x293. m3_searchbar_height (0x7f070349) is a different key from
   * m3_comp_search_bar_container_height (0x7f07028e).
   */
  public static int m3_comp_search_bar_avatar_size = 0x7f07028c;

  public static int m3_comp_search_bar_container_elevation = 0x7f07028d;

  public static int m3_comp_search_bar_container_height = 0x7f07028e;

  public static int m3_comp_search_bar_hover_state_layer_opacity = 0x7f07028f;

  public static int m3_comp_search_bar_pressed_state_layer_opacity = 0x7f070290;

  public static int m3_comp_search_view_container_elevation = 0x7f070291;

  public static int m3_comp_search_view_docked_header_container_height = 0x7f070292;

  public static int m3_comp_search_view_full_screen_header_container_height = 0x7f070293;

  public static int m3_comp_secondary_navigation_tab_active_indicator_height = 0x7f070294;

  public static int m3_comp_secondary_navigation_tab_focus_state_layer_opacity = 0x7f070295;

  public static int m3_comp_secondary_navigation_tab_hover_state_layer_opacity = 0x7f070296;

  public static int m3_comp_secondary_navigation_tab_pressed_state_layer_opacity = 0x7f070297;

  /**
   * The docked bottom sheet keys are 0x298 to 0x29b and the side sheet keys are 0x29c to 0x29e.
   * Modal and standard elevations each get their own key in both groups.
   */
  public static int m3_comp_sheet_bottom_docked_drag_handle_height = 0x7f070298;

  public static int m3_comp_sheet_bottom_docked_drag_handle_width = 0x7f070299;

  public static int m3_comp_sheet_bottom_docked_modal_container_elevation = 0x7f07029a;

  public static int m3_comp_sheet_bottom_docked_standard_container_elevation = 0x7f07029b;

  public static int m3_comp_sheet_side_docked_container_width = 0x7f07029c;

  public static int m3_comp_sheet_side_docked_modal_container_elevation = 0x7f07029d;

  public static int m3_comp_sheet_side_docked_standard_container_elevation = 0x7f07029e;

  /**
   * The slider component keys span 0x7f07029f to 0x7f0702bb. 0x2bb − 0x29f = 28, so there are
   * twenty-nine fields. Each slider size (large, medium, small, xlarge, xsmall) has its own handle
   * height, track height and shape leading key.
   */
  public static int m3_comp_slider_active_handle_height = 0x7f07029f;

  public static int m3_comp_slider_active_handle_leading_space = 0x7f0702a0;

  public static int m3_comp_slider_active_handle_width = 0x7f0702a1;

  public static int m3_comp_slider_active_stop_indicator_container_opacity = 0x7f0702a2;

  public static int m3_comp_slider_disabled_active_track_opacity = 0x7f0702a3;

  public static int m3_comp_slider_disabled_handle_opacity = 0x7f0702a4;

  public static int m3_comp_slider_disabled_inactive_track_opacity = 0x7f0702a5;

  public static int m3_comp_slider_inactive_stop_indicator_container_opacity = 0x7f0702a6;

  public static int m3_comp_slider_inactive_track_height = 0x7f0702a7;

  public static int m3_comp_slider_large_active_handle_height = 0x7f0702a8;

  public static int m3_comp_slider_large_active_track_height = 0x7f0702a9;

  public static int m3_comp_slider_large_active_track_shape_leading = 0x7f0702aa;

  public static int m3_comp_slider_large_icon_size = 0x7f0702ab;

  public static int m3_comp_slider_medium_active_handle_height = 0x7f0702ac;

  public static int m3_comp_slider_medium_active_track_height = 0x7f0702ad;

  public static int m3_comp_slider_medium_active_track_shape_leading = 0x7f0702ae;

  public static int m3_comp_slider_medium_icon_size = 0x7f0702af;

  public static int m3_comp_slider_small_active_handle_height = 0x7f0702b0;

  public static int m3_comp_slider_small_active_track_height = 0x7f0702b1;

  public static int m3_comp_slider_small_active_track_shape_leading = 0x7f0702b2;

  public static int m3_comp_slider_stop_indicator_size = 0x7f0702b3;

  public static int m3_comp_slider_value_indicator_active_bottom_space = 0x7f0702b4;

  public static int m3_comp_slider_xlarge_active_handle_height = 0x7f0702b5;

  public static int m3_comp_slider_xlarge_active_track_height = 0x7f0702b6;

  public static int m3_comp_slider_xlarge_active_track_shape_leading = 0x7f0702b7;

  public static int m3_comp_slider_xlarge_icon_size = 0x7f0702b8;

  public static int m3_comp_slider_xsmall_active_handle_height = 0x7f0702b9;

  public static int m3_comp_slider_xsmall_active_track_height = 0x7f0702ba;

  public static int m3_comp_slider_xsmall_active_track_shape_leading = 0x7f0702bb;

  public static int m3_comp_snackbar_container_elevation = 0x7f0702bc;

  /**
   * The split button keys cover five sizes with five keys each, from 0x7f0702bd to 0x7f0702d5.
   * 0x2d5 − 0x2bd = 24, so there are twenty-five fields.
   */
  public static int m3_comp_split_button_large_leading_button_leading_space = 0x7f0702bd;

  public static int m3_comp_split_button_large_leading_button_trailing_space = 0x7f0702be;

  public static int m3_comp_split_button_large_trailing_button_icon_size = 0x7f0702bf;

  public static int m3_comp_split_button_large_trailing_button_leading_space = 0x7f0702c0;

  public static int m3_comp_split_button_large_trailing_button_trailing_space = 0x7f0702c1;

  public static int m3_comp_split_button_medium_leading_button_leading_space = 0x7f0702c2;

  public static int m3_comp_split_button_medium_leading_button_trailing_space = 0x7f0702c3;

  public static int m3_comp_split_button_medium_trailing_button_icon_size = 0x7f0702c4;

  public static int m3_comp_split_button_medium_trailing_button_leading_space = 0x7f0702c5;

  public static int m3_comp_split_button_medium_trailing_button_trailing_space = 0x7f0702c6;

  public static int m3_comp_split_button_small_leading_button_leading_space = 0x7f0702c7;

  public static int m3_comp_split_button_small_leading_button_trailing_space = 0x7f0702c8;

  public static int m3_comp_split_button_small_trailing_button_icon_size = 0x7f0702c9;

  public static int m3_comp_split_button_small_trailing_button_leading_space = 0x7f0702ca;

  public static int m3_comp_split_button_small_trailing_button_trailing_space = 0x7f0702cb;

  public static int m3_comp_split_button_xlarge_leading_button_leading_space = 0x7f0702cc;

  public static int m3_comp_split_button_xlarge_leading_button_trailing_space = 0x7f0702cd;

  public static int m3_comp_split_button_xlarge_trailing_button_icon_size = 0x7f0702ce;

  public static int m3_comp_split_button_xlarge_trailing_button_leading_space = 0x7f0702cf;

  public static int m3_comp_split_button_xlarge_trailing_button_trailing_space = 0x7f0702d0;

  public static int m3_comp_split_button_xsmall_leading_button_leading_space = 0x7f0702d1;

  public static int m3_comp_split_button_xsmall_leading_button_trailing_space = 0x7f0702d2;

  public static int m3_comp_split_button_xsmall_trailing_button_icon_size = 0x7f0702d3;

  public static int m3_comp_split_button_xsmall_trailing_button_leading_space = 0x7f0702d4;

  public static int m3_comp_split_button_xsmall_trailing_button_trailing_space = 0x7f0702d5;

  /**
   * The suggestion chip keys are 0x2d6 to 0x2da, five fields, matching the shape of the assist
   * chip keys at 0x1a6 to 0x1aa.
   */
  public static int m3_comp_suggestion_chip_container_height = 0x7f0702d6;

  public static int m3_comp_suggestion_chip_elevated_container_elevation = 0x7f0702d7;

  public static int m3_comp_suggestion_chip_flat_container_elevation = 0x7f0702d8;

  public static int m3_comp_suggestion_chip_flat_outline_width = 0x7f0702d9;

  public static int m3_comp_suggestion_chip_with_leading_icon_leading_icon_size = 0x7f0702da;

  /**
   * The switch component keys span 0x7f0702db to 0x7f0702e7, thirteen fields. The track height and
   * width (0x2e3, 0x2e4) sit between the selected and unselected state layer opacities.
   */
  public static int m3_comp_switch_disabled_selected_handle_opacity = 0x7f0702db;

  public static int m3_comp_switch_disabled_selected_icon_opacity = 0x7f0702dc;

  public static int m3_comp_switch_disabled_track_opacity = 0x7f0702dd;

  public static int m3_comp_switch_disabled_unselected_handle_opacity = 0x7f0702de;

  public static int m3_comp_switch_disabled_unselected_icon_opacity = 0x7f0702df;

  public static int m3_comp_switch_selected_focus_state_layer_opacity = 0x7f0702e0;

  public static int m3_comp_switch_selected_hover_state_layer_opacity = 0x7f0702e1;

  public static int m3_comp_switch_selected_pressed_state_layer_opacity = 0x7f0702e2;

  public static int m3_comp_switch_track_height = 0x7f0702e3;

  public static int m3_comp_switch_track_width = 0x7f0702e4;

  public static int m3_comp_switch_unselected_focus_state_layer_opacity = 0x7f0702e5;

  public static int m3_comp_switch_unselected_hover_state_layer_opacity = 0x7f0702e6;

  public static int m3_comp_switch_unselected_pressed_state_layer_opacity = 0x7f0702e7;

  /**
   * The time input focus outline width is 0x7f0702e8. It is followed by eight time picker keys,
   * from 0x2e9 to 0x2f0.
   */
  public static int m3_comp_time_input_time_input_field_focus_outline_width = 0x7f0702e8;

  public static int m3_comp_time_picker_container_elevation = 0x7f0702e9;

  public static int m3_comp_time_picker_period_selector_focus_state_layer_opacity = 0x7f0702ea;

  public static int m3_comp_time_picker_period_selector_hover_state_layer_opacity = 0x7f0702eb;

  public static int m3_comp_time_picker_period_selector_outline_width = 0x7f0702ec;

  public static int m3_comp_time_picker_period_selector_pressed_state_layer_opacity =
      0x7f0702ed;

  public static int m3_comp_time_picker_time_selector_focus_state_layer_opacity = 0x7f0702ee;

  public static int m3_comp_time_picker_time_selector_hover_state_layer_opacity = 0x7f0702ef;

  public static int m3_comp_time_picker_time_selector_pressed_state_layer_opacity =
      0x7f0702f0;

  /**
   * The toolbar component keys span 0x7f0702f1 to 0x7f0702fc, twelve fields: docked first, then
   * floating, then the standard and vibrant disabled opacities.
   */
  public static int m3_comp_toolbar_docked_container_height = 0x7f0702f1;

  public static int m3_comp_toolbar_docked_container_leading_space = 0x7f0702f2;

  public static int m3_comp_toolbar_docked_container_trailing_space = 0x7f0702f3;

  public static int m3_comp_toolbar_floating_container_elevation = 0x7f0702f4;

  public static int m3_comp_toolbar_floating_container_leading_space = 0x7f0702f5;

  public static int m3_comp_toolbar_floating_container_trailing_space = 0x7f0702f6;

  public static int m3_comp_toolbar_floating_horizontal_container_height = 0x7f0702f7;

  public static int m3_comp_toolbar_floating_vertical_container_width = 0x7f0702f8;

  public static int m3_comp_toolbar_standard_disabled_icon_opacity = 0x7f0702f9;

  public static int m3_comp_toolbar_standard_disabled_label_text_opacity = 0x7f0702fa;

  public static int m3_comp_toolbar_vibrant_disabled_icon_opacity = 0x7f0702fb;

  public static int m3_comp_toolbar_vibrant_disabled_label_text_opacity = 0x7f0702fc;

  /**
   * m3_datepicker_elevation (0x7f0702fd) is a different key from the m3_comp_date_picker_ keys,
   * which run from 0x1d6 to 0x1d8.
   */
  public static int m3_datepicker_elevation = 0x7f0702fd;

  public static int m3_divider_heavy_thickness = 0x7f0702fe;

  /** Extended Fab Bottom Padding. */
  public static int m3_extended_fab_bottom_padding = 0x7f0702ff;

  /** Extended Fab disabled elevation. */
  public static int m3_extended_fab_disabled_elevation = 0x7f070300;

  /** Extended Fab disabled translation Z. */
  public static int m3_extended_fab_disabled_translation_z = 0x7f070301;

  /** Extended Fab End Padding. */
  public static int m3_extended_fab_end_padding = 0x7f070302;

  /** Extended Fab Icon Padding. */
  public static int m3_extended_fab_icon_padding = 0x7f070303;

  /** Extended Fab Minimum Height. */
  public static int m3_extended_fab_min_height = 0x7f070304;

  /** Extended Fab Start Padding. */
  public static int m3_extended_fab_start_padding = 0x7f070305;

  /** Extended Fab Top Padding. */
  public static int m3_extended_fab_top_padding = 0x7f070306;

  /** Extended Fab translation Z base. */
  public static int m3_extended_fab_translation_z_base = 0x7f070307;

  /** Extended Fab focused translation Z. */
  public static int m3_extended_fab_translation_z_focused = 0x7f070308;

  /** Extended Fab hovered translation Z. */
  public static int m3_extended_fab_translation_z_hovered = 0x7f070309;

  /** Extended Fab pressed translation Z. */
  public static int m3_extended_fab_translation_z_pressed = 0x7f07030a;

  /**
   * The m3_fab_ group spans 0x7f07030b to 0x7f070312, eight fields. The twelve documented
   * m3_extended_fab_ keys above run from 0x2ff to 0x30a.
   */
  public static int m3_fab_border_width = 0x7f07030b;

  public static int m3_fab_corner_size = 0x7f07030c;

  public static int m3_fab_disabled_elevation = 0x7f07030d;

  public static int m3_fab_disabled_translation_z = 0x7f07030e;

  public static int m3_fab_translation_z_base = 0x7f07030f;

  public static int m3_fab_translation_z_focused = 0x7f070310;

  public static int m3_fab_translation_z_hovered = 0x7f070311;

  public static int m3_fab_translation_z_pressed = 0x7f070312;

  /**
   * The floating toolbar minimum height and width are 0x313 and 0x314. They are separate from the
   * component floating toolbar keys at 0x2f4 to 0x2f8.
   */
  public static int m3_floatingtoolbar_min_height = 0x7f070313;

  public static int m3_floatingtoolbar_min_width = 0x7f070314;

  /**
   * m3_large_fab_max_image_size (0x315) comes before m3_large_fab_size (0x316) because of name
   * order. The small FAB pair mirrors it at 0x35b and 0x35c.
   */
  public static int m3_large_fab_max_image_size = 0x7f070315;

  /** FAB Sizes */
  public static int m3_large_fab_size = 0x7f070316;

  public static int m3_large_text_vertical_offset_adjustment = 0x7f070317;

  /**
   * m3_loading_indicator_container_size and m3_loading_indicator_shape_size take 0x318 and 0x319.
   */
  public static int m3_loading_indicator_container_size = 0x7f070318;

  public static int m3_loading_indicator_shape_size = 0x7f070319;

  /** Default surface elevation. */
  public static int m3_menu_elevation = 0x7f07031a;

  /** Component: Text field. */
  public static int m3_multiline_hint_filled_text_extra_space = 0x7f07031b;

  /**
   * The navigation badge offset key is 0x7f07031c, separate from
   * m3_badge_with_text_vertical_offset (0x7f07015e).
   */
  public static int m3_nav_badge_with_text_vertical_offset = 0x7f07031c;

  /**
   * Component: Navigation Drawer
   *
   * <p>Horizontal margin for navigation content.
   */
  public static int m3_navigation_content_horizontal_margin = 0x7f07031d;

  public static int m3_navigation_divider_bottom_margin = 0x7f07031e;

  public static int m3_navigation_divider_top_margin = 0x7f07031f;

  /** Corner size of the Navigation Drawer Layout. */
  public static int m3_navigation_drawer_layout_corner_size = 0x7f070320;

  public static int m3_navigation_item_active_indicator_label_padding = 0x7f070321;

  /**
   * This default expanded indicator height key (0x322) is distinct from
   * m3_bottom_nav_item_expanded_active_indicator_height (0x163) and
   * m3_navigation_rail_expanded_active_indicator_height (0x32f).
   */
  public static int m3_navigation_item_expanded_active_indicator_height_default = 0x7f070322;

  /** Horizontal padding of the navigation menu. */
  public static int m3_navigation_item_horizontal_padding = 0x7f070323;

  /** Icon padding of the navigation menu. */
  public static int m3_navigation_item_icon_padding = 0x7f070324;

  /**
   * The four shape insets below take 0x326 to 0x329 in the order bottom, end, start, top, which is
   * alphabetical and not clockwise.
   */
  public static int m3_navigation_item_leading_trailing_space = 0x7f070325;

  /** Space between the navigation component and its bottom bound. */
  public static int m3_navigation_item_shape_inset_bottom = 0x7f070326;

  /** Space between the navigation component and its end bound. */
  public static int m3_navigation_item_shape_inset_end = 0x7f070327;

  /** Space between the navigation component and its start bound. */
  public static int m3_navigation_item_shape_inset_start = 0x7f070328;

  /** Space between the navigation component and its top bound. */
  public static int m3_navigation_item_shape_inset_top = 0x7f070329;

  public static int m3_navigation_item_vertical_padding = 0x7f07032a;

  public static int m3_navigation_menu_divider_horizontal_padding = 0x7f07032b;

  public static int m3_navigation_menu_headline_horizontal_padding = 0x7f07032c;

  /** Component: Navigation Rail */
  public static int m3_navigation_rail_default_width = 0x7f07032d;

  /**
   * The m3_navigation_rail_ group spans 0x7f07032d to 0x7f07033f. 0x33f − 0x32d = 18, so there are
   * nineteen fields.
   */
  public static int m3_navigation_rail_elevation = 0x7f07032e;

  public static int m3_navigation_rail_expanded_active_indicator_height = 0x7f07032f;

  public static int m3_navigation_rail_expanded_item_spacing = 0x7f070330;

  public static int m3_navigation_rail_expanded_leading_trailing_space = 0x7f070331;

  public static int m3_navigation_rail_icon_label_horizontal_padding = 0x7f070332;

  public static int m3_navigation_rail_icon_label_padding = 0x7f070333;

  public static int m3_navigation_rail_icon_size = 0x7f070334;

  public static int m3_navigation_rail_item_active_indicator_height = 0x7f070335;

  public static int m3_navigation_rail_item_active_indicator_margin_horizontal = 0x7f070336;

  public static int m3_navigation_rail_item_active_indicator_width = 0x7f070337;

  public static int m3_navigation_rail_item_min_height = 0x7f070338;

  /** Navigation rail item vertical padding. */
  public static int m3_navigation_rail_item_padding_bottom = 0x7f070339;

  /**
   * Each rail item padding has a with_large_font variant next to its base key: bottom is
   * 0x339/0x33a and top is 0x33b/0x33c. This class does not choose between them.
   */
  public static int m3_navigation_rail_item_padding_bottom_with_large_font = 0x7f07033a;

  public static int m3_navigation_rail_item_padding_top = 0x7f07033b;

  public static int m3_navigation_rail_item_padding_top_with_large_font = 0x7f07033c;

  public static int m3_navigation_rail_label_padding_horizontal = 0x7f07033d;

  public static int m3_navigation_rail_max_expanded_width = 0x7f07033e;

  public static int m3_navigation_rail_min_expanded_width = 0x7f07033f;

  /** Horizontal padding of the navigation subheader. */
  public static int m3_navigation_subheader_horizontal_padding = 0x7f070340;

  public static int m3_navigation_subheader_top_margin = 0x7f070341;

  public static int m3_navigation_subheader_vertical_padding = 0x7f070342;

  /**
   * The m3_ ripple alphas take five keys, 0x7f070343 to 0x7f070347. The mtrl_ high and low ripple
   * sets use 0x4c7 to 0x4ce.
   */
  public static int m3_ripple_default_alpha = 0x7f070343;

  public static int m3_ripple_focused_alpha = 0x7f070344;

  public static int m3_ripple_hovered_alpha = 0x7f070345;

  public static int m3_ripple_pressed_alpha = 0x7f070346;

  public static int m3_ripple_selectable_pressed_alpha = 0x7f070347;

  /**
   * Component: Search Bar.
   *
   * <p>Default Search Bar elevation.
   */
  public static int m3_searchbar_elevation = 0x7f070348;

  /** Default height of Search Bar. */
  public static int m3_searchbar_height = 0x7f070349;

  /** Horizontal margin of Search Bar. */
  public static int m3_searchbar_margin_horizontal = 0x7f07034a;

  /** Vertical margin of Search Bar. */
  public static int m3_searchbar_margin_vertical = 0x7f07034b;

  /** Stroke width of Search Bar's outline. */
  public static int m3_searchbar_outlined_stroke_width = 0x7f07034c;

  /** Start padding of Search Bar leading icon. */
  public static int m3_searchbar_padding_start = 0x7f07034d;

  /** Text margin start of Search Bar if navigation icon is missing. */
  public static int m3_searchbar_text_margin_start_no_navigation_icon = 0x7f07034e;

  /** Text size of Search Bar editable text. */
  public static int m3_searchbar_text_size = 0x7f07034f;

  /**
   * The search view keys are 0x350 to 0x352, and the divider size sorts before the elevation.
   */
  public static int m3_searchview_divider_size = 0x7f070350;

  /** Component: Search View */
  public static int m3_searchview_elevation = 0x7f070351;

  public static int m3_searchview_height = 0x7f070352;

  /** Component: Side Sheet */
  public static int m3_side_sheet_margin_detached = 0x7f070353;

  public static int m3_side_sheet_modal_elevation = 0x7f070354;

  public static int m3_side_sheet_standard_elevation = 0x7f070355;

  public static int m3_side_sheet_width = 0x7f070356;

  /**
   * The simple item hovered and selected alpha keys are 0x357 and 0x358.
   */
  public static int m3_simple_item_color_hovered_alpha = 0x7f070357;

  public static int m3_simple_item_color_selected_alpha = 0x7f070358;

  /** Slider thumb elevation. */
  public static int m3_slider_thumb_elevation = 0x7f070359;

  /** Slider track icon padding. */
  public static int m3_slider_track_icon_padding = 0x7f07035a;

  public static int m3_small_fab_max_image_size = 0x7f07035b;

  public static int m3_small_fab_size = 0x7f07035c;

  /** Component: Snack bar. */
  public static int m3_snackbar_action_text_color_alpha = 0x7f07035d;

  /**
   * m3_snackbar_margin (0x35e) and mtrl_snackbar_margin (0x500) are distinct keys.
   */
  public static int m3_snackbar_margin = 0x7f07035e;

  /**
   * Elevation levels 0 through 5 take six consecutive keys, 0x7f07035f to 0x7f070364, so level n
   * is 0x7f07035f + n; for example, level 3 is 0x7f070362. That arithmetic holds only because
   * these names sort in numeric order, and nothing in the class enforces it.
   */
  public static int m3_sys_elevation_level0 = 0x7f07035f;

  public static int m3_sys_elevation_level1 = 0x7f070360;

  public static int m3_sys_elevation_level2 = 0x7f070361;

  public static int m3_sys_elevation_level3 = 0x7f070362;

  public static int m3_sys_elevation_level4 = 0x7f070363;

  public static int m3_sys_elevation_level5 = 0x7f070364;

  /**
   * The easing control points come in fours (x1, x2, y1, y2) for each curve. Nine curves, from
   * emphasized_accelerate to standard_decelerate, fill 0x7f070365 to 0x7f070388. 0x388 − 0x365 =
   * 35, so there are thirty-six fields, four per curve.
   */
  public static int m3_sys_motion_easing_emphasized_accelerate_control_x1 = 0x7f070365;

  public static int m3_sys_motion_easing_emphasized_accelerate_control_x2 = 0x7f070366;

  public static int m3_sys_motion_easing_emphasized_accelerate_control_y1 = 0x7f070367;

  public static int m3_sys_motion_easing_emphasized_accelerate_control_y2 = 0x7f070368;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_x1 = 0x7f070369;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_x2 = 0x7f07036a;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_y1 = 0x7f07036b;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_y2 = 0x7f07036c;

  public static int m3_sys_motion_easing_legacy_accelerate_control_x1 = 0x7f07036d;

  public static int m3_sys_motion_easing_legacy_accelerate_control_x2 = 0x7f07036e;

  public static int m3_sys_motion_easing_legacy_accelerate_control_y1 = 0x7f07036f;

  public static int m3_sys_motion_easing_legacy_accelerate_control_y2 = 0x7f070370;

  /**
   * The plain legacy curve sorts between legacy_accelerate and legacy_decelerate because 'control'
   * falls between 'accelerate' and 'decelerate'; its x1 key is 0x371.
   */
  public static int m3_sys_motion_easing_legacy_control_x1 = 0x7f070371;

  public static int m3_sys_motion_easing_legacy_control_x2 = 0x7f070372;

  public static int m3_sys_motion_easing_legacy_control_y1 = 0x7f070373;

  public static int m3_sys_motion_easing_legacy_control_y2 = 0x7f070374;

  public static int m3_sys_motion_easing_legacy_decelerate_control_x1 = 0x7f070375;

  public static int m3_sys_motion_easing_legacy_decelerate_control_x2 = 0x7f070376;

  public static int m3_sys_motion_easing_legacy_decelerate_control_y1 = 0x7f070377;

  public static int m3_sys_motion_easing_legacy_decelerate_control_y2 = 0x7f070378;

  public static int m3_sys_motion_easing_linear_control_x1 = 0x7f070379;

  public static int m3_sys_motion_easing_linear_control_x2 = 0x7f07037a;

  public static int m3_sys_motion_easing_linear_control_y1 = 0x7f07037b;

  public static int m3_sys_motion_easing_linear_control_y2 = 0x7f07037c;

  public static int m3_sys_motion_easing_standard_accelerate_control_x1 = 0x7f07037d;

  public static int m3_sys_motion_easing_standard_accelerate_control_x2 = 0x7f07037e;

  public static int m3_sys_motion_easing_standard_accelerate_control_y1 = 0x7f07037f;

  public static int m3_sys_motion_easing_standard_accelerate_control_y2 = 0x7f070380;

  public static int m3_sys_motion_easing_standard_control_x1 = 0x7f070381;

  public static int m3_sys_motion_easing_standard_control_x2 = 0x7f070382;

  public static int m3_sys_motion_easing_standard_control_y1 = 0x7f070383;

  public static int m3_sys_motion_easing_standard_control_y2 = 0x7f070384;

  public static int m3_sys_motion_easing_standard_decelerate_control_x1 = 0x7f070385;

  public static int m3_sys_motion_easing_standard_decelerate_control_x2 = 0x7f070386;

  public static int m3_sys_motion_easing_standard_decelerate_control_y1 = 0x7f070387;

  public static int m3_sys_motion_easing_standard_decelerate_control_y2 = 0x7f070388;

  /**
   * The spring keys cover three speeds (default, fast, slow), two kinds (effects, spatial) and two
   * properties (damping, stiffness). 3 × 2 × 2 = 12 fields, from 0x7f070389 to 0x7f070394.
   */
  public static int m3_sys_motion_standard_spring_default_effects_damping = 0x7f070389;

  public static int m3_sys_motion_standard_spring_default_effects_stiffness = 0x7f07038a;

  public static int m3_sys_motion_standard_spring_default_spatial_damping = 0x7f07038b;

  public static int m3_sys_motion_standard_spring_default_spatial_stiffness = 0x7f07038c;

  public static int m3_sys_motion_standard_spring_fast_effects_damping = 0x7f07038d;

  public static int m3_sys_motion_standard_spring_fast_effects_stiffness = 0x7f07038e;

  public static int m3_sys_motion_standard_spring_fast_spatial_damping = 0x7f07038f;

  public static int m3_sys_motion_standard_spring_fast_spatial_stiffness = 0x7f070390;

  public static int m3_sys_motion_standard_spring_slow_effects_damping = 0x7f070391;

  public static int m3_sys_motion_standard_spring_slow_effects_stiffness = 0x7f070392;

  public static int m3_sys_motion_standard_spring_slow_spatial_damping = 0x7f070393;

  public static int m3_sys_motion_standard_spring_slow_spatial_stiffness = 0x7f070394;

  /**
   * The nine corner keys span 0x395 to 0x39d in name order, so none (0x39c) lands between medium
   * and small. The key values say nothing about how large each corner is.
   */
  public static int m3_sys_shape_corner_value_extra_extra_large = 0x7f070395;

  public static int m3_sys_shape_corner_value_extra_large = 0x7f070396;

  public static int m3_sys_shape_corner_value_extra_large_increased = 0x7f070397;

  public static int m3_sys_shape_corner_value_extra_small = 0x7f070398;

  public static int m3_sys_shape_corner_value_large = 0x7f070399;

  public static int m3_sys_shape_corner_value_large_increased = 0x7f07039a;

  public static int m3_sys_shape_corner_value_medium = 0x7f07039b;

  public static int m3_sys_shape_corner_value_none = 0x7f07039c;

  public static int m3_sys_shape_corner_value_small = 0x7f07039d;

  /**
   * The four system state layer opacity keys are dragged 0x39e, focus 0x39f, hover 0x3a0 and
   * pressed 0x3a1.
   */
  public static int m3_sys_state_dragged_state_layer_opacity = 0x7f07039e;

  public static int m3_sys_state_focus_state_layer_opacity = 0x7f07039f;

  public static int m3_sys_state_hover_state_layer_opacity = 0x7f0703a0;

  public static int m3_sys_state_pressed_state_layer_opacity = 0x7f0703a1;

  /**
   * The time picker display stroke width and window elevation are 0x3a2 and 0x3a3.
   */
  public static int m3_timepicker_display_stroke_width = 0x7f0703a2;

  public static int m3_timepicker_window_elevation = 0x7f0703a3;

  public static int m3_toolbar_text_size_title = 0x7f0703a4;

  /**
   * The material_ prefix starts here at 0x7f0703a5 and ends with
   * material_time_picker_minimum_screen_width at 0x7f0703ca. 0x3ca − 0x3a5 = 37, so there are
   * thirty-eight fields.
   */
  public static int material_bottom_sheet_max_width = 0x7f0703a5;

  /**
   * The clock fields take 0x3a6 to 0x3b3, fourteen keys, ending with material_clock_size.
   */
  public static int material_clock_display_height = 0x7f0703a6;

  public static int material_clock_display_padding = 0x7f0703a7;

  public static int material_clock_display_width = 0x7f0703a8;

  public static int material_clock_face_margin_bottom = 0x7f0703a9;

  public static int material_clock_face_margin_top = 0x7f0703aa;

  public static int material_clock_hand_center_dot_radius = 0x7f0703ab;

  public static int material_clock_hand_padding = 0x7f0703ac;

  public static int material_clock_hand_stroke_width = 0x7f0703ad;

  public static int material_clock_number_text_size = 0x7f0703ae;

  public static int material_clock_period_toggle_height = 0x7f0703af;

  public static int material_clock_period_toggle_horizontal_gap = 0x7f0703b0;

  public static int material_clock_period_toggle_vertical_gap = 0x7f0703b1;

  public static int material_clock_period_toggle_width = 0x7f0703b2;

  public static int material_clock_size = 0x7f0703b3;

  public static int material_cursor_inset = 0x7f0703b4;

  public static int material_cursor_width = 0x7f0703b5;

  public static int material_divider_thickness = 0x7f0703b6;

  /**
   * The four emphasis keys, 0x3b7 to 0x3ba, are disabled, disabled_background, high_type and
   * medium.
   */
  public static int material_emphasis_disabled = 0x7f0703b7;

  public static int material_emphasis_disabled_background = 0x7f0703b8;

  public static int material_emphasis_high_type = 0x7f0703b9;

  public static int material_emphasis_medium = 0x7f0703ba;

  /**
   * The font-scale paddings come in pairs: font_1_3 bottom 0x3bb and top 0x3bc, and font_2_0
   * bottom 0x3bd and top 0x3be. This class does not choose among them.
   */
  public static int material_filled_edittext_font_1_3_padding_bottom = 0x7f0703bb;

  public static int material_filled_edittext_font_1_3_padding_top = 0x7f0703bc;

  public static int material_filled_edittext_font_2_0_padding_bottom = 0x7f0703bd;

  public static int material_filled_edittext_font_2_0_padding_top = 0x7f0703be;

  public static int material_font_1_3_box_collapsed_padding_top = 0x7f0703bf;

  public static int material_font_2_0_box_collapsed_padding_top = 0x7f0703c0;

  public static int material_helper_text_default_padding_top = 0x7f0703c1;

  public static int material_helper_text_font_1_3_padding_horizontal = 0x7f0703c2;

  public static int material_helper_text_font_1_3_padding_top = 0x7f0703c3;

  public static int material_input_text_to_prefix_suffix_padding = 0x7f0703c4;

  /**
   * The text input width keys are default 0x3c5, max 0x3c6, min 0x3c7 and min_with_label 0x3c8.
   */
  public static int material_textinput_default_width = 0x7f0703c5;

  public static int material_textinput_max_width = 0x7f0703c6;

  public static int material_textinput_min_width = 0x7f0703c7;

  public static int material_textinput_min_width_with_label = 0x7f0703c8;

  public static int material_time_picker_minimum_screen_height = 0x7f0703c9;

  public static int material_time_picker_minimum_screen_width = 0x7f0703ca;

  /**
   * The mtrl_ prefix starts here at 0x7f070454 and continues to the last field, 0x7f070518.
   */
  public static int mtrl_alert_dialog_background_inset_bottom = 0x7f070454;

  public static int mtrl_alert_dialog_background_inset_end = 0x7f070455;

  public static int mtrl_alert_dialog_background_inset_start = 0x7f070456;

  public static int mtrl_alert_dialog_background_inset_top = 0x7f070457;

  public static int mtrl_alert_dialog_picker_background_inset = 0x7f070458;

  /**
   * The mtrl_ badge keys run from 0x459 to 0x460, eight fields, covering edge offsets, padding,
   * sizes and toolbar menu item offsets.
   */
  public static int mtrl_badge_horizontal_edge_offset = 0x7f070459;

  public static int mtrl_badge_long_text_horizontal_padding = 0x7f07045a;

  public static int mtrl_badge_size = 0x7f07045b;

  public static int mtrl_badge_text_horizontal_edge_offset = 0x7f07045c;

  public static int mtrl_badge_text_size = 0x7f07045d;

  public static int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 0x7f07045e;

  public static int mtrl_badge_toolbar_action_menu_item_vertical_offset = 0x7f07045f;

  public static int mtrl_badge_with_text_size = 0x7f070460;

  /** Component: bottom app bar. */
  public static int mtrl_bottomappbar_fabOffsetEndMode = 0x7f070461;

  /** Component: FAB. Margin for bottom app bar. */
  public static int mtrl_bottomappbar_fab_bottom_margin = 0x7f070462;

  /**
   * mtrl_bottomappbar_fabOffsetEndMode (0x461) comes before mtrl_bottomappbar_fab_bottom_margin
   * (0x462) because the ordering compares character codes: 'O' is 0x4F and '_' is 0x5F.
   */
  public static int mtrl_bottomappbar_fab_cradle_margin = 0x7f070463;

  public static int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f070464;

  public static int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f070465;

  public static int mtrl_bottomappbar_height = 0x7f070466;

  /** Component: buttons */
  public static int mtrl_btn_corner_radius = 0x7f070467;

  /**
   * The mtrl_btn_ keys span 0x467 to 0x47e. The elevation and translation keys (disabled_z,
   * focused_z, hovered_z, pressed_z, z) are spread among the paddings by name.
   */
  public static int mtrl_btn_dialog_btn_min_width = 0x7f070468;

  /** Disabled elevation of a {@link com.google.android.material.button.MaterialButton}. */
  public static int mtrl_btn_disabled_elevation = 0x7f070469;

  /** Disabled translation Z of a {@link com.google.android.material.button.MaterialButton}. */
  public static int mtrl_btn_disabled_z = 0x7f07046a;

  /** Base elevation of a {@link com.google.android.material.button.MaterialButton}. */
  public static int mtrl_btn_elevation = 0x7f07046b;

  /** Focused elevation of a {@link com.google.android.material.button.MaterialButton}. */
  public static int mtrl_btn_focused_z = 0x7f07046c;

  /** Hovered elevation of a {@link com.google.android.material.button.MaterialButton}. */
  public static int mtrl_btn_hovered_z = 0x7f07046d;

  public static int mtrl_btn_icon_btn_padding_left = 0x7f07046e;

  /** Icon padding of a {@link com.google.android.material.button.MaterialButton}. */
  public static int mtrl_btn_icon_padding = 0x7f07046f;

  public static int mtrl_btn_inset = 0x7f070470;

  /**
   * mtrl_btn_letter_spacing (0x471) is an int key like the size fields, and the class records no
   * unit for it.
   */
  public static int mtrl_btn_letter_spacing = 0x7f070471;

  public static int mtrl_btn_max_width = 0x7f070472;

  public static int mtrl_btn_padding_bottom = 0x7f070473;

  public static int mtrl_btn_padding_left = 0x7f070474;

  public static int mtrl_btn_padding_right = 0x7f070475;

  public static int mtrl_btn_padding_top = 0x7f070476;

  /** Pressed elevation of a {@link com.google.android.material.button.MaterialButton}. */
  public static int mtrl_btn_pressed_z = 0x7f070477;

  public static int mtrl_btn_snackbar_margin_horizontal = 0x7f070478;

  /** border width used for outlined buttons. */
  public static int mtrl_btn_stroke_size = 0x7f070479;

  /** Icon padding of a text {@link com.google.android.material.button.MaterialButton}. */
  public static int mtrl_btn_text_btn_icon_padding = 0x7f07047a;

  public static int mtrl_btn_text_btn_padding_left = 0x7f07047b;

  public static int mtrl_btn_text_btn_padding_right = 0x7f07047c;

  /**
   * mtrl_btn_text_size (0x47d) sorts after the text_btn paddings because 's' follows 'b', which
   * leaves mtrl_btn_z at 0x47e as the last button key.
   */
  public static int mtrl_btn_text_size = 0x7f07047d;

  /** Elevation of a {@link com.google.android.material.button.MaterialButton}. */
  public static int mtrl_btn_z = 0x7f07047e;

  /** Component: calendar. */
  public static int mtrl_calendar_action_confirm_button_min_width = 0x7f07047f;

  /**
   * The calendar keys run from 0x7f07047f to 0x7f0704a7. 0x4a7 − 0x47f = 40, so there are
   * forty-one fields. The day, header, month, navigation, selection, title and year keys are
   * grouped by name only.
   */
  public static int mtrl_calendar_action_height = 0x7f070480;

  public static int mtrl_calendar_action_padding = 0x7f070481;

  public static int mtrl_calendar_bottom_padding = 0x7f070482;

  public static int mtrl_calendar_content_padding = 0x7f070483;

  public static int mtrl_calendar_day_corner = 0x7f070484;

  public static int mtrl_calendar_day_height = 0x7f070485;

  public static int mtrl_calendar_day_horizontal_padding = 0x7f070486;

  public static int mtrl_calendar_day_today_stroke = 0x7f070487;

  public static int mtrl_calendar_day_vertical_padding = 0x7f070488;

  /**
   * The day height (0x485) and day width (0x489) are four apart because the horizontal padding,
   * today stroke and vertical padding keys sort between them.
   */
  public static int mtrl_calendar_day_width = 0x7f070489;

  public static int mtrl_calendar_days_of_week_height = 0x7f07048a;

  public static int mtrl_calendar_dialog_background_inset = 0x7f07048b;

  public static int mtrl_calendar_header_content_padding = 0x7f07048c;

  public static int mtrl_calendar_header_content_padding_fullscreen = 0x7f07048d;

  public static int mtrl_calendar_header_divider_thickness = 0x7f07048e;

  public static int mtrl_calendar_header_height = 0x7f07048f;

  public static int mtrl_calendar_header_height_fullscreen = 0x7f070490;

  public static int mtrl_calendar_header_selection_line_height = 0x7f070491;

  public static int mtrl_calendar_header_text_padding = 0x7f070492;

  public static int mtrl_calendar_header_toggle_margin_bottom = 0x7f070493;

  public static int mtrl_calendar_header_toggle_margin_top = 0x7f070494;

  public static int mtrl_calendar_landscape_header_width = 0x7f070495;

  public static int mtrl_calendar_maximum_default_fullscreen_minor_axis = 0x7f070496;

  public static int mtrl_calendar_month_horizontal_padding = 0x7f070497;

  public static int mtrl_calendar_month_vertical_padding = 0x7f070498;

  public static int mtrl_calendar_navigation_bottom_padding = 0x7f070499;

  public static int mtrl_calendar_navigation_height = 0x7f07049a;

  public static int mtrl_calendar_navigation_top_padding = 0x7f07049b;

  public static int mtrl_calendar_selection_baseline_to_top_fullscreen = 0x7f07049c;

  public static int mtrl_calendar_selection_text_baseline_to_bottom = 0x7f07049d;

  public static int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 0x7f07049e;

  public static int mtrl_calendar_selection_text_baseline_to_top = 0x7f07049f;

  public static int mtrl_calendar_text_input_padding_top = 0x7f0704a0;

  public static int mtrl_calendar_title_baseline_to_top = 0x7f0704a1;

  public static int mtrl_calendar_title_baseline_to_top_fullscreen = 0x7f0704a2;

  public static int mtrl_calendar_year_corner = 0x7f0704a3;

  public static int mtrl_calendar_year_height = 0x7f0704a4;

  public static int mtrl_calendar_year_horizontal_padding = 0x7f0704a5;

  public static int mtrl_calendar_year_vertical_padding = 0x7f0704a6;

  public static int mtrl_calendar_year_width = 0x7f0704a7;

  /** Margin of the icon shown when the MaterialCardView is checked. */
  public static int mtrl_card_checked_icon_margin = 0x7f0704a8;

  /**
   * The card keys with the mtrl_ prefix run from 0x4a8 to 0x4ad, six fields.
   */
  public static int mtrl_card_checked_icon_size = 0x7f0704a9;

  /** Default corner radius of the MaterialCardView component. */
  public static int mtrl_card_corner_radius = 0x7f0704aa;

  /** Component: card. Elevation of a card when it is being dragged. */
  public static int mtrl_card_dragged_z = 0x7f0704ab;

  /** Component: card. MaterialCardView's default elevation. */
  public static int mtrl_card_elevation = 0x7f0704ac;

  /** Component: card. Default spacing between cards. */
  public static int mtrl_card_spacing = 0x7f0704ad;

  /**
   * The translation distance of a {@link com.google.android.material.chip.Chip} when it is pressed
   * down.
   */
  public static int mtrl_chip_pressed_translation_z = 0x7f0704ae;

  /** Default text size of a chip. */
  public static int mtrl_chip_text_size = 0x7f0704af;

  /** Component: dropdown. */
  public static int mtrl_exposed_dropdown_menu_popup_elevation = 0x7f0704b0;

  /**
   * The dropdown popup keys are 0x4b0 to 0x4b2: elevation, vertical offset and vertical padding.
   */
  public static int mtrl_exposed_dropdown_menu_popup_vertical_offset = 0x7f0704b1;

  public static int mtrl_exposed_dropdown_menu_popup_vertical_padding = 0x7f0704b2;

  /**
   * The mtrl_extended_fab_ keys span 0x4b3 to 0x4c2, sixteen fields. Padding variants with and
   * without an icon are separate keys, such as end_padding at 0x4b7 and end_padding_icon at 0x4b8.
   */
  public static int mtrl_extended_fab_bottom_padding = 0x7f0704b3;

  /** Extended FAB default elevation when disabled. */
  public static int mtrl_extended_fab_disabled_elevation = 0x7f0704b4;

  /** Extended FAB default translationZ when disabled. */
  public static int mtrl_extended_fab_disabled_translation_z = 0x7f0704b5;

  public static int mtrl_extended_fab_elevation = 0x7f0704b6;

  public static int mtrl_extended_fab_end_padding = 0x7f0704b7;

  public static int mtrl_extended_fab_end_padding_icon = 0x7f0704b8;

  public static int mtrl_extended_fab_icon_size = 0x7f0704b9;

  public static int mtrl_extended_fab_icon_text_spacing = 0x7f0704ba;

  public static int mtrl_extended_fab_min_height = 0x7f0704bb;

  public static int mtrl_extended_fab_min_width = 0x7f0704bc;

  public static int mtrl_extended_fab_start_padding = 0x7f0704bd;

  public static int mtrl_extended_fab_start_padding_icon = 0x7f0704be;

  public static int mtrl_extended_fab_top_padding = 0x7f0704bf;

  /** FAB default translationZ between rest and hovered/focused states. */
  public static int mtrl_extended_fab_translation_z_base = 0x7f0704c0;

  /** FAB default translationZ when hovered and focused. */
  public static int mtrl_extended_fab_translation_z_hovered_focused = 0x7f0704c1;

  /** FAB default translationZ when pressed. */
  public static int mtrl_extended_fab_translation_z_pressed = 0x7f0704c2;

  /**
   * The mtrl_fab_ keys are 0x4c3 to 0x4c6. Hovered and focused share one translation key rather
   * than having one per state.
   */
  public static int mtrl_fab_elevation = 0x7f0704c3;

  /**
   * mtrl_fab_min_touch_target (0x4c4) and mtrl_min_touch_target_size (0x4cf) are different keys.
   */
  public static int mtrl_fab_min_touch_target = 0x7f0704c4;

  /** FAB default translationZ when hovered and focused. */
  public static int mtrl_fab_translation_z_hovered_focused = 0x7f0704c5;

  /** FAB default translationZ when pressed. */
  public static int mtrl_fab_translation_z_pressed = 0x7f0704c6;

  /**
   * The high and low ripple sets each have default, focused, hovered and pressed keys: high is
   * 0x4c7 to 0x4ca and low is 0x4cb to 0x4ce. A state sits at the same offset within each set; for
   * example, focused is the set's start + 1.
   */
  public static int mtrl_high_ripple_default_alpha = 0x7f0704c7;

  public static int mtrl_high_ripple_focused_alpha = 0x7f0704c8;

  public static int mtrl_high_ripple_hovered_alpha = 0x7f0704c9;

  public static int mtrl_high_ripple_pressed_alpha = 0x7f0704ca;

  public static int mtrl_low_ripple_default_alpha = 0x7f0704cb;

  public static int mtrl_low_ripple_focused_alpha = 0x7f0704cc;

  public static int mtrl_low_ripple_hovered_alpha = 0x7f0704cd;

  public static int mtrl_low_ripple_pressed_alpha = 0x7f0704ce;

  /**
   * Component: touch target. The minimum size (width and height) for any touch target component.
   */
  public static int mtrl_min_touch_target_size = 0x7f0704cf;

  /**
   * The navigation bar item icon size and margin keys are 0x4d0 and 0x4d1.
   */
  public static int mtrl_navigation_bar_item_default_icon_size = 0x7f0704d0;

  public static int mtrl_navigation_bar_item_default_margin = 0x7f0704d1;

  /**
   * Component: Navigation view.
   *
   * <p>Navigation view elevation.
   */
  public static int mtrl_navigation_elevation = 0x7f0704d2;

  /**
   * The mtrl_navigation_ item keys take 0x4d3 to 0x4d7, after the navigation elevation at 0x4d2.
   */
  public static int mtrl_navigation_item_horizontal_padding = 0x7f0704d3;

  public static int mtrl_navigation_item_icon_padding = 0x7f0704d4;

  public static int mtrl_navigation_item_icon_size = 0x7f0704d5;

  public static int mtrl_navigation_item_shape_horizontal_margin = 0x7f0704d6;

  public static int mtrl_navigation_item_shape_vertical_margin = 0x7f0704d7;

  /* Component: NavigationRailView */
  public static int mtrl_navigation_rail_active_text_size = 0x7f0704d8;

  /** Default width of the navigation rail in a compact form factor. */
  public static int mtrl_navigation_rail_compact_width = 0x7f0704d9;

  /** Default width of the navigation rail. */
  public static int mtrl_navigation_rail_default_width = 0x7f0704da;

  /**
   * The navigation rail keys with this prefix span 0x4d8 to 0x4e0, nine fields. The default width
   * here (0x4da) is not the m3_ rail default width (0x32d).
   */
  public static int mtrl_navigation_rail_elevation = 0x7f0704db;

  public static int mtrl_navigation_rail_icon_margin = 0x7f0704dc;

  public static int mtrl_navigation_rail_icon_size = 0x7f0704dd;

  public static int mtrl_navigation_rail_margin = 0x7f0704de;

  public static int mtrl_navigation_rail_text_bottom_margin = 0x7f0704df;

  public static int mtrl_navigation_rail_text_size = 0x7f0704e0;

  /**
   * Component: progress indicator.
   *
   * <p>Circular: drawing inset.
   */
  public static int mtrl_progress_circular_inset = 0x7f0704e1;

  /**
   * The circular progress insets and sizes each have a base key plus extra_small, medium and small
   * variants. The insets are 0x4e1 to 0x4e4 and the sizes are 0x4e6 to 0x4e9, with the radius at
   * 0x4e5 between them.
   */
  public static int mtrl_progress_circular_inset_extra_small = 0x7f0704e2;

  public static int mtrl_progress_circular_inset_medium = 0x7f0704e3;

  public static int mtrl_progress_circular_inset_small = 0x7f0704e4;

  public static int mtrl_progress_circular_radius = 0x7f0704e5;

  public static int mtrl_progress_circular_size = 0x7f0704e6;

  public static int mtrl_progress_circular_size_extra_small = 0x7f0704e7;

  public static int mtrl_progress_circular_size_medium = 0x7f0704e8;

  public static int mtrl_progress_circular_size_small = 0x7f0704e9;

  /**
   * The track thickness variants take 0x4ea to 0x4ec. The base mtrl_progress_track_thickness is
   * 0x4ee, after the rounded corner radius at 0x4ed.
   */
  public static int mtrl_progress_circular_track_thickness_extra_small = 0x7f0704ea;

  public static int mtrl_progress_circular_track_thickness_medium = 0x7f0704eb;

  public static int mtrl_progress_circular_track_thickness_small = 0x7f0704ec;

  public static int mtrl_progress_indicator_full_rounded_corner_radius = 0x7f0704ed;

  public static int mtrl_progress_track_thickness = 0x7f0704ee;

  /** Corner size of large components. */
  public static int mtrl_shape_corner_size_large_component = 0x7f0704ef;

  /**
   * The component corner sizes sort large 0x4ef, medium 0x4f0, small 0x4f1.
   */
  public static int mtrl_shape_corner_size_medium_component = 0x7f0704f0;

  public static int mtrl_shape_corner_size_small_component = 0x7f0704f1;

  /** Halo radius of slider. */
  public static int mtrl_slider_halo_radius = 0x7f0704f2;

  /** Padding between tooltip border and foreground text. */
  public static int mtrl_slider_label_padding = 0x7f0704f3;

  /**
   * The slider keys with this prefix span 0x4f2 to 0x4fc, eleven fields. The thumb elevation here
   * (0x4f6) differs from m3_slider_thumb_elevation (0x359).
   */
  public static int mtrl_slider_label_radius = 0x7f0704f4;

  public static int mtrl_slider_label_square_side = 0x7f0704f5;

  /**
   * Elevation of slider thumb.
   */
  public static int mtrl_slider_thumb_elevation = 0x7f0704f6;

  /** Radius of slider thumb. */
  public static int mtrl_slider_thumb_radius = 0x7f0704f7;

  /** Minimum distance between tick marks before they are hidden. */
  public static int mtrl_slider_tick_min_spacing = 0x7f0704f8;

  /** Radius of slider tick bubbles. */
  public static int mtrl_slider_tick_radius = 0x7f0704f9;

  public static int mtrl_slider_track_height = 0x7f0704fa;

  /** Side padding of the slider track. */
  public static int mtrl_slider_track_side_padding = 0x7f0704fb;

  public static int mtrl_slider_widget_height = 0x7f0704fc;

  /**
   * The mtrl_snackbar_ keys span 0x4fd to 0x502, six fields.
   */
  public static int mtrl_snackbar_action_text_color_alpha = 0x7f0704fd;

  public static int mtrl_snackbar_background_corner_radius = 0x7f0704fe;

  public static int mtrl_snackbar_background_overlay_color_alpha = 0x7f0704ff;

  public static int mtrl_snackbar_margin = 0x7f070500;

  public static int mtrl_snackbar_message_margin_horizontal = 0x7f070501;

  public static int mtrl_snackbar_padding_horizontal = 0x7f070502;

  /**
   * The mtrl_switch_ keys span 0x503 to 0x508, six fields, separate from the m3_comp_switch_ track
   * keys at 0x2e3 and 0x2e4.
   */
  public static int mtrl_switch_text_padding = 0x7f070503;

  public static int mtrl_switch_thumb_elevation = 0x7f070504;

  public static int mtrl_switch_thumb_icon_size = 0x7f070505;

  public static int mtrl_switch_thumb_size = 0x7f070506;

  public static int mtrl_switch_track_height = 0x7f070507;

  public static int mtrl_switch_track_width = 0x7f070508;

  /**
   * The text input keys span 0x509 to 0x511, nine fields. The two corner radius variants come
   * first because 'box_c' sorts before 'box_l'.
   */
  public static int mtrl_textinput_box_corner_radius_medium = 0x7f070509;

  public static int mtrl_textinput_box_corner_radius_small = 0x7f07050a;

  /** Component: text fields */
  public static int mtrl_textinput_box_label_cutout_padding = 0x7f07050b;

  /**
   * The default and focused stroke widths are 0x50c and 0x50d.
   */
  public static int mtrl_textinput_box_stroke_width_default = 0x7f07050c;

  public static int mtrl_textinput_box_stroke_width_focused = 0x7f07050d;

  public static int mtrl_textinput_counter_margin_start = 0x7f07050e;

  public static int mtrl_textinput_end_icon_margin_start = 0x7f07050f;

  public static int mtrl_textinput_outline_box_expanded_padding = 0x7f070510;

  public static int mtrl_textinput_start_icon_margin_end = 0x7f070511;

  /**
   * mtrl_toolbar_default_height (0x512) sits between the text input keys and the tooltip keys at
   * 0x513 to 0x517. The tooltip keys' camelCase suffixes sort arrowSize, cornerSize, minHeight,
   * minWidth, padding.
   */
  public static int mtrl_toolbar_default_height = 0x7f070512;

  /** Distance from the tip of the tooltip's arrow to the anchor. */
  public static int mtrl_tooltip_arrowSize = 0x7f070513;

  /**
   * Component: tooltip.
   *
   * <p>Default corner size for tooltips.
   */
  public static int mtrl_tooltip_cornerSize = 0x7f070514;

  /** Min height for a tooltip. */
  public static int mtrl_tooltip_minHeight = 0x7f070515;

  /** Min width for a tooltip. */
  public static int mtrl_tooltip_minWidth = 0x7f070516;

  /** Padding to use within the tooltip component around the tooltip's text layout. */
  public static int mtrl_tooltip_padding = 0x7f070517;

  /**
   * The last field, 0x7f070518, is 2131166488 in decimal. The span from the first field,
   * 0x7f070054, is 0x518 − 0x54 = 0x4c4 = 1220. Every value stays positive because 0x7f070518 is
   * below Integer.MAX_VALUE, 0x7fffffff.
   */
  public static int mtrl_transition_shared_axis_slide_distance = 0x7f070518;

  /**
   * This private constructor is the class's only constructor, so no instance can be made outside
   * the class, and nothing inside the class creates one. The fields are reached through the class
   * name alone.
   */
  private R$dimen() {}
}
