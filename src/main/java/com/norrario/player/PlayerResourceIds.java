/*
 * Holds the integer identifiers a media player uses for its animations, colors, dimensions,
 * drawables, view ids, styles, strings and layouts, each kind in its own nested class of static
 * final int constants. It also holds one int array with index constants for a gesture view's
 * attributes. Nothing here runs; callers read the constants directly. Each scalar is a
 * compile-time constant, so Java copies its value into every class compiled against it, and a
 * changed value reaches those callers only once they are recompiled. Within each nested class
 * every value shares the same upper four hex digits, so that prefix shows which group a number
 * came from.
 */
package com.norrario.player;

/**
 * Serves only as a namespace and has no fields of its own. A name can appear in more than one
 * nested class with a different value, as guidle_hand does in DrawableRes and IdRes, so references
 * must be qualified by the nested class.
 */
public final class PlayerResourceIds {
	
	/**
	 * Six animation ids, all with prefix 0x7f05 and numbered consecutively from 0x7f050003 to
	 * 0x7f050008 in the order listed, with each in/out pair adjacent.
	 */
	public static final class AnimRes{
		
		public static final int anim_bottom_in = 0x7f050003;
		public static final int anim_bottom_out = 0x7f050004;
		public static final int anim_fade_in = 0x7f050005;
		public static final int anim_fade_out = 0x7f050006;
		public static final int anim_top_in = 0x7f050007;
		public static final int anim_top_out = 0x7f050008;

	}
	 
	/**
	 * Color ids with prefix 0x7f0b. They ascend in the order listed but with gaps, such as
	 * 0x7f0b002e followed by 0x7f0b003d, so no value can be worked out from its position in the
	 * list.
	 */
	public static final class ColorRes{
		
		public static final int circle_background = 0x7f0b002c;
		public static final int circle_first_color = 0x7f0b002d;
		public static final int circle_second_color = 0x7f0b002e;
		public static final int control_bottom_text = 0x7f0b003d;
		public static final int dialog_blue_btn_color = 0x7f0b0047;
		public static final int dialog_red_btn_color = 0x7f0b0051;
		/**
		 * Spelled opertation here and in DrawableRes.opertation_bg, while IdRes uses operation_bg
		 * and friends, so each spelling must be used exactly as declared in its class.
		 */
		public static final int opertation_textcolor = 0x7f0b00e2;
		public static final int player2345_background = 0x7f0b00e3;
		public static final int player2345_black = 0x7f0b00e4;
		public static final int player2345_blue = 0x7f0b00e5;
		public static final int player2345_clocktime = 0x7f0b00e6;
		public static final int player2345_durationtext = 0x7f0b00e7;
		public static final int player2345_green = 0x7f0b00e8;
		public static final int player2345_higtlight = 0x7f0b00e9;
		public static final int player2345_mediacontroller_bg = 0x7f0b00ea;
		public static final int player2345_mediacontroller_bg_pressed = 0x7f0b00eb;
		public static final int player2345_red = 0x7f0b00ec;
		public static final int player2345_title = 0x7f0b00ed;
		public static final int player2345_transparent = 0x7f0b00ee;
		public static final int player2345_white = 0x7f0b00ef;
		public static final int player2345_yellow = 0x7f0b00f0;
		public static final int ver_seekbar = 0x7f0b0180;
		public static final int ver_seekbar_bg = 0x7f0b0181;
		public static final int ver_seekbar_contain_bg = 0x7f0b0182;
		public static final int video_title_text = 0x7f0b0183;
	}
	
	/**
	 * Three dimension ids with prefix 0x7f07 that are not consecutive: 0x7f070012, 0x7f070014 and
	 * 0x7f070084.
	 */
	public static final class DimenRes{
		
		public static final int activity_horizontal_margin = 0x7f070012;
		public static final int activity_vertical_margin = 0x7f070014;
		public static final int progress_dis = 0x7f070084;

	}
	 
	/**
	 * Drawable ids with prefix 0x7f02, ascending in the order listed, from 0x7f020024 for back to
	 * 0x7f0203d2 for wifi, with many gaps.
	 */
	public static final class DrawableRes{

