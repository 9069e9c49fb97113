package com.syrora.dorsavan;

/**
 * Resource index class. The nested drawable class maps drawable resource
 * names to their ids.
 */
public final class R {

	public static final class drawable {
		public static final int dev_iir_copy_key_learn_58_2 = 0x7f080145;
		public static final int dev_iir_copy_key_learn_59_0 = 0x7f080146;

		public static final int dev_iir_copy_key_learn_59_1 = 0x7f080147;
		public static final int dev_iir_copy_key_learn_59_2 = 0x7f080148;

		public static final int dev_iir_copy_key_learn_5_0 = 0x7f080149;

		public static final int dev_iir_copy_key_learn_5_1 = 0x7f08014a;
		public static final int dev_iir_copy_key_learn_5_2 = 0x7f08014b;
		public static final int dev_iir_copy_key_learn_60_2 = 0x7f08014c;
		public static final int dev_iir_copy_key_learn_6_0 = 0x7f08014d;
		public static final int dev_iir_copy_key_learn_6_1 = 0x7f08014e;
		public static final int dev_iir_copy_key_learn_6_2 = 0x7f08014f;

		public static final int dev_iir_copy_key_learn_75_0 = 0x7f080150;
		public static final int dev_iir_copy_key_learn_75_1 = 0x7f080151;
		public static final int dev_iir_copy_key_learn_75_2 = 0x7f080152;

		public static final int dev_iir_copy_key_learn_76_0 = 0x7f080153;
		public static final int dev_iir_copy_key_learn_76_1 = 0x7f080154;
		public static final int dev_iir_copy_key_learn_76_2 = 0x7f080155;

		public static final int dev_iir_copy_key_learn_77_0 = 0x7f080156;
		public static final int dev_iir_copy_key_learn_77_1 = 0x7f080157;
		public static final int dev_iir_copy_key_learn_77_2 = 0x7f080158;

		public static final int dev_iir_copy_key_learn_78_0 = 0x7f080159;
		public static final int dev_iir_copy_key_learn_78_1 = 0x7f08015a;
		public static final int dev_iir_copy_key_learn_78_2 = 0x7f08015b;

		public static final int dev_iir_copy_key_learn_79_0 = 0x7f08015c;
		public static final int dev_iir_copy_key_learn_79_1 = 0x7f08015d;
		public static final int dev_iir_copy_key_learn_79_2 = 0x7f08015e;

		public static final int dev_iir_copy_key_learn_7_0 = 0x7f08015f;
		public static final int dev_iir_copy_key_learn_7_1 = 0x7f080160;
		public static final int dev_iir_copy_key_learn_7_2 = 0x7f080161;
		public static final int dev_iir_copy_key_learn_80_0 = 0x7f080162;
		public static final int dev_iir_copy_key_learn_80_1 = 0x7f080163;
		public static final int dev_iir_copy_key_learn_80_2 = 0x7f080164;

		public static final int dev_iir_copy_key_learn_8_0 = 0x7f080165;

		public static final int dev_iir_copy_key_learn_8_1 = 0x7f080166;

		public static final int dev_iir_copy_key_learn_8_2 = 0x7f080167;
		public static final int dev_iir_copy_key_learn_9_0 = 0x7f080168;

		public static final int dev_iir_copy_key_learn_9_1 = 0x7f080169;

		public static final int dev_iir_copy_key_learn_9_2 = 0x7f08016a;

		public static final int dev_iir_copy_waiting_dialog_ig = 0x7f08016b;
		public static final int dev_iir_dev_do_rep = 0x7f08016c;

		public static final int dev_iir_dev_do_rep_on = 0x7f08016d;

		public static final int dev_iir_dev_do_stop = 0x7f08016e;
		public static final int dev_iir_dev_do_stop_on = 0x7f08016f;
		public static final int dev_iir_dvd = 0x7f080170;
		public static final int dev_iir_dvd1 = 0x7f080171;
		public static final int dev_iir_dvd_do_adv = 0x7f080172;

		public static final int dev_iir_dvd_do_adv_on = 0x7f080173;
		public static final int dev_iir_dvd_do_event = 0x7f080174;
		public static final int dev_iir_dvd_do_jin = 0x7f080175;
		public static final int dev_iir_dvd_do_jin_on = 0x7f080176;

		public static final int dev_iir_dvd_do_paly = 0x7f080177;

		public static final int dev_iir_dvd_do_paly_on = 0x7f080178;

