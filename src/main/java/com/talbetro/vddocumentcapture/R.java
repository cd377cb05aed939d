package com.talbetro.vddocumentcapture;

public final class R {
	private R() {}

    public static final class color {
        private color() {}

        public static final int vd_document_black = 0x7f060497;
        public static final int vd_document_black_overlay = 0x7f060498;
        public static final int vd_document_close = 0x7f060499;
        public static final int vd_document_color_accent = 0x7f06049a;
        public static final int vd_document_color_primary = 0x7f06049b;
        public static final int vd_document_color_primary_dark = 0x7f06049c;
        public static final int vd_document_continue_color = 0x7f06049d;
        public static final int vd_document_dialog_background = 0x7f06049e;
        public static final int vd_document_dialog_button = 0x7f06049f;
        public static final int vd_document_far = 0x7f0604a0;
        public static final int vd_document_middle = 0x7f0604a1;
        public static final int vd_document_repeat_color = 0x7f0604a2;
        public static final int vd_document_transparent = 0x7f0604a3;
        public static final int vd_document_transparent_grey = 0x7f0604a4;
        public static final int vd_document_transparent_white = 0x7f0604a5;
        public static final int vd_document_very_close = 0x7f0604a6;
        public static final int vd_document_very_far = 0x7f0604a7;
        public static final int vd_document_white = 0x7f0604a8;
    }
    
    public static final class dimen {
        private dimen() {}

	    // GENERIC UI DIMENS
        public static final int vd_document_activity_horizontal_margin = 0x7f07033c;
        public static final int vd_document_activity_vertical_margin = 0x7f07033d;
        public static final int vd_document_close_button_size = 0x7f07033e;
        public static final int vd_document_document_face_text_size = 0x7f07033f;
        public static final int vd_document_max_picture_height = 0x7f070340;
        public static final int vd_document_shutter_button_size = 0x7f070341;
        public static final int vd_document_text_size = 0x7f070342;
    }

    public static final class drawable {
        private drawable() {}

        public static final int vd_document_background_with_shadow = 0x7f08017e;
        public static final int vd_document_closebutton = 0x7f08017f;
        public static final int vd_document_help = 0x7f080180;
        public static final int vd_document_ic_camera_button_web = 0x7f080181;
        public static final int vd_document_info = 0x7f080182;
        public static final int vd_document_popup_arrow = 0x7f080183;
        public static final int vd_document_popup_rectangle = 0x7f080184;
        public static final int vd_document_round_button = 0x7f080185;
    }

    public static final class layout {
        private layout() {}

        /// LAYOUTS
        public static final int activity_check_document = 0x7f0c001d;
        public static final int activity_document = 0x7f0c001e;
        public static final int activity_document_capture_tutorial = 0x7f0c001f;
        public static final int activity_help = 0x7f0c0020;

        public static final int bubble_popup = 0x7f0c0029;

        public static final int fragment_ckeck_document = 0x7f0c003d;
        public static final int fragment_document = 0x7f0c003e;
        public static final int fragment_document_capture_tutorial = 0x7f0c003f;

        public static final int popup_window = 0x7f0c0086;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int vd_document_circle = 0x7f0e0003;
        public static final int vd_document_tick = 0x7f0e0004;
    }

    public static final class id {
        private id() {}

