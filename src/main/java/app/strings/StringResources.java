/*
 * Holds a flat table of public int constants, one per named text entry, for other classes to use
 * as identifiers. Most fields get their value in the declaration, which makes them compile-time
 * constants that javac copies into each calling class. The rest are blank finals filled in by the
 * static block at the end, so callers read those from this class at run time. Every value is
 * distinct, and the values rise strictly in declaration order, with gaps between some neighbours.
 * There is no mutable state and no method, so the one-time static initialization is the only
 * ordering involved.
 */
package app.strings;

/**
 * Declared final so the table cannot be subclassed; every member is static, so callers use the
 * class name and never need an instance.
 */
public final class StringResources {
    /**
     * First entry and lowest value in the table; the next 26 fields count up by one to 2131820572
     * at abc_toolbar_collapse_description, so this group fills one unbroken block of 27 numbers.
     */
    public static final int abc_action_bar_home_description = 2131820546;

    public static final int abc_action_bar_up_description = 2131820547;

    public static final int abc_action_menu_overflow_description = 2131820548;

    public static final int abc_action_mode_done = 2131820549;

    public static final int abc_activity_chooser_view_see_all = 2131820550;

    public static final int abc_activitychooserview_choose_application = 2131820551;

    public static final int abc_capital_off = 2131820552;

    public static final int abc_capital_on = 2131820553;

    /**
     * Starts a run of nine consecutive values, 2131820554 up to 2131820562 at
     * abc_menu_sym_shortcut_label, all within the unbroken block that begins at the first field.
     */
    public static final int abc_menu_alt_shortcut_label = 2131820554;

    public static final int abc_menu_ctrl_shortcut_label = 2131820555;

    public static final int abc_menu_delete_shortcut_label = 2131820556;

    public static final int abc_menu_enter_shortcut_label = 2131820557;

    public static final int abc_menu_function_shortcut_label = 2131820558;

    public static final int abc_menu_meta_shortcut_label = 2131820559;

    public static final int abc_menu_shift_shortcut_label = 2131820560;

    public static final int abc_menu_space_shortcut_label = 2131820561;

    public static final int abc_menu_sym_shortcut_label = 2131820562;

    public static final int abc_prepend_shortcut_label = 2131820563;

    /**
     * Because this value is written in the declaration, a class that reads it stores its own copy
     * of 2131820564; changing the number here does not reach that class until that class is
     * recompiled as well.
     */
    public static final int abc_search_hint = 2131820564;

    public static final int abc_searchview_description_clear = 2131820565;

    public static final int abc_searchview_description_query = 2131820566;

    public static final int abc_searchview_description_search = 2131820567;

    public static final int abc_searchview_description_submit = 2131820568;

    public static final int abc_searchview_description_voice = 2131820569;

    public static final int abc_shareactionprovider_share_with = 2131820570;

    public static final int abc_shareactionprovider_share_with_application = 2131820571;

    public static final int abc_toolbar_collapse_description = 2131820572;

    /**
     * Declared without a value, so this is a blank final that the static block must assign exactly
     * once; the compiler rejects the class if that assignment is removed or repeated. Its value,
     * 2131820731, falls between 2131820572 above and 2131820752 below, which keeps the order
     * ascending.
     */
    public static final int app_name;

    /**
     * Another blank final; its value of 2131820751 sits directly below the next field's
     * 2131820752, so no number between them is left free.
     */
    public static final int cancel_text;

    /**
     * Opens the cast_ group at 2131820752. The run breaks once, after cast_connecting_to_device at
     * 2131820756, because cast_disconnect is 2131820758. Neighbouring fields therefore cannot be
     * assumed to differ by one, and no ID here can be computed from another by adding an offset.
     */
    public static final int cast_ad_label = 2131820752;

    public static final int cast_casting_to_device = 2131820753;

    public static final int cast_closed_captions = 2131820754;

    public static final int cast_closed_captions_unavailable = 2131820755;

    public static final int cast_connecting_to_device = 2131820756;

    public static final int cast_disconnect = 2131820758;

    public static final int cast_dynamic_group_name_format = 2131820759;

    public static final int cast_expanded_controller_ad_image_description = 2131820760;

    public static final int cast_expanded_controller_ad_in_progress = 2131820761;

    public static final int cast_expanded_controller_background_image = 2131820762;

    public static final int cast_expanded_controller_live_head_description = 2131820763;