		public static final int back = 0x7f020024;
		public static final int dialog_bg = 0x7f0200aa;
		public static final int dialog_cancel_selector = 0x7f0200ac;
		public static final int dialog_ok_selector = 0x7f0200af;
		public static final int download_ico = 0x7f0200be;
		public static final int forbid_ico = 0x7f0200f9;
		public static final int go = 0x7f0200fd;
		public static final int guidle_bright = 0x7f020105;
		/**
		 * IdRes declares a constant with this same name whose value is 0x7f0c0204, so the two are
		 * not interchangeable.
		 */
		public static final int guidle_hand = 0x7f020106;
		public static final int guidle_jampan = 0x7f020107;
		public static final int guidle_jampan_h = 0x7f020108;
		public static final int guidle_volume = 0x7f020109;
		public static final int guidle_volume_middle = 0x7f02010a;
		public static final int guidle_volume_no = 0x7f02010b;
		public static final int loading = 0x7f02016f;
		public static final int lockclose_nor_btn = 0x7f020175;
		public static final int lockclose_pre_btn = 0x7f020176;
		public static final int lockup_nor_btn = 0x7f020177;
		public static final int lockup_pre_btn = 0x7f020178;
		public static final int locvideos_listbar = 0x7f020179;
		public static final int mute_icon = 0x7f0201b6;
		public static final int opertation_bg = 0x7f020203;
		public static final int phone = 0x7f02020a;
		public static final int play_volume_btn = 0x7f02020b;
		public static final int player2345_back_normal = 0x7f02020c;
		public static final int player2345_back_pressed = 0x7f02020d;
		public static final int player2345_backbtn_bg = 0x7f02020e;
		public static final int player2345_battery = 0x7f02020f;
		/**
		 * The six battery-level drawables take the consecutive values 0x7f020210 to 0x7f020215,
		 * but those values follow the text order of the names rather than the numeric level. For
		 * example, battery_100 is 0x7f020211 while battery_20 is 0x7f020212. Code that picks an
		 * icon from a charge level therefore has to map each level to its constant, because adding
		 * an offset to battery_0 would not work.
		 */
		public static final int player2345_battery_0 = 0x7f020210;
		public static final int player2345_battery_100 = 0x7f020211;
		public static final int player2345_battery_20 = 0x7f020212;
		public static final int player2345_battery_40 = 0x7f020213;
		public static final int player2345_battery_60 = 0x7f020214;
		public static final int player2345_battery_80 = 0x7f020215;
		public static final int player2345_dialog_bg = 0x7f020216;
		public static final int player2345_ic = 0x7f020217;
		public static final int player2345_lock = 0x7f020218;
		public static final int player2345_nolock = 0x7f020219;
		public static final int player2345_pause_normal = 0x7f02021a;
		public static final int player2345_pause_pressed = 0x7f02021b;
		public static final int player2345_pausebtn_bg = 0x7f02021c;
		public static final int player2345_play_centerbtn_bg = 0x7f02021d;
		public static final int player2345_play_normal = 0x7f02021e;
		public static final int player2345_play_pressed = 0x7f02021f;
		public static final int player2345_playbtn_bg = 0x7f020220;
		public static final int player2345_playbtn_c_normal = 0x7f020221;
		public static final int player2345_playbtn_c_pressed = 0x7f020222;
		public static final int player2345_primary_holo = 0x7f020223;
		public static final int player2345_progress_drawable = 0x7f020224;
		public static final int player2345_secondary_holo = 0x7f020225;
		public static final int player2345_thumb = 0x7f020226;
		public static final int player2345_thumb_clear = 0x7f020227;
		public static final int player2345_thumb_normal = 0x7f020228;
		public static final int player2345_thumb_pressed = 0x7f020229;
		public static final int player2345_togplay_bg = 0x7f02022a;
		public static final int player2345_togplay_disabled_bg = 0x7f02022b;
		public static final int player2345_track_holo_dark = 0x7f02022c;
		public static final int player2345_volum = 0x7f02022d;
		public static final int player2345_volum_disabled = 0x7f02022e;
		public static final int player2345_volum_mute = 0x7f02022f;
		public static final int player2345_volum_no_disabled = 0x7f020230;
		public static final int progress_loading_style = 0x7f020244;
		public static final int scrubber_progress_horizontal_holo_light = 0x7f020271;
		public static final int textview_color = 0x7f0202b5;
		public static final int video_brightness_bg = 0x7f020362;
		public static final int video_num_bg = 0x7f02036b;
		public static final int video_volumn_bg = 0x7f020377;
		public static final int volume_nor_btn = 0x7f020379;
		public static final int volume_pre_btn = 0x7f02037a;
		public static final int volumeno_nor_btn = 0x7f02037b;
		public static final int volumeno_pre_btn = 0x7f02037c;
		public static final int volumeseek_bg = 0x7f02037d;
		public static final int volumeseek_progress = 0x7f02037e;
		public static final int wifi = 0x7f0203d2;
	}
	
	/**
	 * View ids with prefix 0x7f0c, which are not listed in ascending order. For example,
	 * guidle_name (0x7f0c0202) comes after guidle_bg (0x7f0c0203), and top (0x7f0c005d) sits in
	 * the middle of the list.
	 */
	public static final class IdRes{

