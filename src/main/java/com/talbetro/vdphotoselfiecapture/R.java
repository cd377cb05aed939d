package com.talbetro.vdphotoselfiecapture;

public final class R {
    private R() {
    }

    public static final class color {
        public static int vd_photo_black = 2131100841;
        public static int vd_photo_black_overlay = 2131100842;
        public static int vd_photo_close = 2131100843;
        public static int vd_photo_colorAccent = 2131100844;
        public static int vd_photo_colorPrimary = 2131100845;
        public static int vd_photo_colorPrimaryDark = 2131100846;
        public static int vd_photo_dialogBackground = 2131100847;
        public static int vd_photo_dialogButton = 2131100848;
        public static int vd_photo_far = 2131100849;
        public static int vd_photo_gray_tutorial_points_color = 2131100850;
        public static int vd_photo_middle = 2131100851;
        public static int vd_photo_secundary_help_gray_color = 2131100852;
        public static int vd_photo_selfie_green = 2131100853;
        public static int vd_photo_selfie_red = 2131100854;
        public static int vd_photo_title_colors = 2131100855;
        public static int vd_photo_transparent = 2131100856;
        public static int vd_photo_transparent_grey = 2131100857;
        public static int vd_photo_transparent_layer = 2131100858;
        public static int vd_photo_transparent_white = 2131100859;
        public static int vd_photo_very_close = 2131100860;
        public static int vd_photo_very_far = 2131100861;
        public static int vd_photo_white = 2131100862;

        private color() {
        }
    }

    public static final class dimen {
        public static int vd_photo_alert_title_size = 2131166019;
        public static int vd_photo_document_face_text_size = 2131166020;
        public static int vd_photo_principal_help_text_size = 2131166021;
        public static int vd_photo_secundary_help_text_size = 2131166022;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int smart_selfie_image = 2131231097;
        public static int vd_photo_alert_error_button = 2131231110;
        public static int vd_photo_arrow_0 = 2131231111;
        public static int vd_photo_arrow_1 = 2131231112;
        public static int vd_photo_arrow_2 = 2131231113;
        public static int vd_photo_arrow_3 = 2131231114;
        public static int vd_photo_arrow_4 = 2131231115;
        public static int vd_photo_arrow_5 = 2131231116;
        public static int vd_photo_closebutton = 2131231117;
        public static int vd_photo_error1 = 2131231118;
        public static int vd_photo_error2 = 2131231119;
        public static int vd_photo_error3 = 2131231120;
        public static int vd_photo_help = 2131231121;
        public static int vd_photo_nextbuttonarrow2 = 2131231122;
        public static int vd_photo_previousbuttonarrow2 = 2131231123;
        public static int vd_photo_rectangle_helper = 2131231124;
        public static int vd_photo_slide_circle = 2131231125;
        public static int vd_photo_tutorial1 = 2131231126;
        public static int vd_photo_tutorial2 = 2131231127;
        public static int vd_photo_tutorial3_ngas = 2131231128;
        public static int vd_photo_tutorial3_smile = 2131231129;
        public static int vd_photo_zenratro_logo_blue_coral = 2131231130;

        private drawable() {
        }
    }

    public static final class id {
        public static int alert_error_button = 2131296334;
        public static int alert_error_description = 2131296335;
        public static int alert_error_step1 = 2131296336;
        public static int alert_error_step1_image = 2131296337;
        public static int alert_error_step2 = 2131296338;
        public static int alert_error_step2_image = 2131296339;
        public static int alert_error_step3 = 2131296340;
        public static int alert_error_step3_image = 2131296341;
        public static int alert_error_title = 2131296342;
        public static int alert_error_title_line = 2131296343;
        public static int firstLinear = 2131296486;
        public static int imagetutorial = 2131296530;
        public static int landscape_countdown_text_view_left = 2131296542;
        public static int linearPoints = 2131296551;
        public static int nextButton = 2131296629;
        public static int previousButton = 2131296692;
        public static int tutorialsteps = 2131296826;
        public static int tutorialtitle = 2131296827;
        public static int vd_photo_arrow_bottom = 2131296872;
        public static int vd_photo_arrow_left = 2131296873;
        public static int vd_photo_arrow_right = 2131296874;
        public static int vd_photo_arrow_top = 2131296875;
        public static int vd_photo_check_selfie_text = 2131296876;
        public static int vd_photo_close_button = 2131296877;
        public static int vd_photo_container = 2131296878;
        public static int vd_photo_countdown_text_view = 2131296879;
        public static int vd_photo_face_oval = 2131296880;
        public static int vd_photo_gifIv = 2131296881;
        public static int vd_photo_gifIv2 = 2131296882;
        public static int vd_photo_image = 2131296883;
        public static int vd_photo_imageView = 2131296884;
        public static int vd_photo_information = 2131296885;
        public static int vd_photo_landscape_countdown_text_view_right = 2131296886;
        public static int vd_photo_mask_arrow_container = 2131296887;
        public static int vd_photo_negative_button = 2131296888;
        public static int vd_photo_ngas_step_text = 2131296889;
        public static int vd_photo_orientation_guide_image_view = 2131296890;
        public static int vd_photo_popup = 2131296891;
        public static int vd_photo_position_or_smile_text_view = 2131296892;
        public static int vd_photo_position_or_smile_view = 2131296893;
        public static int vd_photo_positive_button = 2131296894;
        public static int vd_photo_preview_surface = 2131296895;
        public static int vd_photo_second_linear = 2131296896;
        public static int vd_photo_smile_image_view = 2131296897;
        public static int vd_photo_tick_view = 2131296898;
        public static int vd_photo_translucent_layer = 2131296899;
        public static int vd_photo_tutorial_container = 2131296900;
        public static int vd_photo_tutorial_continue_button = 2131296901;
        public static int vd_photo_tutorial_general_title = 2131296902;
        public static int vd_photo_tutorial_view_pager = 2131296903;
        public static int vd_photo_zenratro_logo = 2131296904;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_selfie = 2131492898;
        public static int activity_selfie_tutorial = 2131492899;
        public static int activity_show_selfie = 2131492900;
        public static int alert_alive_selfie_error = 2131492901;
        public static int fragment_selfie = 2131492928;
        public static int fragment_selfie_tutorial = 2131492929;
        public static int tutorial_item = 2131493004;
        public static int vd_photo_popup_window = 2131493005;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int vd_photo_circle = 2131623941;
        public static int vd_photo_tick = 2131623942;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int vd_photo_bottom = 2131820546;
        public static int vd_photo_bottomtocenter = 2131820547;
        public static int vd_photo_centertobottom = 2131820548;
        public static int vd_photo_centertoleft = 2131820549;
        public static int vd_photo_centertoright = 2131820550;
        public static int vd_photo_centertotop = 2131820551;
        public static int vd_photo_left = 2131820552;
        public static int vd_photo_lefttocenter = 2131820553;
        public static int vd_photo_right = 2131820554;
        public static int vd_photo_righttocenter = 2131820555;
        public static int vd_photo_sound_ok = 2131820556;
        public static int vd_photo_top = 2131820557;
        public static int vd_photo_toptocenter = 2131820558;