    public static final int cast_expanded_controller_live_stream_indicator = 2131820764;

    public static final int cast_expanded_controller_loading = 2131820765;

    public static final int cast_expanded_controller_skip_ad_label = 2131820766;

    public static final int cast_expanded_controller_skip_ad_text = 2131820767;

    public static final int cast_forward = 2131820768;

    public static final int cast_forward_10 = 2131820769;

    public static final int cast_forward_30 = 2131820770;

    public static final int cast_intro_overlay_button_text = 2131820771;

    public static final int cast_invalid_stream_duration_text = 2131820772;

    public static final int cast_invalid_stream_position_text = 2131820773;

    public static final int cast_live_label = 2131820774;

    public static final int cast_mute = 2131820775;

    public static final int cast_notification_connected_message = 2131820776;

    public static final int cast_notification_connecting_message = 2131820777;

    public static final int cast_notification_default_channel_name = 2131820778;

    public static final int cast_notification_disconnect = 2131820779;

    public static final int cast_pause = 2131820780;

    public static final int cast_play = 2131820781;

    public static final int cast_rewind = 2131820782;

    public static final int cast_rewind_10 = 2131820783;

    public static final int cast_rewind_30 = 2131820784;

    public static final int cast_seek_bar = 2131820785;

    public static final int cast_skip_next = 2131820786;

    public static final int cast_skip_prev = 2131820787;

    public static final int cast_stop = 2131820788;

    public static final int cast_stop_live_stream = 2131820789;

    public static final int cast_tracks_chooser_dialog_audio = 2131820790;

    public static final int cast_tracks_chooser_dialog_cancel = 2131820791;

    public static final int cast_tracks_chooser_dialog_closed_captions = 2131820792;

    public static final int cast_tracks_chooser_dialog_default_track_name = 2131820793;

    public static final int cast_tracks_chooser_dialog_none = 2131820794;

    public static final int cast_tracks_chooser_dialog_ok = 2131820795;

    public static final int cast_tracks_chooser_dialog_subtitles = 2131820796;

    public static final int cast_unmute = 2131820797;

    /**
     * Continues straight on from the 2131820797 above and runs through 73 consecutive values to
     * ccl_version at 2131820870, with no holes inside the ccl_ group.
     */
    public static final int ccl_cancel = 2131820798;

    public static final int ccl_caption = 2131820799;

    public static final int ccl_caption_audio = 2131820800;

    public static final int ccl_caption_no_audio_tracks = 2131820801;

    public static final int ccl_caption_no_text_tracks = 2131820802;

    public static final int ccl_caption_no_tracks_available = 2131820803;

    public static final int ccl_caption_subtitles = 2131820804;

    public static final int ccl_casting_to_device = 2131820805;

    public static final int ccl_disconnect = 2131820806;

    public static final int ccl_error = 2131820807;

    public static final int ccl_failed_app_launch_timeout = 2131820808;

    public static final int ccl_failed_authorization_timeout = 2131820809;

    public static final int ccl_failed_no_connection = 2131820810;

    public static final int ccl_failed_no_connection_short = 2131820811;

    public static final int ccl_failed_no_connection_trans = 2131820812;

    public static final int ccl_failed_perform_action = 2131820813;

    public static final int ccl_failed_receiver_player_error = 2131820814;

    public static final int ccl_failed_seek = 2131820815;

    public static final int ccl_failed_setting_volume = 2131820816;

    public static final int ccl_failed_status_request = 2131820817;

    public static final int ccl_failed_to_connect = 2131820818;

    public static final int ccl_failed_to_find_app = 2131820819;

    public static final int ccl_failed_to_launch_app = 2131820820;

    public static final int ccl_failed_to_load_media = 2131820821;

    public static final int ccl_failed_to_pause = 2131820822;

    public static final int ccl_failed_to_play = 2131820823;

    public static final int ccl_failed_to_set_track_style = 2131820824;

    public static final int ccl_failed_to_stop = 2131820825;

    public static final int ccl_forward = 2131820826;

    public static final int ccl_info_na = 2131820827;

    public static final int ccl_intro_overlay_button_text = 2131820828;

    public static final int ccl_key_caption_background_color = 2131820829;

    public static final int ccl_key_caption_background_opacity = 2131820830;

    public static final int ccl_key_caption_edge_type = 2131820831;