		public static final int dev_iir_dvd_do_power = 0x7f080179;
		public static final int dev_iir_dvd_do_power_on = 0x7f08017a;

		public static final int dev_iir_dvd_do_pre = 0x7f08017b;

		public static final int dev_iir_dvd_do_pre_on = 0x7f08017c;

		public static final int dev_iir_dvd_do_tan = 0x7f08017d;
		public static final int dev_iir_dvd_do_tan_on = 0x7f08017e;

		public static final int dev_iir_dvd_do_tui = 0x7f08017f;

		public static final int dev_iir_dvd_do_tui_on = 0x7f080180;

		public static final int dev_iir_dvd_do_vol = 0x7f080181;
		public static final int dev_iir_event_do_ = 0x7f080182;

		public static final int dev_iir_fe9 = 0x7f080183;

		public static final int dev_iir_feb = 0x7f080184;

		public static final int dev_iir_fec = 0x7f080185;
		public static final int dev_iir_fee = 0x7f080186;
		public static final int dev_iir_learn_and_ok_shape = 0x7f080187;
		public static final int dev_iir_learn_to_del = 0x7f080188;
		public static final int dev_iir_learn_to_light = 0x7f080189;
		public static final int dev_iir_link_fail = 0x7f08018a;

		public static final int dev_iir_link_type_gv_widght = 0x7f08018b;
		public static final int dev_iir_linking = 0x7f08018c;
		public static final int dev_iir_lookfor = 0x7f08018d;
		public static final int dev_iir_lookfor_dialog_shape = 0x7f08018e;

		public static final int dev_iir_power_off = 0x7f08018f;

		public static final int dev_iir_power_on = 0x7f080190;

		public static final int dev_iir_poweroff = 0x7f080191;
		public static final int dev_iir_poweron = 0x7f080192;
		public static final int dev_iir_report = 0x7f080193;
		public static final int dev_iir_search = 0x7f080194;

		public static final int dev_iir_search_one = 0x7f080195;

		public static final int dev_iir_shape = 0x7f080196;

		public static final int dev_iir_to_do_key_on = 0x7f080197;
		public static final int dev_iir_tv = 0x7f080198;
		public static final int dev_iir_tv1 = 0x7f080199;
		public static final int dev_iir_tvjidinghe_do_123 = 0x7f08019a;

		public static final int dev_iir_tvjidinghe_do_123_on = 0x7f08019b;

		public static final int dev_iir_tvjidinghe_do_one = 0x7f08019c;

		public static final int dev_iir_tvjidinghe_do_one_on = 0x7f08019d;

		public static final int dev_iir_tvjidinghe_do_power = 0x7f08019e;
		public static final int dev_iir_tvjidinghe_do_power_on = 0x7f08019f;

		public static final int dev_iir_tvjidinghe_do_ret = 0x7f0801a0;
		public static final int dev_iir_tvjidinghe_do_ret_on = 0x7f0801a1;
		public static final int dev_iir_tvjidinghe_do_tv_power = 0x7f0801a2;
		public static final int dev_iir_tvjidinghe_do_tv_power_on = 0x7f0801a3;
		public static final int dev_iir_voice = 0x7f0801a4;
		public static final int dev_iir_voice1 = 0x7f0801a5;
		public static final int dev_iir_vol_do_info = 0x7f0801a6;
		public static final int dev_iir_vol_do_info_on = 0x7f0801a7;
		public static final int dev_iir_vol_do_stop_vol = 0x7f0801a8;

		public static final int dev_iir_vol_do_stop_vol_on = 0x7f0801a9;

		public static final int dev_iir_xiaomibox = 0x7f0801aa;

		public static final int dev_iir_xiaomibox1 = 0x7f0801ab;

		public static final int dev_intelligent_household = 0x7f0801ac;

		public static final int dialog_notify = 0x7f0801ad;

		public static final int dialog_notify_sure = 0x7f0801ae;

		public static final int etv_input_gray = 0x7f0801af;
		public static final int gesture = 0x7f0801b0;

		public static final int hk_add2_button = 0x7f0801b1;

		public static final int hk_add2_button_sel = 0x7f0801b2;