		public static final int guidle_bg = 0x7f0c0203;
		public static final int guidle_hand = 0x7f0c0204;
		public static final int guidle_name = 0x7f0c0202;
		public static final int net_error_bg = 0x7f0c0303;
		public static final int net_error_hint = 0x7f0c0304;
		public static final int hot_mv_img = 0x7f0c0283;
		public static final int hot_mv_name_id = 0x7f0c0284;
		public static final int hot_tag1 = 0x7f0c0285;
		public static final int hot_tag = 0x7f0c0286;
		public static final int hot_time1 = 0x7f0c0287;
		public static final int hot_time = 0x7f0c0288;
		public static final int top = 0x7f0c005d;
		public static final int content = 0x7f0c00d1;
		public static final int confirm = 0x7f0c014b;
		public static final int cancel = 0x7f0c0155;
		public static final int custom_dialog_layout = 0x7f0c0154;
		public static final int data = 0x7f0c0407;
		public static final int battery = 0x7f0c0406;
		public static final int play_pause = 0x7f0c03fb;
		/**
		 * super_v, normal_v and height_v are listed in that order, but their values run
		 * 0x7f0c0421, 0x7f0c0423, 0x7f0c0422, so the listing order says nothing about numeric
		 * order.
		 */
		public static final int super_v = 0x7f0c0421;
		public static final int normal_v = 0x7f0c0423;
		public static final int height_v = 0x7f0c0422;
		public static final int msg_tv = 0x7f0c0101;
		/**
		 * Together with time, volume, player_gesture_ani and the guidle_, bg, hand and status ids,
		 * this constant falls in the unbroken range 0x7f0c01fe to 0x7f0c0207, even though those
		 * constants are scattered through the list.
		 */
		public static final int brightness = 0x7f0c0201;
		public static final int show_local_list = 0x7f0c031c;
		public static final int player_progress = 0x7f0c031d;
		public static final int player_buffer = 0x7f0c031e;
		public static final int text_progress = 0x7f0c031f;
		public static final int volume = 0x7f0c0200;
		public static final int time = 0x7f0c01ff;
		public static final int hand = 0x7f0c0206;
		/**
		 * hand, status and bg match the suffixes of the StyleableRes.GestureView_ index constants,
		 * but those are array positions 0 to 2, while these are full 0x7f0c ids.
		 */
		public static final int status = 0x7f0c0207;
		public static final int topview = 0x7f0c0344;
		public static final int bg = 0x7f0c0205;
		public static final int play_name = 0x7f0c040a;
		public static final int play_back = 0x7f0c0409;
		public static final int play_back_name = 0x7f0c0408;
		public static final int bufferingview = 0x7f0c041b;
		public static final int volume_seekbar_view = 0x7f0c0403;
		public static final int playerControllView = 0x7f0c041a;
		public static final int surface_view = 0x7f0c0419;
		public static final int operation_volume_brightness = 0x7f0c041d;
		public static final int player_download_rate = 0x7f0c041c;
		public static final int operation_progress = 0x7f0c041f;
		public static final int operation_hint = 0x7f0c0420;
		public static final int operation_bg = 0x7f0c041e;
		public static final int video_dialog_cancel = 0x7f0c040b;
		public static final int bottomview = 0x7f0c0401;
		public static final int mediacontroller_volume_seekbar = 0x7f0c0404;
		public static final int mediacontroller_play_btn = 0x7f0c0405;
		public static final int mediacontroller_lock = 0x7f0c0402;
		public static final int mediacontroller_seekbar = 0x7f0c0400;
		/**
		 * StringRes has a constant of the same name with the value 0x7f0800f1, so which class
		 * qualifies the name decides whether a view id or a string id is used.
		 */
		public static final int mediacontroller_play_pause = 0x7f0c03fc;
		public static final int mediacontroller_time_current = 0x7f0c03fd;
		public static final int mediacontroller_time_total = 0x7f0c03ff;
		public static final int mediacontroller_volume = 0x7f0c03fe;
		public static final int net_error_again = 0x7f0c0305;
		public static final int player_gesture_ani = 0x7f0c01fe;
	}
	
	/**
	 * Seven style ids with prefix 0x7f0e, ascending in the order listed, from 0x7f0e0007 to
	 * 0x7f0e00b4.
	 */
	public static final class Style{
		public static final int AnimationBottom = 0x7f0e0007;
		public static final int AnimationTop = 0x7f0e0008;
		public static final int MediaController_SeekBar = 0x7f0e0022;
		public static final int MediaController_Text = 0x7f0e0023;
		public static final int dialog = 0x7f0e005a;
		public static final int list_style = 0x7f0e0068;
		public static final int volumeSeekbar = 0x7f0e00b4;
	}