    public static final int ccl_key_caption_enabled = 2131820832;

    public static final int ccl_key_caption_font_family = 2131820833;

    public static final int ccl_key_caption_font_scale = 2131820834;

    public static final int ccl_key_caption_text_color = 2131820835;

    public static final int ccl_key_caption_text_opacity = 2131820836;

    public static final int ccl_live = 2131820837;

    public static final int ccl_loading = 2131820838;

    public static final int ccl_media_route_menu_title = 2131820839;

    public static final int ccl_mini_upnext = 2131820840;

    public static final int ccl_no_media_info = 2131820841;

    public static final int ccl_none = 2131820842;

    public static final int ccl_off = 2131820843;

    public static final int ccl_ok = 2131820844;

    public static final int ccl_on = 2131820845;

    public static final int ccl_pause = 2131820846;

    public static final int ccl_pick_tracks = 2131820847;

    public static final int ccl_play = 2131820848;

    public static final int ccl_prefs_caption_background_color_title = 2131820849;

    public static final int ccl_prefs_caption_background_color_value_default = 2131820850;

    public static final int ccl_prefs_caption_background_opacity_title = 2131820851;

    public static final int ccl_prefs_caption_background_opacity_value_default = 2131820852;

    public static final int ccl_prefs_caption_disabled = 2131820853;

    public static final int ccl_prefs_caption_edge_color_title = 2131820854;

    public static final int ccl_prefs_caption_edge_type_title = 2131820855;

    public static final int ccl_prefs_caption_edge_type_value_default = 2131820856;

    public static final int ccl_prefs_caption_enabled = 2131820857;

    public static final int ccl_prefs_caption_enabled_title = 2131820858;

    public static final int ccl_prefs_caption_font_family_title = 2131820859;

    public static final int ccl_prefs_caption_font_family_value_default = 2131820860;

    public static final int ccl_prefs_caption_font_scale_title = 2131820861;

    public static final int ccl_prefs_caption_font_scale_value_default = 2131820862;

    public static final int ccl_prefs_caption_text_color_title = 2131820863;

    public static final int ccl_prefs_caption_text_color_value_default = 2131820864;

    public static final int ccl_prefs_caption_text_opacity_title = 2131820865;

    public static final int ccl_prefs_caption_text_opacity_value_default = 2131820866;

    public static final int ccl_rewind = 2131820867;

    public static final int ccl_skip_next = 2131820868;

    public static final int ccl_skip_previous = 2131820869;

    public static final int ccl_version = 2131820870;

    /**
     * These four blank finals get 2131820875 to 2131820878 in the static block. As they are not
     * constant expressions, they cannot serve as switch case labels or annotation values, unlike
     * the fields that are initialized in place.
     */
    public static final int chromecast_getting_ready;

    public static final int chromecast_no_connection;

    public static final int chromecast_unknown_exception;

    public static final int chromecast_unsupported_format;

    /**
     * In-place values resume at 2131820881, so 2131820879 and 2131820880 belong to no field in
     * this class.
     */
    public static final int common_google_play_services_enable_button = 2131820881;

    public static final int common_google_play_services_enable_text = 2131820882;

    public static final int common_google_play_services_enable_title = 2131820883;

    public static final int common_google_play_services_install_button = 2131820884;

    public static final int common_google_play_services_install_text = 2131820885;

    public static final int common_google_play_services_install_title = 2131820886;

    public static final int common_google_play_services_notification_channel_name = 2131820887;

    public static final int common_google_play_services_notification_ticker = 2131820888;

    public static final int common_google_play_services_unknown_issue = 2131820889;

    public static final int common_google_play_services_unsupported_text = 2131820890;

    public static final int common_google_play_services_update_button = 2131820891;

    public static final int common_google_play_services_update_text = 2131820892;

    public static final int common_google_play_services_update_title = 2131820893;

    public static final int common_google_play_services_updating_text = 2131820894;

    public static final int common_google_play_services_wear_update_text = 2131820895;

    public static final int common_open_on_phone = 2131820896;

    public static final int common_signin_button_text = 2131820897;

    public static final int common_signin_button_text_long = 2131820898;

    /**
     * Reading any of these four blank finals from another class first loads and initializes this
     * class, because their values exist only after the static block has run. The in-place
     * constants are copied into callers and do not trigger that.
     */
    public static final int disable_cancel_button_text;

    public static final int disable_info_button_text;

