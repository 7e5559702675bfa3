package cn.syrerix.android.sdk;

public final class R {
    public static final class color {
        public static final int color_00000000 = 2131034120;
        public static final int color_80000000 = 2131034112;
        public static final int color_cd000000 = 2131034115;
        public static final int color_ff000000 = 2131034118;
        public static final int color_ff00a0e9 = 2131034116;
        public static final int color_ff333333 = 2131034113;
        public static final int color_ff46474a = 2131034119;
        public static final int color_ffaeaeae = 2131034117;
        public static final int color_ffffffff = 2131034114;
    }
    
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099669;
        public static final int activity_vertical_margin = 2131099670;
        public static final int dimens_text_11 = 2131099654;
        public static final int dimens_text_13 = 2131099655;
        public static final int dimens_text_15 = 2131099656;
        public static final int dimens_view_10 = 2131099657;
        public static final int dimens_view_60 = 2131099658;
        public static final int dimens_view_75 = 2131099659;
        public static final int fullscreen_btn_quality_marginRight = 2131099667;
        public static final int fullscreen_btn_quality_width = 2131099668;
        public static final int fullscreen_btn_shrink_paddingRight = 2131099666;
        public static final int fullscreen_footer_height = 2131099664;
        public static final int fullscreen_footer_padding_left1 = 2131099661;
        public static final int fullscreen_footer_padding_left2 = 2131099662;
        public static final int fullscreen_footer_padding_right = 2131099663;
        public static final int fullscreen_time_width = 2131099660;
        public static final int fullscreen_video_quality_textsize = 2131099665;
        public static final int play_content_padding_bottom = 2131099648;
        public static final int play_content_padding_top = 2131099649;
        public static final int play_full_margin_right = 2131099652;
        public static final int play_pause_padding = 2131099653;
        public static final int play_progress_margin_left = 2131099650;
        public static final int play_progress_margin_right = 2131099651;
    }
    
    public static final class drawable {
        public static final int blue_loading = 2130837512;
        public static final int btn_full = 2130837519;
        public static final int btn_full_active = 2130837520;
        public static final int btn_full_definition_bg = 2130837521;
        public static final int btn_full_definition_bg_active = 2130837522;
        public static final int btn_miniscreen = 2130837526;
        public static final int btn_miniscreen_active = 2130837527;
        public static final int btn_pause = 2130837530;
        public static final int btn_pause_active = 2130837531;
        public static final int btn_play = 2130837532;
        public static final int btn_play_active = 2130837533;
        public static final int btn_white_blue_text_selecter = 2130837544;
        public static final int ic_launcher = 2130837565;
        public static final int player_full_definition_bg = 2130837634;
        public static final int player_full_full_btn = 2130837635;
        public static final int player_full_miniscreen_btn = 2130837636;
        public static final int player_full_pause_btn = 2130837637;
        public static final int player_full_play_btn = 2130837638;
        public static final int player_full_volume_high_btn = 2130837639;
        public static final int player_full_volume_low_btn = 2130837640;
        public static final int player_full_volume_middle_btn = 2130837641;
        public static final int player_full_volume_mute_btn = 2130837642;
        public static final int player_full_volume_seekbar_style = 2130837643;
        public static final int progress_refresh_rotate = 2130837646;
        public static final int seekbar_bg = 2130837655;
        public static final int seekbar_play_progress = 2130837656;
        public static final int seekbar_progress_drawable = 2130837657;
        public static final int seekbar_secondary_progress = 2130837658;
        public static final int seekbar_thumb = 2130837659;
        public static final int video_quality_select_bg = 2130837784;
        public static final int volume_seekbar_thumb = 2130837785;
        public static final int volume_seekbar_vertical_bg = 2130837786;
        public static final int btn_locked_normal = 2130837525;
        public static final int btn_locked_active = 2130837524;
		public static final int btn_volume_mute_normal = 2130837543;
		public static final int btn_volume_mute_active = 2130837542;
		public static final int btn_volume_low_normal = 2130837539;
		public static final int btn_volume_low_active = 2130837538;
		public static final int btn_volume_middle_normal = 2130837541;
		public static final int btn_volume_middle_active = 2130837540;
		public static final int btn_volume_high_normal = 2130837537;
		public static final int btn_volume_high_active = 2130837536;

    }
    
    public static final class id {
        public static final int control_layout = 2131427413;
        public static final int control_view = 2131427517;
        public static final int current_time = 2131427471;
        public static final int end_time = 2131427472;
        public static final int full_bottom = 2131427416;
        public static final int full_controller = 2131427412;
        public static final int full_controller_play = 2131427417;
        public static final int full_definition_hd_text = 2131427424;
        public static final int full_definition_layout = 2131427421;
        public static final int full_definition_smooth_text = 2131427422;
        public static final int full_definition_standard_text = 2131427423;
        public static final int full_left = 2131427414;
        public static final int full_volume_btn = 2131427418;
        public static final int full_volume_layout = 2131427425;
        public static final int full_volume_seekbar = 2131427426;
        public static final int loading_layout = 2131427467;
        public static final int offline_video_view = 2131427362;
        public static final int play_level = 2131427419;
        public static final int play_lock = 2131427415;
        public static final int play_mini_screen = 2131427420;
        public static final int playback_progress = 2131427470;
        public static final int root = 2131427515;
        public static final int surface_view = 2131427516;
    }
    
    public static final class layout {
        public static final int activity_play_offline_video = 2130903050;
        public static final int full_screen_controller_view = 2130903068;
        public static final int loading_layout = 2130903082;
        public static final int playback_progress_layout = 2130903084;
        public static final int video_view = 2130903100;
    }
    
    public static final class string {
        public static final int HD = 2131165187;
        public static final int OK = 2131165196;
        public static final int api_limit_exceeded = 2131165193;
        public static final int app_name = 2131165184;
        public static final int default_time = 2131165188;
        public static final int error_can_not_play = 2131165195;
        public static final int no_available_url = 2131165190;
        public static final int no_available_video = 2131165189;
        public static final int prompt = 2131165194;
        public static final int resource_not_available = 2131165191;
        public static final int resource_not_found = 2131165192;
        public static final int smooth = 2131165185;
        public static final int standard = 2131165186;
        public static final int play_tip_text1 = 2131165197;
        public static final int play_tip_text2 = 2131165198;
    }
    
    public static final class style {
        public static final int text_11_ffffffff = 2131230721;
        public static final int text_15_blue_white = 2131230722;
        public static final int time_text_style = 2131230720;
    }
}