	/**
	 * String ids with prefix 0x7f08, ascending in the order listed, from 0x7f080002 to 0x7f0801d5.
	 */
	public static final class StringRes{

		public static final int VideoView_error_button = 0x7f080002;
		public static final int VideoView_error_text_invalid_progressive_playback = 0x7f080003;
		public static final int VideoView_error_text_unknown = 0x7f080004;
		public static final int VideoView_error_title = 0x7f080005;
		public static final int action_settings = 0x7f08001a;
		public static final int download_rate = 0x7f08009d;
		public static final int drag_status_back = 0x7f0800a3;
		public static final int drag_status_go = 0x7f0800a4;
		public static final int init_decoders = 0x7f0800cc;
		public static final int last_watch_time = 0x7f0800d1;
		public static final int mediacontroller_play_pause = 0x7f0800f1;
		public static final int net_error_click = 0x7f0800fe;
		public static final int net_error_text = 0x7f0800ff;
		public static final int net_unable_toast = 0x7f080101;
		public static final int permission_group_tools_description = 0x7f080119;
		public static final int permission_group_tools_label = 0x7f08011a;
		public static final int permission_receive_messages_description = 0x7f08011b;
		public static final int permission_receive_messages_label = 0x7f08011c;
		public static final int permission_write_providers_description = 0x7f08011d;
		public static final int permission_write_providers_label = 0x7f08011e;
		public static final int player_buffering_msg = 0x7f080124;
		public static final int player_core_down_msg = 0x7f080125;
		public static final int player_core_downbuffering_msg = 0x7f080126;
		public static final int player_name = 0x7f080127;
		public static final int player_prompt_continue = 0x7f080128;
		public static final int player_prompt_downloadcore_fail = 0x7f080129;
		public static final int player_prompt_netunable_playvideo = 0x7f08012a;
		public static final int player_prompt_notwifi_downloadcore = 0x7f08012b;
		public static final int player_prompt_notwifi_playvideo = 0x7f08012c;
		public static final int video_layout_loading = 0x7f0801d1;
		/**
		 * The two vitamio_ entries take consecutive values, 0x7f0801d4 and 0x7f0801d5. They sit
		 * next to video_layout_loading (0x7f0801d1) with a gap of two values between them.
		 */
		public static final int vitamio_init_decoders = 0x7f0801d4;
		public static final int vitamio_library_app_name = 0x7f0801d5;
	}

	/**
	 * Layout ids with prefix 0x7f04. They are not fully ascending, because the last two are
	 * swapped relative to their values.
	 */
	public static final class LayoutRes{

		public static final int dialog_custom = 0x7f040027;
		public static final int gesture_ani = 0x7f04006c;
		public static final int gesture_guide_layout = 0x7f04006d;
		public static final int gesture_view = 0x7f04006e;
		public static final int gesture_view_h = 0x7f04006f;
		public static final int locvideos_list_item = 0x7f04008e;
		public static final int net_error = 0x7f0400a3;
		public static final int player2345_activity_localvideos = 0x7f0400ab;
		public static final int player2345_activity_player_init = 0x7f0400ac;
		public static final int player_progress_ui = 0x7f0400ad;
		public static final int video_ctroll_bottom = 0x7f0400f4;
		public static final int video_ctroll_layout = 0x7f0400f5;
		public static final int video_ctroll_top = 0x7f0400f6;
		public static final int video_dialog_custom = 0x7f0400f7;
		/**
		 * videotype_layout (0x7f0400fc) is listed before videoplayer_layout (0x7f0400fb), the
		 * reverse of their numeric order.
		 */
		public static final int videotype_layout = 0x7f0400fc;
		public static final int videoplayer_layout = 0x7f0400fb;
	}

	/**
	 * Pairs one attribute-id array with int constants that are positions in it, rather than ids. A
	 * value is looked up by indexing the array with one of those constants.
	 */
	public static final class StyleableRes{
		/**
		 * Five consecutive attribute ids from 0x7f010023 to 0x7f010027. The array itself is the
		 * only non-constant member here, so its contents are not inlined into callers the way the
		 * scalar ids are.
		 */
		public static final int[] GestureView = {
			0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
			0x7f010027
		};
		/**
		 * The index constants are declared in a different order from the array positions they
		 * select: bg is 0, hand 1, status 2, aniHor 3 and aniDur 4. For example,
		 * GestureView[GestureView_aniDur] is GestureView[4], which is 0x7f010027, the last
		 * element. Each index must stay below the array length of five, so a new attribute needs
		 * both a new array element and a new index constant for its position.
		 */
		public static final int GestureView_aniDur = 4;
		public static final int GestureView_aniHor = 3;
		public static final int GestureView_bg = 0;
		public static final int GestureView_hand = 1;
		public static final int GestureView_status = 2;
	}

}