    public static final int disable_message_text;

    public static final int disable_title_text;

    /**
     * 2131820938 is followed by 2131820940 on the next field, leaving 2131820939 as another hole
     * in the sequence.
     */
    public static final int error_during_startup = 2131820938;

    public static final int exit_cancel_button_text = 2131820940;

    public static final int exit_exit_button_text = 2131820941;

    public static final int exit_message_text = 2131820942;

    public static final int exit_minimise_button_text = 2131820943;

    public static final int exit_minimise_text = 2131820944;

    public static final int exit_text = 2131820945;

    public static final int exit_title_text = 2131820946;

    /**
     * These four fields take 2131821002 to 2131821005, a jump of 56 from the 2131820946 just
     * above.
     */
    public static final int facebook_error_text = 2131821002;

    public static final int facebook_like_successful_text = 2131821003;

    public static final int facebook_oauth_error_text = 2131821004;

    public static final int facebook_status_update_sent_text = 2131821005;

    /**
     * The static block sets these four to 2131821009 through 2131821012 in the same order as they
     * are declared, slotting them between 2131821005 above and 2131821022 below.
     */
    public static final int fatal_network_error_exit_button_text;

    public static final int fatal_network_error_settings_button_text;

    public static final int fatal_network_error_text;

    public static final int fatal_network_error_title_text;

    /**
     * Single value 2131821022, with the next field jumping to 2131821031.
     */
    public static final int framework_version = 2131821022;

    public static final int gps_connecting_text = 2131821031;

    public static final int gps_connecting_title_text = 2131821032;

    public static final int gps_location_unknown_text = 2131821033;

    /**
     * Assigned 2131821035 in the static block, placing it between 2131821033 above and 2131821049
     * below.
     */
    public static final int hello_blank_fragment;

    public static final int initial_popup_title_text = 2131821049;

    public static final int location_error_message_text = 2131821064;

    public static final int location_error_title_text = 2131821065;

    /**
     * Four consecutive values, 2131821131 to 2131821134, follow a jump of 66 from 2131821065.
     */
    public static final int message_chars_left = 2131821131;

    public static final int message_email_text = 2131821132;

    public static final int message_facebook_text = 2131821133;

    public static final int message_tweet_text = 2131821134;

    /**
     * Opens a block of 25 consecutive values, 2131821152 through 2131821176 at
     * mr_user_route_category_name.
     */
    public static final int mr_button_content_description = 2131821152;

    public static final int mr_cast_button_connected = 2131821153;

    public static final int mr_cast_button_connecting = 2131821154;

    public static final int mr_cast_button_disconnected = 2131821155;

    public static final int mr_cast_dialog_title_view_placeholder = 2131821156;

    public static final int mr_chooser_searching = 2131821157;

    public static final int mr_chooser_title = 2131821158;

    public static final int mr_controller_album_art = 2131821159;

    public static final int mr_controller_casting_screen = 2131821160;

    public static final int mr_controller_close_description = 2131821161;

    public static final int mr_controller_collapse_group = 2131821162;

    public static final int mr_controller_disconnect = 2131821163;

    public static final int mr_controller_expand_group = 2131821164;

    public static final int mr_controller_no_info_available = 2131821165;

    public static final int mr_controller_no_media_selected = 2131821166;

    public static final int mr_controller_pause = 2131821167;

    public static final int mr_controller_play = 2131821168;

    public static final int mr_controller_stop = 2131821169;

    public static final int mr_controller_stop_casting = 2131821170;

    public static final int mr_controller_volume_slider = 2131821171;

    public static final int mr_dialog_default_group_name = 2131821172;

    public static final int mr_dialog_groupable_header = 2131821173;

    public static final int mr_dialog_transferable_header = 2131821174;

    public static final int mr_system_route_name = 2131821175;

    public static final int mr_user_route_category_name = 2131821176;

    public static final int network_error_message_text = 2131821221;

    public static final int network_error_title_text = 2131821222;

    public static final int no_email_app_text = 2131821225;

    /**
     * The four notification_ blank finals here are assigned 2131821228 to 2131821231 in the static
     * block.
     */
    public static final int notification_buffering;

    public static final int notification_connecting;

    public static final int notification_failed;

    public static final int notification_playing;

    /**
     * Initialized in place with 2131821232, one above the last static-block value of its group, so
     * a single name prefix mixes both kinds of field. Only this field is inlined into callers.
     */
    public static final int notification_restarting = 2131821232;