		public static final int hk_add3_button = 0x7f0801b3;
		public static final int hk_add3_button_sel = 0x7f0801b4;
		public static final int hk_add_button = 0x7f0801b5;
		public static final int hk_add_button_dis = 0x7f0801b6;
		public static final int hk_add_button_sel = 0x7f0801b7;
		public static final int hk_add_camera_button_dis = 0x7f0801b8;
		public static final int hk_add_device_number_bg = 0x7f0801b9;
		public static final int hk_alarm_encrypt_image_mid = 0x7f0801ba;
		public static final int hk_amplify_screen_dis = 0x7f0801bb;
		public static final int hk_amplify_screen_normal = 0x7f0801bc;
		public static final int hk_amplify_screen_pressed = 0x7f0801bd;
		public static final int hk_arrow_down = 0x7f0801be;
		public static final int hk_arrow_next = 0x7f0801bf;
		public static final int hk_auto_button_blue_sel = 0x7f0801c0;

		public static final int hk_auto_button_bule = 0x7f0801c1;
		public static final int hk_auto_button_red = 0x7f0801c2;

		public static final int hk_auto_button_red_sel = 0x7f0801c3;
		public static final int hk_auto_wifi_add_success_2 = 0x7f0801c4;

		public static final int hk_auto_wifi_cicle_120 = 0x7f0801c5;
		public static final int hk_auto_wifi_cicle_240 = 0x7f0801c6;
		public static final int hk_auto_wifi_cicle_bg = 0x7f0801c7;
		public static final int hk_auto_wifi_failed = 0x7f0801c8;
		public static final int hk_auto_wifi_link_account_bg = 0x7f0801c9;

		public static final int hk_auto_wifi_wait = 0x7f0801ca;
		public static final int hk_auto_wifi_wait1 = 0x7f0801cb;
		public static final int hk_auto_wifi_wait2 = 0x7f0801cc;
		public static final int hk_auto_wifi_wait3 = 0x7f0801cd;
		public static final int hk_auto_wifi_wait4 = 0x7f0801ce;
		public static final int hk_autologin_off = 0x7f0801cf;

		public static final int hk_autologin_on = 0x7f0801d0;

		public static final int hk_back = 0x7f0801d1;

		public static final int hk_back_press = 0x7f0801d2;
		public static final int hk_backbtn_selector = 0x7f0801d3;
		public static final int hk_bg = 0x7f0801d4;
		public static final int hk_border = 0x7f0801d5;
		public static final int hk_border_selector = 0x7f0801d6;

		public static final int hk_border_transparent = 0x7f0801d7;
		public static final int hk_btn_2_normal = 0x7f0801d8;
		public static final int hk_btn_2_select = 0x7f0801d9;
		public static final int hk_btn_auto_blue_selector = 0x7f0801da;
		public static final int hk_btn_auto_red_selector = 0x7f0801db;
		public static final int hk_btn_collect = 0x7f0801dc;

		public static final int hk_btn_collect_prs = 0x7f0801dd;

		public static final int hk_btn_r1_retry_dis = 0x7f0801de;
		public static final int hk_btn_r1_retry_normal = 0x7f0801df;
		public static final int hk_btn_r1_retry_pressed = 0x7f0801e0;

		public static final int hk_btn_r1_retry_selector = 0x7f0801e1;

		public static final int hk_btn_white_selector = 0x7f0801e2;
		public static final int hk_camera_list_item = 0x7f0801e3;
		public static final int hk_camera_list_item_press = 0x7f0801e4;
		public static final int hk_camera_list_refresh = 0x7f0801e5;
		public static final int hk_cameralist_add_camer_btn = 0x7f0801e6;
		public static final int hk_cameralist_add_camer_btn_sel = 0x7f0801e7;
		public static final int hk_cameralist_button_selector = 0x7f0801e8;
		public static final int hk_cameralist_history_video_selector = 0x7f0801e9;
		public static final int hk_cameralist_item_selector = 0x7f0801ea;
		public static final int hk_capture = 0x7f0801eb;

		public static final int hk_capture_disable = 0x7f0801ec;
		public static final int hk_capture_press = 0x7f0801ed;
		public static final int hk_capturebtn_selector = 0x7f0801ee;
		public static final int hk_check_selector = 0x7f0801ef;
		public static final int hk_checked = 0x7f0801f0;
		public static final int hk_circle_roate_drawable = 0x7f0801f1;
		public static final int hk_ckb_normal = 0x7f0801f2;
		public static final int hk_ckb_selected = 0x7f0801f3;

		public static final int hk_ckb_selector = 0x7f0801f4;
		public static final int hk_code = 0x7f0801f5;
		public static final int hk_collect_btn_selector = 0x7f0801f6;
		public static final int hk_collect_loading = 0x7f0801f7;
		public static final int hk_common_loading = 0x7f0801f8;
		public static final int hk_common_loading_indeterminate = 0x7f0801f9;

