/*
 * Holds a flat table of named int constants, one per color name, that other code reads by field
 * name to use as integer handles. The 418 fields take consecutive values from 2131099648 to
 * 2131100065, one apart, in declaration order, so a field's value is the first value plus its
 * position in the list. Most fields get their value in their declaration, which makes them
 * compile-time constants copied into the code that uses them. The other 18 are blank finals filled
 * by the static initializer at the end, which runs once when the class is first initialized and
 * before any of them can be read. There are no methods and nothing can change, so the only
 * ordering involved is Java's own class initialization.
 */
package app.res;

/**
 * The class is final and holds only static fields, so an instance would carry no state. No
 * constructor is declared, so Java supplies a public no-argument one; the constants are meant to
 * be read through the class name.
 */
public final class ColorRes {
    /**
     * Start of the run. Each later declaration is one higher, so BoxSetBackground on the next line
     * is 2131099648 + 1 = 2131099649. Inserting a field anywhere in the middle means renumbering
     * every later literal and every static-block assignment by hand, or two names end up sharing
     * one value.
     */
    public static final int BG = 2131099648;
    public static final int BoxSetBackground = 2131099649;
    public static final int BoxSetDescriptionText = 2131099650;
    public static final int BoxSetItemAvailableText = 2131099651;
    public static final int BoxSetItemBackground = 2131099652;
    public static final int BoxSetItemDurationText = 2131099653;
    public static final int BoxSetItemSubtitleText = 2131099654;
    public static final int BoxSetItemTitleText = 2131099655;
    public static final int BoxSetProgressBackground = 2131099656;
    public static final int BoxSetTitleText = 2131099657;
    public static final int CarBG = 2131099658;
    public static final int CarButtons = 2131099659;
    public static final int CarHeaderBG = 2131099660;
    public static final int CarWhite = 2131099661;
    public static final int Controls1 = 2131099662;
    public static final int Controls2 = 2131099663;
    public static final int ControlsBG = 2131099664;
    public static final int LinkColor = 2131099665;
    public static final int LoginText = 2131099666;
    public static final int MenuBG = 2131099667;
    public static final int MenuDivider = 2131099668;
    public static final int MenuModeBG = 2131099669;
    public static final int MenuText = 2131099670;
    /**
     * The Night-prefixed names sit together because names are kept in character-code order, so
     * they hold the unbroken range 2131099671 to 2131099677, seven values for seven fields.
     */
    public static final int NightBG = 2131099671;
    public static final int NightControls1 = 2131099672;
    public static final int NightControls2 = 2131099673;
    public static final int NightControlsBG = 2131099674;
    public static final int NightFG = 2131099675;
    public static final int NightHeaderBG = 2131099676;
    public static final int NightWhite = 2131099677;
    /**
     * The four Share-prefixed fields occupy 2131099678 through 2131099681 and sit right before
     * White, since 'S' (83) sorts before 'W' (87).
     */
    public static final int ShareFacebook = 2131099678;
    public static final int ShareMessenger = 2131099679;
    public static final int ShareTwitter = 2131099680;
    public static final int ShareWhatsapp = 2131099681;
    /**
     * Java names are case-sensitive, so this White (2131099682) and the lowercase white declared
     * near the end (2131100061) are separate fields with different values. Picking the wrong one
     * compiles without complaint but yields a different handle.
     */
    public static final int White = 2131099682;
    /**
     * This is the first lowercase name, and it follows every capitalized one because in
     * character-code order 'Z' (90) comes before 'a' (97). It is the 36th field, so its value is
     * 2131099648 + 35 = 2131099683.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099683;
    public static final int abc_background_cache_hint_selector_material_light = 2131099684;
    public static final int abc_btn_colored_borderless_text_material = 2131099685;
    public static final int abc_btn_colored_text_material = 2131099686;
    public static final int abc_color_highlight_material = 2131099687;
    public static final int abc_decor_view_status_guard = 2131099688;
    public static final int abc_decor_view_status_guard_light = 2131099689;
    public static final int abc_hint_foreground_material_dark = 2131099690;
    public static final int abc_hint_foreground_material_light = 2131099691;
    public static final int abc_primary_text_disable_only_material_dark = 2131099692;
    public static final int abc_primary_text_disable_only_material_light = 2131099693;
    public static final int abc_primary_text_material_dark = 2131099694;
    public static final int abc_primary_text_material_light = 2131099695;
    public static final int abc_search_url_text = 2131099696;
    public static final int abc_search_url_text_normal = 2131099697;
    public static final int abc_search_url_text_pressed = 2131099698;
    public static final int abc_search_url_text_selected = 2131099699;
    public static final int abc_secondary_text_material_dark = 2131099700;
    public static final int abc_secondary_text_material_light = 2131099701;
    public static final int abc_tint_btn_checkable = 2131099702;
    public static final int abc_tint_default = 2131099703;
    public static final int abc_tint_edittext = 2131099704;
    public static final int abc_tint_seek_thumb = 2131099705;
    public static final int abc_tint_spinner = 2131099706;
    public static final int abc_tint_switch_track = 2131099707;
    public static final int abs_alarm_button_idle = 2131099708;
    public static final int abs_alarm_button_selected = 2131099709;
    public static final int abs_alarm_button_text_idle = 2131099710;
    public static final int abs_alarm_button_text_selected = 2131099711;
    public static final int abs_alarm_no_alarm_background = 2131099712;
    public static final int abs_alarm_no_alarm_text = 2131099713;
    public static final int abs_background_grey = 2131099714;
    public static final int abs_button_grey = 2131099715;
    public static final int abs_button_grey_selected = 2131099716;
    public static final int abs_controls_grey = 2131099717;
    public static final int abs_menu_divider = 2131099718;
    public static final int abs_menu_grey = 2131099719;
    public static final int abs_nighttime_controls_background_grey = 2131099720;
    public static final int abs_password_error_background = 2131099721;
    public static final int abs_purple = 2131099722;
    public static final int abs_semi_transparent = 2131099723;
    public static final int abs_semi_transparent_button_idle = 2131099724;
    public static final int abs_semi_transparent_button_selected = 2131099725;
    public static final int abs_text_grey = 2131099726;
    public static final int accent = 2131099727;
    public static final int accent_material_dark = 2131099728;
    public static final int accent_material_light = 2131099729;
    public static final int androidx_core_ripple_material_light = 2131099730;
    public static final int androidx_core_secondary_text_default_material_light = 2131099731;
    public static final int audibles_cta_grey_border = 2131099732;
    public static final int audibles_cta_grey_text = 2131099733;
    public static final int audibles_gradient_end = 2131099734;
    public static final int audibles_gradient_start = 2131099735;
    /**
     * This field is declared blank and gets its value in the static block below. The value
     * assigned there, 2131099736, falls exactly between audibles_gradient_start (2131099735) and
     * background_floating_material_dark (2131099737), so the run stays unbroken. Because it is not
     * a constant variable, a reader loads it at run time, and it cannot appear as a switch case
     * label or annotation value.
     */
    public static final int background;
    public static final int background_floating_material_dark = 2131099737;
    public static final int background_floating_material_light = 2131099738;
    public static final int background_material_dark = 2131099739;
    public static final int background_material_light = 2131099740;
    /**
     * This is another blank final. The static block assigns it 2131099741, one above
     * bright_foreground_disabled_material_light's predecessor background_material_light
     * (2131099740) and one below bright_foreground_disabled_material_dark (2131099742).
     */
    public static final int black;
    public static final int bright_foreground_disabled_material_dark = 2131099742;
    public static final int bright_foreground_disabled_material_light = 2131099743;
    public static final int bright_foreground_inverse_material_dark = 2131099744;
    public static final int bright_foreground_inverse_material_light = 2131099745;
    public static final int bright_foreground_material_dark = 2131099746;
    public static final int bright_foreground_material_light = 2131099747;
    public static final int browser_actions_bg_grey = 2131099748;
    public static final int browser_actions_divider_color = 2131099749;
    public static final int browser_actions_text_color = 2131099750;
    public static final int browser_actions_title_color = 2131099751;
    public static final int button_material_dark = 2131099752;
    public static final int button_material_light = 2131099753;
    public static final int cardview_dark_background = 2131099754;
    public static final int cardview_light_background = 2131099755;
    public static final int cardview_shadow_end_color = 2131099756;
    public static final int cardview_shadow_start_color = 2131099757;
    public static final int cast_expanded_controller_ad_break_marker_color = 2131099758;
    public static final int cast_expanded_controller_ad_container_white_stripe_color = 2131099759;
    public static final int cast_expanded_controller_ad_in_progress_text_color = 2131099760;
    public static final int cast_expanded_controller_ad_label_background_color = 2131099761;
    public static final int cast_expanded_controller_ad_label_text_color = 2131099762;
    public static final int cast_expanded_controller_background_color = 2131099763;
    public static final int cast_expanded_controller_live_indicator_color = 2131099764;
    public static final int cast_expanded_controller_loading_indicator_color = 2131099765;
    public static final int cast_expanded_controller_progress_text_color = 2131099766;
    public static final int cast_expanded_controller_seek_bar_progress_background_tint_color = 2131099767;
    public static final int cast_expanded_controller_text_color = 2131099768;
    /**
     * It sorts directly before cast_intro_overlay_background_color because a name comes before any
     * longer name that extends it. Its static-block value 2131099769 is one below that neighbour's
     * 2131099770.
     */
    public static final int cast_intro_overlay;
    public static final int cast_intro_overlay_background_color = 2131099770;
    public static final int cast_intro_overlay_button_background_color = 2131099771;
    public static final int cast_libraries_material_featurehighlight_outer_highlight_default_color = 2131099772;
    public static final int cast_libraries_material_featurehighlight_text_body_color = 2131099773;
    public static final int cast_libraries_material_featurehighlight_text_header_color = 2131099774;
    public static final int cast_mini_controller_loading_indicator_color = 2131099775;
    public static final int cast_seekbar_progress_thumb_color = 2131099776;
    public static final int cast_seekbar_secondary_progress_color = 2131099777;
    public static final int cast_seekbar_tooltip_background_color = 2131099778;
    public static final int cast_seekbar_unseekable_progress_color = 2131099779;
    /**
     * The ccl_ prefix follows every cast_ name because 'a' sorts before 'c' in the second
     * character. The ccl_ block spans 2131099780 through 2131099795.
     */
    public static final int ccl_blue = 2131099780;
    public static final int ccl_cast_activity_background_color = 2131099781;
    public static final int ccl_cast_activity_line1_text_color = 2131099782;
    public static final int ccl_cast_activity_line2_text_color = 2131099783;
    public static final int ccl_cast_activity_progress_text_color = 2131099784;
    public static final int ccl_cast_activity_text_color = 2131099785;
    public static final int ccl_grey600 = 2131099786;
    public static final int ccl_intro_overlay_background_color = 2131099787;
    public static final int ccl_intro_overlay_button_background_color = 2131099788;
    public static final int ccl_intro_overlay_button_foreground_color = 2131099789;
    public static final int ccl_mini_main_background = 2131099790;
    public static final int ccl_mini_upcoming_background = 2131099791;
    public static final int ccl_mini_upcoming_upnext_color = 2131099792;
    public static final int ccl_mr_custom_line_1 = 2131099793;
    public static final int ccl_mr_custom_line_2 = 2131099794;
    public static final int ccl_mr_custom_title = 2131099795;
    public static final int checkbox_themeable_attribute_color = 2131099796;
    public static final int common_google_signin_btn_text_dark = 2131099797;
    public static final int common_google_signin_btn_text_dark_default = 2131099798;
    public static final int common_google_signin_btn_text_dark_disabled = 2131099799;
    public static final int common_google_signin_btn_text_dark_focused = 2131099800;
    public static final int common_google_signin_btn_text_dark_pressed = 2131099801;
    public static final int common_google_signin_btn_text_light = 2131099802;
    public static final int common_google_signin_btn_text_light_default = 2131099803;
    public static final int common_google_signin_btn_text_light_disabled = 2131099804;
    public static final int common_google_signin_btn_text_light_focused = 2131099805;
    public static final int common_google_signin_btn_text_light_pressed = 2131099806;
    public static final int common_google_signin_btn_tint = 2131099807;
    public static final int dark_text = 2131099808;
    public static final int design_bottom_navigation_shadow_color = 2131099809;
    public static final int design_box_stroke_color = 2131099810;
    public static final int design_dark_default_color_background = 2131099811;
    public static final int design_dark_default_color_error = 2131099812;
    public static final int design_dark_default_color_on_background = 2131099813;
    public static final int design_dark_default_color_on_error = 2131099814;
    public static final int design_dark_default_color_on_primary = 2131099815;
    public static final int design_dark_default_color_on_secondary = 2131099816;
    public static final int design_dark_default_color_on_surface = 2131099817;
    public static final int design_dark_default_color_primary = 2131099818;
    public static final int design_dark_default_color_primary_dark = 2131099819;
    public static final int design_dark_default_color_primary_variant = 2131099820;
    public static final int design_dark_default_color_secondary = 2131099821;
    public static final int design_dark_default_color_secondary_variant = 2131099822;
    public static final int design_dark_default_color_surface = 2131099823;
    public static final int design_default_color_background = 2131099824;
    public static final int design_default_color_error = 2131099825;
    public static final int design_default_color_on_background = 2131099826;
    public static final int design_default_color_on_error = 2131099827;
    public static final int design_default_color_on_primary = 2131099828;
    public static final int design_default_color_on_secondary = 2131099829;
    public static final int design_default_color_on_surface = 2131099830;
    public static final int design_default_color_primary = 2131099831;
    public static final int design_default_color_primary_dark = 2131099832;
    public static final int design_default_color_primary_variant = 2131099833;
    public static final int design_default_color_secondary = 2131099834;
    public static final int design_default_color_secondary_variant = 2131099835;
    public static final int design_default_color_surface = 2131099836;
    public static final int design_error = 2131099837;
    public static final int design_fab_shadow_end_color = 2131099838;
    public static final int design_fab_shadow_mid_color = 2131099839;
    public static final int design_fab_shadow_start_color = 2131099840;
    public static final int design_fab_stroke_end_inner_color = 2131099841;
    public static final int design_fab_stroke_end_outer_color = 2131099842;
    public static final int design_fab_stroke_top_inner_color = 2131099843;
    public static final int design_fab_stroke_top_outer_color = 2131099844;
    public static final int design_icon_tint = 2131099845;
    public static final int design_snackbar_background_color = 2131099846;
    public static final int dim_foreground_disabled_material_dark = 2131099847;
    public static final int dim_foreground_disabled_material_light = 2131099848;
    public static final int dim_foreground_material_dark = 2131099849;
    public static final int dim_foreground_material_light = 2131099850;
    public static final int divider = 2131099851;
    public static final int edit_text_back = 2131099852;
    public static final int edit_text_error_back = 2131099853;
    public static final int edit_text_underline = 2131099854;
    public static final int error_color_material_dark = 2131099855;
    public static final int error_color_material_light = 2131099856;
    public static final int exo_black_opacity_30 = 2131099857;
    public static final int exo_black_opacity_70 = 2131099858;
    public static final int exo_bottom_bar_background = 2131099859;
    public static final int exo_edit_mode_background_color = 2131099860;
    public static final int exo_error_message_background_color = 2131099861;
    public static final int exo_gray = 2131099862;
    public static final int exo_gray_ripple = 2131099863;
    public static final int exo_styled_error_message_background = 2131099864;
    public static final int exo_white = 2131099865;
    public static final int exo_white_opacity_70 = 2131099866;
    public static final int expired_semi_transparent = 2131099867;
    public static final int foreground_material_dark = 2131099868;
    public static final int foreground_material_light = 2131099869;
    public static final int generic_button_text_color = 2131099870;
    public static final int green = 2131099871;
    public static final int grey_333 = 2131099872;
    /**
     * In this grey group three fields (555, 777, ccc) are blank and assigned in the static block,
     * while 333, 8a, 9a, eb and ef carry literals. Reading the literals alone therefore shows
     * apparent gaps at 2131099873, 2131099874 and 2131099877. Those values are filled by the
     * static block, not missing.
     */
    public static final int grey_555;
    public static final int grey_777;
    /**
     * Digits sort before letters, so grey_8a and grey_9a sit after grey_777 and before grey_ccc.
     * Their values, 2131099875 and 2131099876, continue the run past the blank grey_777
     * (2131099874).
     */
    public static final int grey_8a = 2131099875;
    public static final int grey_9a = 2131099876;
    public static final int grey_ccc;
    public static final int grey_eb = 2131099878;
    public static final int grey_ef = 2131099879;
    public static final int heading_background = 2131099880;
    public static final int highlighted_text_material_dark = 2131099881;
    public static final int highlighted_text_material_light = 2131099882;
    public static final int listentheme_color = 2131099883;
    public static final int main_first_run_background = 2131099884;
    public static final int material_blue_grey_800 = 2131099885;
    public static final int material_blue_grey_900 = 2131099886;
    public static final int material_blue_grey_950 = 2131099887;
    public static final int material_cursor_color = 2131099888;
    public static final int material_deep_teal_200 = 2131099889;
    public static final int material_deep_teal_500 = 2131099890;
    public static final int material_grey_100 = 2131099891;
    public static final int material_grey_300 = 2131099892;
    /**
     * The order is by character, not by number, so "50" follows "300" because '5' (53) is greater
     * than '3' (51). Its value 2131099893 matches that position rather than any numeric rank of
     * the shade.
     */
    public static final int material_grey_50 = 2131099893;
    public static final int material_grey_600 = 2131099894;
    public static final int material_grey_800 = 2131099895;
    public static final int material_grey_850 = 2131099896;
    public static final int material_grey_900 = 2131099897;
    public static final int material_on_background_disabled = 2131099898;
    public static final int material_on_background_emphasis_high_type = 2131099899;
    public static final int material_on_background_emphasis_medium = 2131099900;
    public static final int material_on_primary_disabled = 2131099901;
    public static final int material_on_primary_emphasis_high_type = 2131099902;
    public static final int material_on_primary_emphasis_medium = 2131099903;
    public static final int material_on_surface_disabled = 2131099904;
    public static final int material_on_surface_emphasis_high_type = 2131099905;
    public static final int material_on_surface_emphasis_medium = 2131099906;
    public static final int material_on_surface_stroke = 2131099907;
    public static final int material_slider_active_tick_marks_color = 2131099908;
    public static final int material_slider_active_track_color = 2131099909;
    public static final int material_slider_halo_color = 2131099910;
    public static final int material_slider_inactive_tick_marks_color = 2131099911;
    public static final int material_slider_inactive_track_color = 2131099912;
    public static final int material_slider_thumb_color = 2131099913;
    public static final int material_timepicker_button_background = 2131099914;
    public static final int material_timepicker_button_stroke = 2131099915;
    public static final int material_timepicker_clock_text_color = 2131099916;
    public static final int material_timepicker_clockface = 2131099917;
    public static final int material_timepicker_modebutton_tint = 2131099918;
    /**
     * This name comes after all the material_ names because its second character 'd' sorts after
     * 'a'. It holds 2131099919.
     */
    public static final int md__defaultBackground = 2131099919;
    public static final int more_stations_background = 2131099920;
    public static final int more_stations_card_background = 2131099921;
    public static final int more_stations_header = 2131099922;
    /**
     * This is a blank final whose static-block value, 2131099923, lies between
     * more_stations_header (2131099922) and mr_cast_meta_black_scrim (2131099924).
     */
    public static final int more_stations_toolbar;
    public static final int mr_cast_meta_black_scrim = 2131099924;
    public static final int mr_cast_meta_default_background = 2131099925;
    public static final int mr_cast_meta_default_text_color = 2131099926;
    public static final int mr_cast_progressbar_background_dark = 2131099927;
    public static final int mr_cast_progressbar_background_light = 2131099928;
    public static final int mr_cast_progressbar_progress_and_thumb_dark = 2131099929;
    public static final int mr_cast_progressbar_progress_and_thumb_light = 2131099930;
    public static final int mr_cast_route_divider_dark = 2131099931;
    public static final int mr_cast_route_divider_light = 2131099932;
    public static final int mr_dynamic_dialog_background_dark = 2131099933;
    public static final int mr_dynamic_dialog_background_light = 2131099934;
    public static final int mr_dynamic_dialog_header_text_color_dark = 2131099935;
    public static final int mr_dynamic_dialog_header_text_color_light = 2131099936;
    public static final int mr_dynamic_dialog_icon_dark = 2131099937;
    public static final int mr_dynamic_dialog_icon_light = 2131099938;
    public static final int mr_dynamic_dialog_route_text_color_dark = 2131099939;
    public static final int mr_dynamic_dialog_route_text_color_light = 2131099940;
    /**
     * The mtrl_ block runs from 2131099941 here to mtrl_textinput_hovered_box_stroke_color at
     * 2131099991, fifty-one consecutive values. Within it, longer names sharing a prefix follow
     * shorter ones, as with navigation_bar_* before navigation_item_*.
     */
    public static final int mtrl_btn_bg_color_selector = 2131099941;
    public static final int mtrl_btn_ripple_color = 2131099942;
    public static final int mtrl_btn_stroke_color_selector = 2131099943;
    public static final int mtrl_btn_text_btn_bg_color_selector = 2131099944;
    public static final int mtrl_btn_text_btn_ripple_color = 2131099945;
    public static final int mtrl_btn_text_color_disabled = 2131099946;
    public static final int mtrl_btn_text_color_selector = 2131099947;
    public static final int mtrl_btn_transparent_bg_color = 2131099948;
    public static final int mtrl_calendar_item_stroke_color = 2131099949;
    public static final int mtrl_calendar_selected_range = 2131099950;
    public static final int mtrl_card_view_foreground = 2131099951;
    public static final int mtrl_card_view_ripple = 2131099952;
    public static final int mtrl_chip_background_color = 2131099953;
    public static final int mtrl_chip_close_icon_tint = 2131099954;
    public static final int mtrl_chip_surface_color = 2131099955;
    public static final int mtrl_chip_text_color = 2131099956;
    public static final int mtrl_choice_chip_background_color = 2131099957;
    public static final int mtrl_choice_chip_ripple_color = 2131099958;
    public static final int mtrl_choice_chip_text_color = 2131099959;
    public static final int mtrl_error = 2131099960;
    public static final int mtrl_fab_bg_color_selector = 2131099961;
    public static final int mtrl_fab_icon_text_color_selector = 2131099962;
    public static final int mtrl_fab_ripple_color = 2131099963;
    public static final int mtrl_filled_background_color = 2131099964;
    public static final int mtrl_filled_icon_tint = 2131099965;
    public static final int mtrl_filled_stroke_color = 2131099966;
    public static final int mtrl_indicator_text_color = 2131099967;
    public static final int mtrl_navigation_bar_colored_item_tint = 2131099968;
    public static final int mtrl_navigation_bar_colored_ripple_color = 2131099969;
    public static final int mtrl_navigation_bar_item_tint = 2131099970;
    public static final int mtrl_navigation_bar_ripple_color = 2131099971;
    public static final int mtrl_navigation_item_background_color = 2131099972;
    public static final int mtrl_navigation_item_icon_tint = 2131099973;
    public static final int mtrl_navigation_item_text_color = 2131099974;
    public static final int mtrl_on_primary_text_btn_text_color_selector = 2131099975;
    public static final int mtrl_on_surface_ripple_color = 2131099976;
    public static final int mtrl_outlined_icon_tint = 2131099977;
    public static final int mtrl_outlined_stroke_color = 2131099978;
    public static final int mtrl_popupmenu_overlay_color = 2131099979;
    public static final int mtrl_scrim_color = 2131099980;
    public static final int mtrl_tabs_colored_ripple_color = 2131099981;
    public static final int mtrl_tabs_icon_color_selector = 2131099982;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131099983;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131099984;
    public static final int mtrl_tabs_ripple_color = 2131099985;
    public static final int mtrl_text_btn_text_color_selector = 2131099986;
    public static final int mtrl_textinput_default_box_stroke_color = 2131099987;
    public static final int mtrl_textinput_disabled_color = 2131099988;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131099989;
    public static final int mtrl_textinput_focused_box_stroke_color = 2131099990;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131099991;
    public static final int my_list_tab_divider = 2131099992;
    /**
     * This pair of blank finals receives 2131099993 and 2131099994 in the static block. That fills
     * the gap between my_list_tab_divider (2131099992) and nav_bar_gradient_end (2131099995).
     */
    public static final int my_list_tab_selected_text;
    public static final int my_list_tab_unselected_text;
    public static final int nav_bar_gradient_end = 2131099995;
    public static final int nav_bar_gradient_start = 2131099996;
    public static final int notification_action_color_filter = 2131099997;
    public static final int notification_background = 2131099998;
    /**
     * The stride of one holds across the decimal carry: this is 2131099999 and the next field is
     * 2131100000. A hand edit that adds to the wrong digit here would break the run.
     */
    public static final int notification_icon_bg_color = 2131099999;
    public static final int notification_material_background_media_default_color = 2131100000;
    public static final int notification_tint = 2131100001;
    public static final int now_playing_live_background = 2131100002;
    /**
     * Both onboarding_button_disabled and onboarding_button_enabled are blank, assigned 2131100003
     * and 2131100004. The text variants that follow carry literals 2131100005 and 2131100006.
     */
    public static final int onboarding_button_disabled;
    public static final int onboarding_button_enabled;
    public static final int onboarding_button_text_disabled = 2131100005;
    public static final int onboarding_button_text_enabled = 2131100006;
    public static final int orange = 2131100007;
    public static final int overscroll = 2131100008;
    public static final int panel_background = 2131100009;
    /**
     * This is a blank final assigned 2131100010 in the static block, between orange-to-panel
     * values ending at 2131100009 and preview_title_background at 2131100011.
     */
    public static final int premium_gold;
    public static final int preview_title_background = 2131100011;
    /**
     * primary and primaryDark are both blank, with values 2131100012 and 2131100013. primaryDark
     * precedes primary_dark_material_dark (2131100014) because 'D' (68) sorts before '_' (95).
     */
    public static final int primary;
    public static final int primaryDark;
    public static final int primary_dark_material_dark = 2131100014;
    public static final int primary_dark_material_light = 2131100015;
    public static final int primary_material_dark = 2131100016;
    public static final int primary_material_light = 2131100017;
    public static final int primary_text_default_material_dark = 2131100018;
    public static final int primary_text_default_material_light = 2131100019;
    public static final int primary_text_disabled_material_dark = 2131100020;
    public static final int primary_text_disabled_material_light = 2131100021;
    public static final int progress_bar_red = 2131100022;
    public static final int progress_circle_green = 2131100023;
    public static final int radiobutton_themeable_attribute_color = 2131100024;
    public static final int red = 2131100025;
    public static final int ripple_material_dark = 2131100026;
    public static final int ripple_material_light = 2131100027;
    public static final int secondary_text_default_material_dark = 2131100028;
    public static final int secondary_text_default_material_light = 2131100029;
    public static final int secondary_text_disabled_material_dark = 2131100030;
    public static final int secondary_text_disabled_material_light = 2131100031;
    /**
     * This is a blank final assigned 2131100032, one above secondary_text_disabled_material_light
     * (2131100031) and one below show_gradient_end (2131100033).
     */
    public static final int shadow_color;
    public static final int show_gradient_end = 2131100033;
    public static final int show_gradient_start = 2131100034;
    public static final int sleep_green_button_background = 2131100035;
    public static final int sleep_green_button_text = 2131100036;
    public static final int sleep_grey_button_background = 2131100037;
    public static final int sleep_grey_button_text = 2131100038;
    public static final int sleep_red_button_background = 2131100039;
    public static final int sleep_red_button_text = 2131100040;
    public static final int station_row_gradient_end = 2131100041;
    public static final int station_row_gradient_start = 2131100042;
    public static final int subscriptions_filter_title = 2131100043;
    public static final int switch_thumb_disabled_material_dark = 2131100044;
    public static final int switch_thumb_disabled_material_light = 2131100045;
    public static final int switch_thumb_material_dark = 2131100046;
    public static final int switch_thumb_material_light = 2131100047;
    public static final int switch_thumb_normal_material_dark = 2131100048;
    public static final int switch_thumb_normal_material_light = 2131100049;
    public static final int test_mtrl_calendar_day = 2131100050;
    public static final int test_mtrl_calendar_day_selected = 2131100051;
    public static final int tooltip_background_dark = 2131100052;
    public static final int tooltip_background_light = 2131100053;
    /**
     * This is a blank final assigned 2131100054. The shorter name sorts before transparent_20pct
     * and its siblings, which take 2131100055 through 2131100058.
     */
    public static final int transparent;
    public static final int transparent_20pct = 2131100055;
    public static final int transparent_60pct = 2131100056;
    public static final int transparent_80pct = 2131100057;
    public static final int transparent_90pct = 2131100058;
    public static final int video_button_gradient_end = 2131100059;
    public static final int video_button_gradient_start = 2131100060;
    /**
     * This is the lowercase white, distinct from White near the top. It is assigned 2131100061 in
     * the static block, one past video_button_gradient_start (2131100060).
     */
    public static final int white;
    /**
     * Like white above, this is blank and assigned 2131100062. The next field,
     * white_transparent_80pct, resumes literal initialization at 2131100063.
     */
    public static final int white_transparent_40pct;
    public static final int white_transparent_80pct = 2131100063;
    public static final int window_background = 2131100064;
    /**
     * End of the run: 2131099648 + 417 = 2131100065, confirming 418 fields with no gaps or
     * repeats. Every value stays below Integer.MAX_VALUE (2147483647), so none wraps negative.
     */
    public static final int yellow = 2131100065;