        public static final int vd_document_arrow_bottom_left = 0x7f090241;
        public static final int vd_document_arrow_bottom_right = 0x7f090242;
        public static final int vd_document_arrow_top_left = 0x7f090243;
        public static final int vd_document_arrow_top_right = 0x7f090244;
        public static final int vd_document_back_button = 0x7f090245;
        public static final int vd_document_bubble_arrow = 0x7f090246;
        public static final int vd_document_bubble_arrow_drawable = 0x7f090247;
        public static final int vd_document_bubble_text = 0x7f090248;
        public static final int vd_document_camera_button_shutter = 0x7f090249;
        public static final int vd_document_check_document_fragment = 0x7f09024a;
        public static final int vd_document_confirmation_text = 0x7f09024b;
        public static final int vd_document_content_panel = 0x7f09024c;
        public static final int vd_document_countdown = 0x7f09024d;
        public static final int vd_document_document_continue_button = 0x7f09024e;
        public static final int vd_document_document_fragment = 0x7f09024f;
        public static final int vd_document_document_gif = 0x7f090250;
        public static final int vd_document_document_image = 0x7f090251;
        public static final int vd_document_document_rectangle_less21 = 0x7f090252;
        public static final int vd_document_document_steps = 0x7f090253;
        public static final int vd_document_document_translucent_layer = 0x7f090254;
        public static final int vd_document_document_tutorial_container = 0x7f090255;
        public static final int vd_document_documents_text_view = 0x7f090256;
        public static final int vd_document_first_linear = 0x7f090257;
        public static final int vd_document_fullScreen = 0x7f090258;
        public static final int vd_document_help_text_document_less21 = 0x7f090259;
        public static final int vd_document_image_view_help_documents_less21 = 0x7f09025a;
        public static final int vd_document_information = 0x7f09025b;
        public static final int vd_document_layout_popup = 0x7f09025c;
        public static final int vd_document_light_spots_view = 0x7f09025d;
        public static final int vd_document_like_button = 0x7f09025e;
        public static final int vd_document_loading = 0x7f09025f;
        public static final int vd_document_popup_id = 0x7f090260;
        public static final int vd_document_rectangle_esp_dni20_fragment_api_less21 = 0x7f090261;
        public static final int vd_document_repeat_button = 0x7f090262;
        public static final int vd_document_second_linear = 0x7f090263;
        public static final int vd_document_surface_view_camera = 0x7f090264;
        public static final int vd_document_text_view = 0x7f090265;
        public static final int vd_document_tick_view = 0x7f090266;
        public static final int vd_document_tutorial_title = 0x7f090267;
    }

    public static final class string {
        private string() {}

        /// STRINGS
        public static final int vd_document_app_name_document = 0x7f1200f0;
        public static final int vd_document_avoid_brights = 0x7f1200f1;
        public static final int vd_document_bad_quality_picture_info = 0x7f1200f2;
        public static final int vd_document_bad_quality_picture_info2 = 0x7f1200f3;
        public static final int vd_document_camera_access = 0x7f1200f4;
        public static final int vd_document_camera_error_alert = 0x7f1200f5;
        public static final int vd_document_camera_error_alert_title = 0x7f1200f6;
        public static final int vd_document_camera_request = 0x7f1200f7;
        public static final int vd_document_capture_brights_detection_text = 0x7f1200f8;
        public static final int vd_document_capture_with_flash = 0x7f1200f9;
        public static final int vd_document_check_document_text = 0x7f1200fa;
        public static final int vd_document_document_empty = 0x7f1200fb;
        public static final int vd_document_document_tutorial_text = 0x7f1200fc;
        public static final int vd_document_document_tutorial_title = 0x7f1200fd;
        public static final int vd_document_document_very_close = 0x7f1200fe;
        public static final int vd_document_document_very_far = 0x7f1200ff;
        public static final int vd_document_hardware_requirements_message = 0x7f120100;
        public static final int vd_document_hardware_requirements_title = 0x7f120101;
        public static final int vd_document_help_dialog_message = 0x7f120102;
        public static final int vd_document_help_dialog_negative_button = 0x7f120103;
        public static final int vd_document_help_dialog_positive_button = 0x7f120104;
        public static final int vd_document_help_dialog_title = 0x7f120105;
        public static final int vd_document_info_alert = 0x7f120106;
        public static final int vd_document_info_alert_passport = 0x7f120107;
        public static final int vd_document_like = 0x7f120108;
        public static final int vd_document_obverse_not_found_text = 0x7f120109;
        public static final int vd_document_passport_not_found = 0x7f12010a;
        public static final int vd_document_repeat = 0x7f12010b;
        public static final int vd_document_repeat_no_flash_alert = 0x7f12010c;
        public static final int vd_document_repeat_no_flash_alert_title = 0x7f12010d;
        public static final int vd_document_reverse_not_found_text = 0x7f12010e;
        public static final int vd_document_shutter_button_message = 0x7f12010f;
        public static final int vd_document_user_help_text = 0x7f120110;
        public static final int vd_document_user_info = 0x7f120111;
    }

    public static final class style {
    	private style() {}

    	// Zenratro common styles
        public static final int ZenratroDialog = 0x7f130304;
        public static final int ZenratroMonospaceBold = 0x7f130305;
        public static final int ZenratroProgressDialog = 0x7f130306;

        public static final int VDDocumentCaptureTheme_NoTitleNavBar = 0x7f1302fd;
    }
}