        private raw() {
        }
    }

    public static final class string {
        public static int vd_photo_app_name = 2131886354;
        public static int vd_photo_bring_closer_face_text = 2131886355;
        public static int vd_photo_center_face_text = 2131886356;
        public static int vd_photo_check_selfie_text = 2131886357;
        public static int vd_photo_continue_text = 2131886358;
        public static int vd_photo_device_incorrect_position = 2131886359;
        public static int vd_photo_error_cant_decode_token = 2131886360;
        public static int vd_photo_fixed_oval_down = 2131886361;
        public static int vd_photo_fixed_oval_up = 2131886362;
        public static int vd_photo_info_alert = 2131886363;
        public static int vd_photo_like = 2131886364;
        public static int vd_photo_movement_bottom = 2131886365;
        public static int vd_photo_movement_center = 2131886366;
        public static int vd_photo_movement_left = 2131886367;
        public static int vd_photo_movement_right = 2131886368;
        public static int vd_photo_movement_top = 2131886369;
        public static int vd_photo_next_button = 2131886370;
        public static int vd_photo_ngas_alert_error_button = 2131886371;
        public static int vd_photo_ngas_alert_error_description = 2131886372;
        public static int vd_photo_ngas_alert_error_step1 = 2131886373;
        public static int vd_photo_ngas_alert_error_step2 = 2131886374;
        public static int vd_photo_ngas_alert_error_step3 = 2131886375;
        public static int vd_photo_ngas_alert_error_title = 2131886376;
        public static int vd_photo_ngas_step_name = 2131886377;
        public static int vd_photo_ngas_step_number = 2131886378;
        public static int vd_photo_no_face = 2131886379;
        public static int vd_photo_permission_camera = 2131886380;
        public static int vd_photo_permission_required = 2131886381;
        public static int vd_photo_please_wait = 2131886382;
        public static int vd_photo_previous_button = 2131886383;
        public static int vd_photo_repeat_text = 2131886384;
        public static int vd_photo_selfie_help_text = 2131886385;
        public static int vd_photo_selfie_step_name = 2131886386;
        public static int vd_photo_selfie_tutorial_general_title = 2131886387;
        public static int vd_photo_selfie_tutorial_ngas_step3_description = 2131886388;
        public static int vd_photo_selfie_tutorial_ngas_step3_title = 2131886389;
        public static int vd_photo_selfie_tutorial_smile_step3_description = 2131886390;
        public static int vd_photo_selfie_tutorial_smile_step3_title = 2131886391;
        public static int vd_photo_selfie_tutorial_step1_description = 2131886392;
        public static int vd_photo_selfie_tutorial_step1_title = 2131886393;
        public static int vd_photo_selfie_tutorial_step2_description = 2131886394;
        public static int vd_photo_selfie_tutorial_step2_title = 2131886395;
        public static int vd_photo_smile_request_more_serious = 2131886396;
        public static int vd_photo_smile_request_more_smile = 2131886397;
        public static int vd_photo_smile_request_serious = 2131886398;
        public static int vd_photo_smile_request_smile = 2131886399;
        public static int vd_photo_smile_timeout_message = 2131886400;
        public static int vd_photo_user_info = 2131886401;

        private string() {
        }
    }

    public static final class style {
        public static int VDPhotoSelfieCaptureTheme_NoTitle = 2131952386;
        public static int VDPhotoSelfieCaptureTheme_NoTitleNavBar = 2131952387;
        public static int ZenratroDialog = 2131952388;
        public static int ZenratroMonospaceBold = 2131952389;

        private style() {
        }
    }
}