    static {
        // Runs once during class initialization, on the first access to a non-constant member. It
        // gives each of the 18 blank finals its only value. Java's definite-assignment rules
        // reject the class if any blank final is left unassigned or assigned twice, so adding or
        // removing a blank field needs a matching change here. The assignments follow declaration
        // order, and each value equals 2131099648 plus the field's position.
        background = 2131099736;
        black = 2131099741;
        // It gets 2131099769, the value that slots into the cast_ block between
        // cast_expanded_controller_text_color (2131099768) and cast_intro_overlay_background_color
        // (2131099770).
        cast_intro_overlay = 2131099769;
        grey_555 = 2131099873;
        grey_777 = 2131099874;
        // 2131099877 sits between grey_9a (2131099876) and grey_eb (2131099878), completing the
        // grey group's run.
        grey_ccc = 2131099877;
        more_stations_toolbar = 2131099923;
        // These two consecutive assignments, 2131099993 and 2131099994, match the back-to-back
        // declarations of the selected and unselected tab text fields.
        my_list_tab_selected_text = 2131099993;
        my_list_tab_unselected_text = 2131099994;
        onboarding_button_disabled = 2131100003;
        onboarding_button_enabled = 2131100004;
        premium_gold = 2131100010;
        // 2131100012 and 2131100013 go to primary and primaryDark in that order, matching their
        // declaration order. Swapping them would still compile but would exchange the two handles.
        primary = 2131100012;
        primaryDark = 2131100013;
        shadow_color = 2131100032;
        transparent = 2131100054;
        // 2131100061 goes to the lowercase white; the capitalized White keeps its own literal
        // 2131099682.
        white = 2131100061;
        // This is the last blank final to be filled. After this line every field in the class
        // holds its final value, and none can change afterwards.
        white_transparent_40pct = 2131100062;
    }
}