		public static final int hk_common_number_bg = 0x7f0801fa;
		public static final int hk_common_refresh = 0x7f0801fb;

		public static final int hk_common_refresh_indeterminate = 0x7f0801fc;
		public static final int hk_common_title = 0x7f0801fd;
		public static final int hk_common_title_back = 0x7f0801fe;
		public static final int hk_common_title_back_sel = 0x7f0801ff;
		public static final int hk_common_title_back_selector = 0x7f080200;
		public static final int hk_common_title_cancel = 0x7f080201;
		public static final int hk_common_title_cancel_sel = 0x7f080202;
		public static final int hk_common_title_cancel_selector = 0x7f080203;
		public static final int hk_common_title_confirm = 0x7f080204;
		public static final int hk_common_title_confirm_dis = 0x7f080205;

		public static final int hk_common_title_confirm_sel = 0x7f080206;
		public static final int hk_common_title_input = 0x7f080207;
		public static final int hk_common_title_input_sel = 0x7f080208;
		public static final int hk_common_title_input_selector = 0x7f080209;
		public static final int hk_common_title_more = 0x7f08020a;

		public static final int hk_common_title_more_sel = 0x7f08020b;
		public static final int hk_common_title_refresh = 0x7f08020c;
		public static final int hk_common_title_setup = 0x7f08020d;
		public static final int hk_common_title_setup_sel = 0x7f08020e;
		public static final int hk_common_title_setup_selector = 0x7f08020f;
		public static final int hk_common_title_share = 0x7f080210;
		public static final int hk_common_title_share_sel = 0x7f080211;
		public static final int hk_common_title_vertical_more = 0x7f080212;
		public static final int hk_common_title_vertical_more_dark = 0x7f080213;
		public static final int hk_common_title_vertical_more_dark_dis = 0x7f080214;
		public static final int hk_common_title_vertical_more_dark_selector = 0x7f080215;
		public static final int hk_common_title_vertical_more_sel = 0x7f080216;
		public static final int hk_connect_reset = 0x7f080217;
		public static final int hk_connect_wifi1 = 0x7f080218;
		public static final int hk_connect_wifi2 = 0x7f080219;
		public static final int hk_connect_wifi3 = 0x7f08021a;
		public static final int hk_connect_wifi4 = 0x7f08021b;

		public static final int hk_connect_wifi_bg = 0x7f08021c;
		public static final int hk_control_bar_bg = 0x7f08021d;
		public static final int hk_decode_failed_tip_bg = 0x7f08021e;
		public static final int hk_defalut_alarm = 0x7f08021f;
		public static final int hk_default_figure = 0x7f080220;
		public static final int hk_del_button = 0x7f080221;
		public static final int hk_del_button_dis = 0x7f080222;
		public static final int hk_del_button_sel = 0x7f080223;
		public static final int hk_del_button_selector = 0x7f080224;
		public static final int hk_device_c1 = 0x7f080225;
		public static final int hk_device_c1_rotate = 0x7f080226;
		public static final int hk_device_door = 0x7f080227;
		public static final int hk_device_dvr = 0x7f080228;
		public static final int hk_device_f1 = 0x7f080229;
		public static final int hk_device_gas = 0x7f08022a;
		public static final int hk_device_h2c = 0x7f08022b;
		public static final int hk_device_h2s = 0x7f08022c;

		public static final int hk_device_infrared = 0x7f08022d;
		public static final int hk_device_ipc_dome = 0x7f08022e;

		public static final int hk_device_move_magnetometer = 0x7f08022f;
		public static final int hk_device_n1 = 0x7f080230;
		public static final int hk_device_normal = 0x7f080231;

		public static final int hk_device_offline = 0x7f080232;

		public static final int hk_device_other = 0x7f080233;
		public static final int hk_device_pic_4_dvr = 0x7f080234;
		public static final int hk_device_pic_8_16_dvr = 0x7f080235;
		public static final int hk_device_pic_8_16_nvr = 0x7f080236;
		public static final int hk_device_r1 = 0x7f080237;
		public static final int hk_device_r2 = 0x7f080238;
		public static final int hk_device_remote = 0x7f080239;
		public static final int hk_device_smoke = 0x7f08023a;
		public static final int hk_device_w1 = 0x7f08023b;
		public static final int hk_device_water = 0x7f08023c;