    /**
     * Blank final set to 2131821253, which lies between 2131821232 above and 2131821289 below.
     */
    public static final int ok_text;

    public static final int sd_error_message_text = 2131821289;

    public static final int sd_error_title_text = 2131821290;

    public static final int search_menu_title = 2131821297;

    /**
     * Value 2131821414, with 2131821415 to 2131821422 belonging to no field before the talkback_
     * group starts.
     */
    public static final int status_bar_notification_info_overflow = 2131821414;

    /**
     * The five talkback_ blank finals take 2131821423 to 2131821427 in the static block. The
     * talkback_web_ fields below continue in place from 2131821428, so the two kinds form one
     * unbroken run of ten.
     */
    public static final int talkback_buffering_button;

    public static final int talkback_pause_button;

    public static final int talkback_play_button;

    public static final int talkback_stop_button;

    public static final int talkback_volume_control;

    public static final int talkback_web_back = 2131821428;

    public static final int talkback_web_forward = 2131821429;

    public static final int talkback_web_home = 2131821430;

    public static final int talkback_web_open_external = 2131821431;

    public static final int talkback_web_refresh = 2131821432;

    /**
     * These three blank finals take 2131821440 to 2131821442, and the in-place run that follows
     * picks up at 2131821443 with no gap.
     */
    public static final int timeout_exit_button_text;

    public static final int timeout_message_text;

    public static final int timeout_title_text;

    public static final int twitter_error_text = 2131821443;

    public static final int twitter_oauth_error_text = 2131821444;

    public static final int twitter_reply_sent_text = 2131821445;

    public static final int twitter_tweet_sent_text = 2131821446;

    /**
     * Blank final set to 2131821447, one above twitter_tweet_sent_text's 2131821446 and one below
     * the update_ group.
     */
    public static final int unexpected_chromecast_disconnect;

    /**
     * The last four fields are all blank finals, 2131821448 to 2131821451, so the table ends with
     * static-block values.
     */
    public static final int update_cancel_button_text;

    public static final int update_message_text;

    public static final int update_title_text;

    public static final int update_update_button_text;

    static {
        // Runs once, when the class is initialized, before other classes can read any of these
        // fields. Each blank final declared above is assigned here exactly once, and the
        // assignments follow declaration order, so the rising sequence can be checked by reading
        // down.
        app_name = 2131820731;
        cancel_text = 2131820751;
        chromecast_getting_ready = 2131820875;
        chromecast_no_connection = 2131820876;
        chromecast_unknown_exception = 2131820877;
        chromecast_unsupported_format = 2131820878;
        // These four assignments fill the gap between common_signin_button_text_long at 2131820898
        // and error_during_startup at 2131820938.
        disable_cancel_button_text = 2131820921;
        disable_info_button_text = 2131820922;
        disable_message_text = 2131820923;
        disable_title_text = 2131820924;
        fatal_network_error_exit_button_text = 2131821009;
        fatal_network_error_settings_button_text = 2131821010;
        fatal_network_error_text = 2131821011;
        fatal_network_error_title_text = 2131821012;
        // 2131821035 leaves 2131821034 belonging to no field, between gps_location_unknown_text at
        // 2131821033 and this value.
        hello_blank_fragment = 2131821035;
        notification_buffering = 2131821228;
        notification_connecting = 2131821229;
        notification_failed = 2131821230;
        notification_playing = 2131821231;
        // Set 21 above notification_restarting's 2131821232, in a stretch with no other field
        // between them.
        ok_text = 2131821253;
        talkback_buffering_button = 2131821423;
        talkback_pause_button = 2131821424;
        talkback_play_button = 2131821425;
        talkback_stop_button = 2131821426;
        talkback_volume_control = 2131821427;
        timeout_exit_button_text = 2131821440;
        timeout_message_text = 2131821441;
        timeout_title_text = 2131821442;
        // One below update_cancel_button_text's 2131821448, so these last five assignments form
        // one consecutive run.
        unexpected_chromecast_disconnect = 2131821447;
        update_cancel_button_text = 2131821448;
        update_message_text = 2131821449;
        update_title_text = 2131821450;
        // Highest value in the table. Any entry placed after it in this order would need a larger
        // number to keep the sequence rising.
        update_update_button_text = 2131821451;
    }
}
