package com.dorrobex.alipush;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int circleCrop = 2130837510;
        public static final int font = 2130837511;
        public static final int fontProviderAuthority = 2130837512;
        public static final int fontProviderCerts = 2130837513;
        public static final int fontProviderFetchStrategy = 2130837514;
        public static final int fontProviderFetchTimeout = 2130837515;
        public static final int fontProviderPackage = 2130837516;
        public static final int fontProviderQuery = 2130837517;
        public static final int fontStyle = 2130837518;
        public static final int fontWeight = 2130837519;
        public static final int imageAspectRatio = 2130837520;
        public static final int imageAspectRatioAdjust = 2130837521;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130903040;
        public static final int tbrest_test = 2130903041;
    }

    public static final class color {
        private color() {
        }

        public static final int emui_color_gray_1 = 2130968588;
        public static final int emui_color_gray_10 = 2130968589;
        public static final int emui_color_gray_7 = 2130968590;
        public static final int notification_action_color_filter = 2130968594;
        public static final int notification_icon_bg_color = 2130968595;
        public static final int notification_material_background_media_default_color = 2130968596;
        public static final int primary_text_default_material_dark = 2130968598;
        public static final int ripple_material_light = 2130968599;
        public static final int secondary_text_default_material_dark = 2130968600;
        public static final int secondary_text_default_material_light = 2130968601;
        public static final int upsdk_blue_text_007dff = 2130968603;
        public static final int upsdk_category_button_select_pressed = 2130968604;
        public static final int upsdk_color_gray_1 = 2130968605;
        public static final int upsdk_color_gray_10 = 2130968606;
        public static final int upsdk_color_gray_7 = 2130968607;
        public static final int upsdk_white = 2130968608;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131034114;
        public static final int compat_button_inset_vertical_material = 2131034115;
        public static final int compat_button_padding_horizontal_material = 2131034116;
        public static final int compat_button_padding_vertical_material = 2131034117;
        public static final int compat_control_corner_material = 2131034118;
        public static final int notification_action_icon_size = 2131034122;
        public static final int notification_action_text_size = 2131034123;
        public static final int notification_big_circle_margin = 2131034124;
        public static final int notification_content_margin_start = 2131034125;
        public static final int notification_large_icon_height = 2131034126;
        public static final int notification_large_icon_width = 2131034127;
        public static final int notification_main_column_padding_top = 2131034128;
        public static final int notification_media_narrow_margin = 2131034129;
        public static final int notification_right_icon_size = 2131034130;
        public static final int notification_right_side_padding_top = 2131034131;
        public static final int notification_small_icon_background_padding = 2131034132;
        public static final int notification_small_icon_size_as_large = 2131034133;
        public static final int notification_subtext_size = 2131034134;
        public static final int notification_top_pad = 2131034135;
        public static final int notification_top_pad_large_text = 2131034136;
        public static final int upsdk_margin_l = 2131034137;
        public static final int upsdk_margin_m = 2131034138;
        public static final int upsdk_margin_xs = 2131034139;
        public static final int upsdk_master_body_2 = 2131034140;
        public static final int upsdk_master_subtitle = 2131034141;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131099746;
        public static final int notification_bg = 2131099747;
        public static final int notification_bg_low = 2131099748;
        public static final int notification_bg_low_normal = 2131099749;
        public static final int notification_bg_low_pressed = 2131099750;
        public static final int notification_bg_normal = 2131099751;
        public static final int notification_bg_normal_pressed = 2131099752;
        public static final int notification_icon_background = 2131099753;
        public static final int notification_template_icon_bg = 2131099754;
        public static final int notification_template_icon_low_bg = 2131099755;
        public static final int notification_tile_bg = 2131099756;
        public static final int notify_panel_notification_icon_bg = 2131099757;
        public static final int push_pure_close = 2131099761;
        public static final int stat_sys_third_app_notify = 2131099765;
        public static final int upsdk_btn_emphasis_normal_layer = 2131099769;
        public static final int upsdk_cancel_bg = 2131099770;
        public static final int upsdk_cancel_normal = 2131099771;
        public static final int upsdk_cancel_pressed_bg = 2131099772;
        public static final int upsdk_third_download_bg = 2131099773;
        public static final int upsdk_update_all_button = 2131099774;
    }

    public static final class id {
        private id() {
        }

        public static final int action = 2131165184;
        public static final int action0 = 2131165185;
        public static final int action_container = 2131165186;
        public static final int action_divider = 2131165187;
        public static final int action_image = 2131165188;
        public static final int action_text = 2131165190;
        public static final int actions = 2131165192;
        public static final int adjust_height = 2131165194;
        public static final int adjust_width = 2131165195;
        public static final int allsize_textview = 2131165196;
        public static final int appsize_textview = 2131165197;
        public static final int async = 2131165198;
        public static final int blocking = 2131165210;
        public static final int cancel_action = 2131165232;
        public static final int cancel_bg = 2131165233;
        public static final int cancel_imageview = 2131165234;
        public static final int chronometer = 2131165240;
        public static final int content_layout = 2131165245;
        public static final int content_textview = 2131165246;
        public static final int divider = 2131165259;
        public static final int download_info_progress = 2131165262;
        public static final int enable_service_text = 2131165264;
        public static final int end_padder = 2131165265;
        public static final int forever = 2131165269;
        public static final int hms_message_text = 2131165274;
        public static final int hms_progress_bar = 2131165275;
        public static final int hms_progress_text = 2131165276;
        public static final int icon = 2131165278;
        public static final int icon_group = 2131165280;
        public static final int image = 2131165281;
        public static final int info = 2131165288;
        public static final int italic = 2131165291;
        public static final int left = 2131165305;
        public static final int line1 = 2131165309;
        public static final int line3 = 2131165310;
        public static final int media_actions = 2131165323;
        public static final int name_layout = 2131165329;
        public static final int name_textview = 2131165330;
        public static final int none = 2131165333;
        public static final int normal = 2131165334;
        public static final int notification_background = 2131165335;
        public static final int notification_main_column = 2131165336;
        public static final int notification_main_column_container = 2131165337;
        public static final int push_big_bigtext_defaultView = 2131165352;
        public static final int push_big_bigview_defaultView = 2131165353;
        public static final int push_big_defaultView = 2131165354;
        public static final int push_big_notification = 2131165355;
        public static final int push_big_notification_content = 2131165356;
        public static final int push_big_notification_date = 2131165357;
        public static final int push_big_notification_icon = 2131165358;
        public static final int push_big_notification_icon2 = 2131165359;
        public static final int push_big_notification_title = 2131165360;
        public static final int push_big_pic_default_Content = 2131165361;
        public static final int push_big_text_notification_area = 2131165362;
        public static final int push_pure_bigview_banner = 2131165394;
        public static final int push_pure_bigview_expanded = 2131165395;
        public static final int push_pure_close = 2131165396;
        public static final int right = 2131165399;
        public static final int right_icon = 2131165402;
        public static final int right_side = 2131165403;
        public static final int scroll_layout = 2131165412;
        public static final int size_layout = 2131165426;
        public static final int status_bar_latest_event_content = 2131165429;
        public static final int text = 2131165436;
        public static final int text2 = 2131165437;
        public static final int third_app_dl_progress_text = 2131165439;
        public static final int third_app_dl_progressbar = 2131165440;
        public static final int third_app_warn_text = 2131165441;
        public static final int time = 2131165442;
        public static final int title = 2131165444;
        public static final int version_layout = 2131165467;
        public static final int version_textview = 2131165468;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131230720;
        public static final int status_bar_notification_info_maxnum = 2131230722;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_endisable_service = 2131296257;
        public static final int hms_download_progress = 2131296283;
        public static final int notification_action = 2131296306;
        public static final int notification_action_tombstone = 2131296307;
        public static final int notification_media_action = 2131296308;
        public static final int notification_media_cancel_action = 2131296309;
        public static final int notification_template_big_media = 2131296310;
        public static final int notification_template_big_media_custom = 2131296311;
        public static final int notification_template_big_media_narrow = 2131296312;
        public static final int notification_template_big_media_narrow_custom = 2131296313;
        public static final int notification_template_custom_big = 2131296314;
        public static final int notification_template_icon_group = 2131296315;
        public static final int notification_template_lines_media = 2131296316;
        public static final int notification_template_media = 2131296317;
        public static final int notification_template_media_custom = 2131296318;
        public static final int notification_template_part_chronometer = 2131296319;
        public static final int notification_template_part_time = 2131296320;
        public static final int push_expandable_big_image_notification = 2131296325;
        public static final int push_expandable_big_text_notification = 2131296326;
        public static final int push_pure_pic_notification_f6 = 2131296330;
        public static final int push_pure_pic_notification_f7 = 2131296331;
        public static final int push_pure_pic_notification_f8 = 2131296332;
        public static final int push_pure_pic_notification_f9 = 2131296333;
        public static final int push_pure_pic_notification_f9_275 = 2131296334;
        public static final int upsdk_app_dl_progress_dialog = 2131296342;
        public static final int upsdk_ota_update_view = 2131296343;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131492865;
        public static final int common_google_play_services_enable_button = 2131492874;
        public static final int common_google_play_services_enable_text = 2131492875;
        public static final int common_google_play_services_enable_title = 2131492876;
        public static final int common_google_play_services_install_button = 2131492878;
        public static final int common_google_play_services_install_title = 2131492881;
        public static final int common_google_play_services_notification_ticker = 2131492888;
        public static final int common_google_play_services_unknown_issue = 2131492891;
        public static final int common_google_play_services_unsupported_text = 2131492892;
        public static final int common_google_play_services_update_button = 2131492894;
        public static final int common_google_play_services_update_text = 2131492895;
        public static final int common_google_play_services_update_title = 2131492896;
        public static final int common_google_play_services_updating_text = 2131492897;
        public static final int common_open_on_phone = 2131492899;
        public static final int common_signin_button_text = 2131492900;
        public static final int common_signin_button_text_long = 2131492901;
        public static final int hms_abort = 2131492911;
        public static final int hms_abort_message = 2131492912;
        public static final int hms_bindfaildlg_message = 2131492913;
        public static final int hms_bindfaildlg_title = 2131492914;
        public static final int hms_cancel = 2131492915;
        public static final int hms_check_failure = 2131492916;
        public static final int hms_checking = 2131492917;
        public static final int hms_confirm = 2131492918;
        public static final int hms_download_failure = 2131492919;
        public static final int hms_download_no_space = 2131492920;
        public static final int hms_download_retry = 2131492921;
        public static final int hms_downloading_loading = 2131492922;
        public static final int hms_install = 2131492923;
        public static final int hms_install_message = 2131492924;
        public static final int hms_push_channel = 2131492925;
        public static final int hms_push_google = 2131492926;
        public static final int hms_push_vmall = 2131492927;
        public static final int hms_retry = 2131492928;
        public static final int hms_update = 2131492929;
        public static final int hms_update_continue = 2131492930;
        public static final int hms_update_message = 2131492931;
        public static final int hms_update_message_new = 2131492932;
        public static final int hms_update_nettype = 2131492933;
        public static final int hms_update_title = 2131492934;
        public static final int push_cat_body = 2131492967;
        public static final int push_cat_head = 2131492968;
        public static final int status_bar_notification_info_overflow = 2131492975;
        public static final int system_default_channel = 2131492976;
        public static final int upsdk_app_dl_installing = 2131492978;
        public static final int upsdk_app_download_info_new = 2131492979;
        public static final int upsdk_app_download_installing = 2131492980;
        public static final int upsdk_app_size = 2131492981;
        public static final int upsdk_app_version = 2131492982;
        public static final int upsdk_appstore_install = 2131492983;
        public static final int upsdk_apptouch_store_url = 2131492984;
        public static final int upsdk_cancel = 2131492985;
        public static final int upsdk_checking_update_prompt = 2131492986;
        public static final int upsdk_choice_update = 2131492987;
        public static final int upsdk_connect_server_fail_prompt_toast = 2131492988;
        public static final int upsdk_detail = 2131492989;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131492990;
        public static final int upsdk_no_available_network_prompt_toast = 2131492991;
        public static final int upsdk_ota_app_name = 2131492992;
        public static final int upsdk_ota_cancel = 2131492993;
        public static final int upsdk_ota_force_cancel_new = 2131492994;
        public static final int upsdk_ota_notify_updatebtn = 2131492995;
        public static final int upsdk_ota_title = 2131492996;
        public static final int upsdk_storage_utils = 2131492997;
        public static final int upsdk_store_url = 2131492998;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131492999;
        public static final int upsdk_third_app_dl_install_failed = 2131493000;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131493001;
        public static final int upsdk_update_check_no_new_version = 2131493002;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131558408;
        public static final int TextAppearance_Compat_Notification_Info = 2131558409;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558410;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558411;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558412;
        public static final int TextAppearance_Compat_Notification_Media = 2131558413;
        public static final int TextAppearance_Compat_Notification_Time = 2131558414;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558415;
        public static final int TextAppearance_Compat_Notification_Title = 2131558416;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558417;
        public static final int Widget_Compat_NotificationActionContainer = 2131558419;
        public static final int Widget_Compat_NotificationActionText = 2131558420;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {2130837512, 2130837513, 2130837514, 2130837515, 2130837516, 2130837517};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {2130837511, 2130837518, 2130837519};
        public static final int[] LoadingImageView = {2130837510, 2130837520, 2130837521};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    }
}