		public static final int hk_device_wifi = 0x7f08023d;
		public static final int hk_device_wifi2 = 0x7f08023e;
		public static final int hk_device_wifi3 = 0x7f08023f;

		public static final int hk_device_x1 = 0x7f080240;
		public static final int hk_device_x2 = 0x7f080241;
		public static final int hk_device_x3 = 0x7f080242;
		public static final int hk_display_frame = 0x7f080243;
		public static final int hk_down_horizontal = 0x7f080244;
		public static final int hk_down_twinkle = 0x7f080245;
		public static final int hk_download8 = 0x7f080246;
		public static final int hk_equipment = 0x7f080247;
		public static final int hk_equipment_sel = 0x7f080248;
		public static final int hk_equipment_selector = 0x7f080249;

		public static final int hk_event_list_fail_pic = 0x7f08024a;
		public static final int hk_exit = 0x7f08024b;
		public static final int hk_exit_sel = 0x7f08024c;
		public static final int hk_exit_selector = 0x7f08024d;
		public static final int hk_ez_border = 0x7f08024e;
		public static final int hk_ez_border_selector = 0x7f08024f;
		public static final int hk_ez_btn_r1_retry_selector = 0x7f080250;
		public static final int hk_ez_leave_message_play_selector = 0x7f080251;
		public static final int hk_ez_play_video_selector = 0x7f080252;
		public static final int hk_ez_real_play = 0x7f080253;
		public static final int hk_ez_real_play_sel = 0x7f080254;
		public static final int hk_ez_reaty_btn_selector = 0x7f080255;
		public static final int hk_ez_remote_list_pause_btn_selector = 0x7f080256;
		public static final int hk_ezopen_vertical_preview_sound_off_selector = 0x7f080257;
		public static final int hk_ezopen_vertical_preview_sound_selector = 0x7f080258;
		public static final int hk_face_image3 = 0x7f080259;
		public static final int hk_failure_account = 0x7f08025a;
		public static final int hk_failure_server = 0x7f08025b;
		public static final int hk_failure_wifi = 0x7f08025c;

		public static final int hk_flashlight = 0x7f08025d;
		public static final int hk_flashlight_closed = 0x7f08025e;

		public static final int hk_flashlight_selector = 0x7f08025f;
		public static final int hk_fullscreen_button_selector = 0x7f080260;
		public static final int hk_goback = 0x7f080261;
		public static final int hk_goback_dis = 0x7f080262;
		public static final int hk_goback_sel = 0x7f080263;
		public static final int hk_gohead = 0x7f080264;
		public static final int hk_gohead_dis = 0x7f080265;
		public static final int hk_gohead_sel = 0x7f080266;
		public static final int hk_graybtn = 0x7f080267;

		public static final int hk_graybtn_press = 0x7f080268;
		public static final int hk_graybtn_secetor = 0x7f080269;
		public static final int hk_grouplayout_item_bg_selector = 0x7f08026a;
		public static final int hk_h_bg = 0x7f08026b;
		public static final int hk_h_bg_sel = 0x7f08026c;
		public static final int hk_h_talk = 0x7f08026d;
		public static final int hk_h_talk_sel = 0x7f08026e;
		public static final int hk_hide_bg2_1 = 0x7f08026f;
		public static final int hk_hide_bg2_2 = 0x7f080270;
		public static final int hk_hide_bg2_3 = 0x7f080271;
		public static final int hk_hide_bg2_4 = 0x7f080272;
		public static final int hk_hide_bg2_5 = 0x7f080273;
		public static final int hk_hide_bg2_6 = 0x7f080274;
		public static final int hk_hide_bg2_7 = 0x7f080275;
		public static final int hk_hide_bg2_8 = 0x7f080276;
		public static final int hk_hide_bg2_9 = 0x7f080277;
		public static final int hk_history_video = 0x7f080278;

		public static final int hk_history_video_dis = 0x7f080279;
		public static final int hk_history_video_sel = 0x7f08027a;

		public static final int hk_horizontal_fullscreen_button_selector = 0x7f08027b;
		public static final int hk_horizontal_shrink_screen_normal = 0x7f08027c;
		public static final int hk_horizontal_shrink_screen_pressed = 0x7f08027d;
		public static final int hk_ic_action_search = 0x7f08027e;
		public static final int hk_ic_launcher = 0x7f08027f;
		public static final int hk_icn_btn_bg_plus = 0x7f080280;

		public static final int hk_input_shade = 0x7f080281;
		public static final int hk_inputlayout_bg = 0x7f080282;

		public static final int hk_interface_call_btn_selector = 0x7f080283;
		public static final int hk_join_qq_group = 0x7f080284;

		public static final int hk_leave_message_play = 0x7f080285;
		public static final int hk_leave_message_play_sel = 0x7f080286;
		public static final int hk_leave_message_play_selector = 0x7f080287;
		public static final int hk_left_horizontal = 0x7f080288;
		public static final int hk_left_twinkle = 0x7f080289;
		public static final int hk_link_account1 = 0x7f08028a;
		public static final int hk_link_account2 = 0x7f08028b;
		public static final int hk_link_account3 = 0x7f08028c;
		public static final int hk_link_account4 = 0x7f08028d;
		public static final int hk_load_failed_bg = 0x7f08028e;
		public static final int hk_lock_bg = 0x7f08028f;
		public static final int hk_login_btn_selector = 0x7f080290;
		public static final int hk_login_logo = 0x7f080291;
		public static final int hk_login_logo_button = 0x7f080292;
		public static final int hk_login_logo_button_sel = 0x7f080293;
		public static final int hk_logo_loading_1 = 0x7f080294;
		public static final int hk_logo_loading_2 = 0x7f080295;
		public static final int hk_logo_loading_3 = 0x7f080296;
		public static final int hk_logo_loading_4 = 0x7f080297;

		public static final int hk_message = 0x7f080298;
		public static final int hk_message_a1_bg = 0x7f080299;
		public static final int hk_message_back = 0x7f08029a;
		public static final int hk_message_back_sel = 0x7f08029b;
		public static final int hk_message_back_selector = 0x7f08029c;

		public static final int hk_message_border_bg = 0x7f08029d;

		public static final int hk_message_callhelp = 0x7f08029e;

		public static final int hk_message_door = 0x7f08029f;
		public static final int hk_message_infrared = 0x7f0802a0;
		public static final int hk_message_item_bg_selector = 0x7f0802a1;

		public static final int hk_message_play = 0x7f0802a2;
		public static final int hk_message_play_dis = 0x7f0802a3;
		public static final int hk_message_play_sel = 0x7f0802a4;
		public static final int hk_message_play_selector = 0x7f0802a5;
		public static final int hk_message_sel = 0x7f0802a6;
		public static final int hk_message_smoke = 0x7f0802a7;
		public static final int hk_message_video = 0x7f0802a8;
		public static final int hk_message_video_dis = 0x7f0802a9;
		public static final int hk_message_video_sel = 0x7f0802aa;
		public static final int hk_message_video_selector = 0x7f0802ab;
		public static final int hk_my_add = 0x7f0802ac;
		public static final int hk_my_cover = 0x7f0802ad;
		public static final int hk_my_no_video = 0x7f0802ae;
		public static final int hk_my_progress_drawable = 0x7f0802af;
		public static final int hk_my_shoping = 0x7f0802b0;
		public static final int hk_my_switch_off = 0x7f0802b1;
		public static final int hk_my_switch_on = 0x7f0802b2;
		public static final int hk_my_switch_selector = 0x7f0802b3;
		public static final int hk_name_del = 0x7f0802b4;

		public static final int hk_name_del_sel = 0x7f0802b5;

		public static final int hk_name_del_selector = 0x7f0802b6;
		public static final int hk_no_message = 0x7f0802b7;
		public static final int hk_no_read = 0x7f0802b8;
		public static final int hk_nomessage = 0x7f0802b9;
		public static final int hk_notify_bg = 0x7f0802ba;
		public static final int hk_number_bg = 0x7f0802bb;
		public static final int hk_offline = 0x7f0802bc;

		public static final int hk_open_cameralist_alarmlist_selector = 0x7f0802bd;
		public static final int hk_open_cameralist_button_selector = 0x7f0802be;
		public static final int hk_open_cameralist_remotepb_selector = 0x7f0802bf;
		public static final int hk_open_cameralist_setup_selector = 0x7f0802c0;
		public static final int hk_opinion = 0x7f0802c1;
		public static final int hk_palyback_alarm_icon2 = 0x7f0802c2;
		public static final int hk_palyback_close = 0x7f0802c3;
		public static final int hk_palyback_close_sel = 0x7f0802c4;
		public static final int hk_palyback_close_selector = 0x7f0802c5;
		public static final int hk_palyback_date_down = 0x7f0802c6;
		public static final int hk_palyback_date_down_sel = 0x7f0802c7;
		public static final int hk_palyback_full_down = 0x7f0802c8;
	}
}
