package com.mivanor.wisepad.sdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int ms_alpha_anim = 2130772002;
        public static final int ms_enter_from_bottom = 2130772003;
        public static final int ms_enter_from_left = 2130772004;
        public static final int ms_enter_from_right = 2130772005;
        public static final int ms_exit_to_left = 2130772006;
        public static final int ms_exit_to_right = 2130772007;
        public static final int ms_pluse_anim = 2130772008;
        public static final int ms_rotate_anim = 2130772009;
        public static final int ms_semi_rotate_anim = 2130772010;
        public static final int ms_slide_down = 2130772011;
        public static final int ms_slide_up = 2130772012;

        private anim() {
        }
    }

    public static final class attr {
        public static final int actionbuttons_background = 2130968612;
        public static final int actionbuttons_enable = 2130968613;
        public static final int actionbuttons_foreground_color = 2130968614;
        public static final int actionbuttons_view_background = 2130968615;
        public static final int component_background = 2130968799;
        public static final int headerText = 2130968993;
        public static final int infoText = 2130969031;
        public static final int receipt_background_color = 2130969372;
        public static final int receipt_foreground_color = 2130969373;
        public static final int receipt_visibility = 2130969374;
        public static final int signature_background_color = 2130969416;
        public static final int signature_border_color = 2130969417;
        public static final int signature_foreground_color = 2130969418;
        public static final int signature_stroke_width = 2130969419;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 2131099688;
        public static final int blue = 2131099690;
        public static final int dark_grey = 2131099737;
        public static final int disable_grey = 2131099781;
        public static final int disclaimer = 2131099782;
        public static final int divider_disable_grey = 2131099783;
        public static final int dlg_border_grey_color = 2131099784;
        public static final int dlg_btn_text_color = 2131099785;
        public static final int dlg_fill_grey_color = 2131099786;
        public static final int grey = 2131099801;
        public static final int light_grey = 2131099818;
        public static final int menu_disable_color = 2131099858;
        public static final int primaryColor = 2131099936;
        public static final int primaryColorDark = 2131099937;
        public static final int semi_transparent = 2131100329;
        public static final int topbar_background = 2131100349;
        public static final int transparent = 2131100352;
        public static final int white = 2131100358;
        public static final int green = 2131099800;
        public static final int red = 2131100293;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ms_approved = 2131231008;
        public static final int ms_banner_cancel = 2131231009;
        public static final int ms_banner_yes = 2131231010;
        public static final int ms_buttion_greyborder = 2131231011;
        public static final int ms_buttion_whiteborder = 2131231012;
        public static final int ms_button_arrownext_img_selector = 2131231013;
        public static final int ms_button_bg_selector = 2131231014;
        public static final int ms_button_next = 2131231015;
        public static final int ms_button_next_active = 2131231016;
        public static final int ms_button_next_inactive = 2131231017;
        public static final int ms_cancel = 2131231018;
        public static final int ms_clear = 2131231019;
        public static final int ms_drawablebutton = 2131231020;
        public static final int ms_home_refresh = 2131231021;
        public static final int ms_mswipe_home = 2131231022;
        public static final int ms_pin_img_active = 2131231023;
        public static final int ms_pin_img_inactive = 2131231024;
        public static final int ms_print_receipt = 2131231025;
        public static final int ms_print_receipt_inactive = 2131231026;
        public static final int ms_radio_button_active = 2131231027;
        public static final int ms_radio_button_inactive = 2131231028;
        public static final int ms_round_rect_gray_dlg = 2131231029;
        public static final int ms_round_rect_gray_fill_dlg = 2131231030;
        public static final int ms_round_rect_layout_bg = 2131231031;
        public static final int ms_roundcircleblue = 2131231032;
        public static final int ms_roundcirclelightgrey = 2131231033;
        public static final int ms_roundrectblue = 2131231034;
        public static final int ms_semi_round_rect_bottom_gray = 2131231035;
        public static final int ms_semi_round_rect_top_white = 2131231036;
        public static final int ms_text_color_grey_selector = 2131231037;
        public static final int ms_text_color_white_selector = 2131231038;
        public static final int ms_topbar_img_bluetooth_active = 2131231039;
        public static final int ms_topbar_img_bluetooth_inactive = 2131231040;
        public static final int ms_topbar_img_cancel = 2131231041;
        public static final int ms_topbar_img_host_active = 2131231042;
        public static final int ms_topbar_img_host_inactive = 2131231043;
        public static final int ms_topbar_img_menu = 2131231044;
        public static final int ms_userid_img_active = 2131231045;
        public static final int ms_userid_img_inactive = 2131231046;
        public static final int ms_userid_img_selector = 2131231047;
        public static final int ms_userpassword_img_selector = 2131231048;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int ms_appcustomlstitem = 2131493059;
        public static final int ms_application_cust_dialog = 2131493060;
        public static final int ms_cashsale_singnature = 2131493061;
        public static final int ms_creditsale_progress_animatin = 2131493062;
        public static final int ms_creditsale_singnatureview = 2131493063;
        public static final int ms_creditsale_view = 2131493064;
        public static final int ms_custom_input_dlg = 2131493065;
        public static final int ms_customappdlg = 2131493066;
        public static final int ms_customapplstitem = 2131493067;
        public static final int ms_customdlg = 2131493068;
        public static final int ms_dialog_processing = 2131493069;
        public static final int ms_lasttransaction_view = 2131493070;
        public static final int ms_layout_apkkit_dummy = 2131493071;
        public static final int ms_loginview = 2131493072;
        public static final int ms_settings_changepin_view = 2131493073;
        public static final int ms_simple_list_item = 2131493074;
        public static final int ms_top_bar = 2131493075;
        public static final int ms_voidsale_fragment = 2131493076;
        public static final int ms_voidsale_trx_detailsview = 2131493077;
        public static final int mssignaturereceipt = 2131493078;

        private layout() {
        }
    }

    public static final class dimen {
        public static final int apkkit_emitermconditions_window_height = 2131165269;
        public static final int apkkit_trx_window_height = 2131165270;
        public static final int bottombar_height = 2131165272;
        public static final int button_text_font_normal = 2131165275;
        public static final int cash_sign_content_view_height = 2131165279;
        public static final int divider_height_large = 2131165377;
        public static final int divider_height_normal = 2131165378;
        public static final int divider_height_small = 2131165379;
        public static final int divider_height_very_small = 2131165380;
        public static final int divider_padding = 2131165381;
        public static final int dlg_alert_action_btn_layout_height = 2131165382;
        public static final int dlg_alert_height = 2131165383;
        public static final int dlg_progress_height = 2131165384;
        public static final int edittext_font_very_large = 2131165385;
        public static final int filter_row_height_small = 2131165389;
        public static final int font_heading_size = 2131165390;
        public static final int font_size = 2131165391;
        public static final int font_size_amount_normal = 2131165392;
        public static final int font_size_amount_small = 2131165393;
        public static final int font_size_pinverified = 2131165394;
        public static final int font_sizesign = 2131165395;
        public static final int font_sub_heading_medium_size = 2131165396;
        public static final int font_sub_heading_size = 2131165397;
        public static final int font_sub_heading_small_size = 2131165398;
        public static final int item_desp_height = 2131165408;
        public static final int label_font = 2131165412;
        public static final int label_font_keypad = 2131165413;
        public static final int label_font_large = 2131165414;
        public static final int label_font_medium = 2131165415;
        public static final int label_font_mvise_big = 2131165416;
        public static final int label_font_mvise_small = 2131165417;
        public static final int label_font_small = 2131165418;
        public static final int label_font_very_large = 2131165419;
        public static final int label_font_very_small = 2131165420;
        public static final int label_topbar_heading = 2131165421;
        public static final int margin_below_small = 2131165422;
        public static final int margin_large = 2131165423;
        public static final int margin_medium = 2131165424;
        public static final int margin_normal = 2131165425;
        public static final int margin_small = 2131165426;
        public static final int margin_very_large = 2131165427;
        public static final int margin_very_small = 2131165428;
        public static final int menu_row_height_normal = 2131165464;
        public static final int menu_row_height_small = 2131165465;
        public static final int multi_user_row_height = 2131165661;
        public static final int padding_normal = 2131165678;
        public static final int padding_small = 2131165679;
        public static final int padding_very_small = 2131165680;
        public static final int radio_button_bottom_padding_small = 2131165695;
        public static final int sign_clear_top_margin = 2131165696;
        public static final int sign_content_view_height = 2131165697;
        public static final int text_decp_lbl_view_width = 2131165715;
        public static final int text_decp_lbl_view_width_medium = 2131165716;
        public static final int text_decp_lbl_view_width_normal = 2131165717;
        public static final int text_decp_lbl_view_width_small = 2131165718;
        public static final int text_decp_lbl_view_width_very_large = 2131165719;
        public static final int text_font = 2131165720;
        public static final int text_font_large = 2131165721;
        public static final int text_mount_layout_height = 2131165722;
        public static final int text_mount_layout_width = 2131165723;
        public static final int textview_font_below_very_small = 2131165738;
        public static final int textview_font_keypad = 2131165739;
        public static final int textview_font_large = 2131165740;
        public static final int textview_font_medium = 2131165741;
        public static final int textview_font_normal = 2131165742;
        public static final int textview_font_very_large = 2131165743;
        public static final int textview_font_very_small = 2131165744;
        public static final int textview_font_very_very_small = 2131165745;
        public static final int textview_padding_left = 2131165746;
        public static final int topbar_height = 2131165757;
        public static final int view_padding_large = 2131165758;
        public static final int view_padding_medium = 2131165759;
        public static final int view_padding_normal = 2131165760;
        public static final int view_padding_small = 2131165761;
        public static final int view_padding_very_small = 2131165762;

        private dimen() {
        }
    }

    public static final class id {
        public static final int appcustomlistitem_IMG_radiobutton = 2131296745;
        public static final int appcustomlistitem_TXT_title = 2131296746;
        public static final int application_customdlg_BTN_no = 2131296747;
        public static final int application_customdlg_BTN_yes = 2131296748;
        public static final int application_customdlg_LNR_details = 2131296749;
        public static final int application_customdlg_LST_applications = 2131296750;
        public static final int application_customdlg_REL_content = 2131296751;
        public static final int application_customdlg_RLT_no = 2131296752;
        public static final int application_customdlg_RLT_yes = 2131296753;
        public static final int application_customdlg_TXT_Info = 2131296754;
        public static final int background = 2131296767;
        public static final int cardsalereceiptview_CSRV_receipt = 2131296830;
        public static final int cashsalereceiptview_CSRV_receipt = 2131296837;
        public static final int creditsale_BTN_clear = 2131296931;
        public static final int creditsale_BTN_submitsignature = 2131296932;
        public static final int creditsale_IMG_approved = 2131296933;
        public static final int creditsale_IMG_print = 2131296934;
        public static final int creditsale_LBL_Amtprefix = 2131296935;
        public static final int creditsale_LBL_declinederror = 2131296936;
        public static final int creditsale_LBL_print = 2131296937;
        public static final int creditsale_LNR_redceiptdetails = 2131296938;
        public static final int creditsale_LNR_signaturecontent = 2131296939;
        public static final int creditsale_REL_print_action = 2131296940;
        public static final int creditsale_REL_redceiptdetails = 2131296941;
        public static final int creditsale_RLT_declinederror = 2131296942;
        public static final int creditsale_RLT_print = 2131296943;
        public static final int creditsale_TXT_approved = 2131296944;
        public static final int creditsale_TXT_redceiptdetails = 2131296945;
        public static final int creditsale_TXT_removecard = 2131296946;
        public static final int creditsale_amountview_REl_swipe_actiosn = 2131296947;
        public static final int creditsale_swiperview_BTN_swipe = 2131296948;
        public static final int creditsale_swiperview_EDT_swipe_progmsg = 2131296949;
        public static final int creditsale_totalamountview_LBL_totalamount = 2131296950;
        public static final int customapplicationdlg_BTN_cancel = 2131296954;
        public static final int customapplicationdlg_IMG_image = 2131296955;
        public static final int customapplicationdlg_LST_applications = 2131296956;
        public static final int customapplicationdlg_TXT_title = 2131296957;
        public static final int customdlg_BTN_no = 2131296958;
        public static final int customdlg_BTN_yes = 2131296959;
        public static final int customdlg_IMV_image = 2131296960;
        public static final int customdlg_TXT_Info = 2131296961;
        public static final int customdlg_TXT_title = 2131296962;
        public static final int customdlg_sdk_BTN_no = 2131296963;
        public static final int customdlg_sdk_BTN_yes = 2131296964;
        public static final int customdlg_sdk_LIN_details = 2131296965;
        public static final int customdlg_sdk_RLT_no = 2131296966;
        public static final int customdlg_sdk_RLT_yes = 2131296967;
        public static final int customdlg_sdk_TXT_Info = 2131296968;
        public static final int customdlg_sdk_TXT_title = 2131296969;
        public static final int customdlg_sdk_view = 2131296970;
        public static final int customdlg_view = 2131296971;
        public static final int lasttxstatus_BTN_done = 2131297245;
        public static final int lasttxstatus_IMG_arrow = 2131297246;
        public static final int lasttxstatus_LBL_authorisingcode = 2131297247;
        public static final int lasttxstatus_LBL_cardholder = 2131297248;
        public static final int lasttxstatus_LBL_last4digits = 2131297249;
        public static final int lasttxstatus_LBL_notes = 2131297250;
        public static final int lasttxstatus_LBL_rrno = 2131297251;
        public static final int lasttxstatus_LBL_standid = 2131297252;
        public static final int lasttxstatus_LBL_sublayout = 2131297253;
        public static final int lasttxstatus_LBL_totalamount = 2131297254;
        public static final int lasttxstatus_LBL_txmsg = 2131297255;
        public static final int lasttxstatus_LBL_type = 2131297256;
        public static final int lasttxstatus_LBL_voucher = 2131297257;
        public static final int lasttxstatus_LIN_done = 2131297258;
        public static final int lasttxstatus_LNR_mainlayout = 2131297259;
        public static final int lasttxstatus_REL_content = 2131297260;
        public static final int lasttxstatus_REL_refresh = 2131297261;
        public static final int lasttxstatus_REl_cardholder = 2131297262;
        public static final int lasttxstatus_TXT_authorisingcode = 2131297263;
        public static final int lasttxstatus_TXT_cardholder = 2131297264;
        public static final int lasttxstatus_TXT_date = 2131297265;
        public static final int lasttxstatus_TXT_last4digits = 2131297266;
        public static final int lasttxstatus_TXT_notes = 2131297267;
        public static final int lasttxstatus_TXT_rrno = 2131297268;
        public static final int lasttxstatus_TXT_standid = 2131297269;
        public static final int lasttxstatus_TXT_status = 2131297270;
        public static final int lasttxstatus_TXT_totalamount = 2131297271;
        public static final int lasttxstatus_TXT_txmsg = 2131297272;
        public static final int lasttxstatus_TXT_type = 2131297273;
        public static final int lasttxstatus_TXT_voucher = 2131297274;
        public static final int login_BTN_layout = 2131297379;
        public static final int login_BTN_signin = 2131297380;
        public static final int login_LNR_merchantid = 2131297381;
        public static final int login_REL_content = 2131297382;
        public static final int login_REL_logincontent = 2131297383;
        public static final int login_TXT_merchantid = 2131297384;
        public static final int login_TXT_merchantpassword = 2131297385;
        public static final int login_img_merchantid = 2131297387;
        public static final int login_img_merchantpassword = 2131297388;
        public static final int login_layout_merchantpassword = 2131297389;
        public static final int menuview_lsttext = 2131297420;
        public static final int mssignaturereceipt_BTN_clear = 2131297440;
        public static final int mssignaturereceipt_BTN_submitsignature = 2131297441;
        public static final int mssignaturereceipt_LIN_action_buttons = 2131297442;
        public static final int mssignaturereceipt_REL_container = 2131297443;
        public static final int mssignaturereceipt_REL_receiptdetails = 2131297444;
        public static final int mssignaturereceipt_REL_signature = 2131297445;
        public static final int prog_step1 = 2131297625;
        public static final int prog_step2 = 2131297626;
        public static final int prog_step3 = 2131297627;
        public static final int progess_dlg_CPA_processing = 2131297628;
        public static final int progess_dlg_LBL_processing = 2131297629;
        public static final int progess_dlg_TXT_title = 2131297630;
        public static final int sdk_menuview_lsttext = 2131297703;
        public static final int top_bar_REL_content = 2131297906;
        public static final int top_bar_REL_parent = 2131297907;
        public static final int topbar = 2131297908;
        public static final int topbar_IMG_cancel = 2131297909;
        public static final int topbar_IMG_heading = 2131297910;
        public static final int topbar_IMG_menu = 2131297911;
        public static final int topbar_IMG_position1 = 2131297912;
        public static final int topbar_IMG_position2 = 2131297913;
        public static final int topbar_LBL_heading = 2131297914;
        public static final int topbar_LNR_topbar_cancel = 2131297915;
        public static final int topbar_LNR_topbar_menu = 2131297916;
        public static final int topbar_REL_menu = 2131297917;
        public static final int voidsale_fragmentcontainer = 2131297991;
        public static final int voidsaletxtdetails_BTN_next = 2131297992;
        public static final int voidsaletxtdetails_LBL_AmtRs = 2131297993;
        public static final int voidsaletxtdetails_LBL_AuthNo = 2131297994;
        public static final int voidsaletxtdetails_LBL_RRNo = 2131297995;
        public static final int voidsaletxtdetails_LBL_TxDateTime = 2131297996;
        public static final int voidsaletxtdetails_LBL_TxStatus = 2131297997;
        public static final int voidsaletxtdetails_LBL_TxStatus1 = 2131297998;
        public static final int voidsaletxtdetails_LBL_last4digits = 2131297999;
        public static final int voidsaletxtdetails_LBL_lblAmtRs = 2131298000;
        public static final int voidsaletxtdetails_LBL_lblAuthNo = 2131298001;
        public static final int voidsaletxtdetails_LBL_lblRRNo = 2131298002;
        public static final int voidsaletxtdetails_LBL_lbllast4digits = 2131298003;
        public static final int voidsaletxtdetails_LNR_content = 2131298004;

        private id() {
        }
    }

    public static final class string {
        public static final int apkhandler_activity_minimum_length_password_should_be_6_characters = 2131820599;
        public static final int apkhandler_activity_minimum_length_userid_should_be_10_characters = 2131820600;
        public static final int apkhandler_activity_user_id_cannot_start_with_0 = 2131820601;
        public static final int app_name_labs = 2131820603;
        public static final int app_name_live = 2131820604;
        public static final int approved = 2131820607;
        public static final int authenticating = 2131820618;
        public static final int bad_swipe = 2131820628;
        public static final int battery_critically_low = 2131820634;
        public static final int battery_level = 2131820635;
        public static final int battery_low = 2131820636;
        public static final int bluetooth_already_started = 2131820648;
        public static final int bootloader_version = 2131820652;
        public static final int bypass = 2131820659;
        public static final int call_your_bank = 2131820666;
        public static final int cancel = 2131820668;
        public static final int canceled_please_try_again = 2131820671;
        public static final int card_inserted = 2131820675;
        public static final int cashback_not_supported = 2131820684;
        public static final int cashsale_singnature_card_swiped_successfully = 2131820685;
        public static final int cashsale_singnature_print = 2131820686;
        public static final int cashsale_singnature_transaction_approved = 2131820687;
        public static final int cashsaleactivity_bank_sale = 2131820688;
        public static final int cashsaleactivity_cash_sale = 2131820689;
        public static final int cashsalesignatureactivity_paired_devices = 2131820690;
        public static final int cashsalesignatureactivity_please_sign_the_receipt_to_proceed = 2131820691;
        public static final int cashsalesignatureactivity_receipt_uploaded_successfully = 2131820692;
        public static final int changepinactivity_password_changed_successfully = 2131820698;
        public static final int changepinactivity_the_password_was_not_changed_successfully_please_try_again = 2131820699;
        public static final int charge = 2131820703;
        public static final int close = 2131820716;
        public static final int comm_error = 2131820718;
        public static final int comm_link_uninitialized = 2131820719;
        public static final int command_not_available = 2131820720;
        public static final int connect = 2131820751;
        public static final int connecting = 2131820753;
        public static final int connecting_device = 2131820754;
        public static final int connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting = 2131820756;
        public static final int crc_error = 2131820766;
        public static final int creditsale_singnatureview_please_remove_the_card = 2131820767;
        public static final int creditsale_singnatureview_print = 2131820768;
        public static final int creditsale_singnatureview_transaction_approved = 2131820769;
        public static final int creditsale_swiperview_lable_enter_pin = 2131820770;
        public static final int creditsale_swiperview_pin_bypass_disabled = 2131820771;
        public static final int creditsale_swiperview_str_or = 2131820772;
        public static final int creditsalesalecashfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed = 2131820773;
        public static final int creditsalesignatureactivity_card_swiped_successfully = 2131820774;
        public static final int creditsalesignatureactivity_paired_devices = 2131820775;
        public static final int creditsalesignatureactivity_please_remove_the_card = 2131820776;
        public static final int creditsalesignatureactivity_please_sign_the_receipt_to_proceed = 2131820777;
        public static final int creditsalesignatureactivity_processing_chargeslip = 2131820778;
        public static final int creditsaleswiperfragment_enable_bluetooth = 2131820779;
        public static final int creditsaleswiperfragment_status = 2131820780;
        public static final int creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed = 2131820781;
        public static final int decline = 2131820802;
        public static final int device_busy = 2131820808;
        public static final int device_connected = 2131820809;
        public static final int device_detected = 2131820810;
        public static final int device_disconnected = 2131820811;
        public static final int device_no_response = 2131820813;
        public static final int device_not_connected = 2131820814;
        public static final int device_not_found = 2131820815;
        public static final int do_you_wish_to_cancel_the_transaction = 2131820831;
        public static final int done = 2131820833;
        public static final int enter_pin = 2131820853;
        public static final int fail_to_start_audio = 2131820865;
        public static final int fail_to_start_bluetooth = 2131820866;
        public static final int fail_to_start_bluetooth_v2 = 2131820867;
        public static final int filter_number_input = 2131820873;
        public static final int firmware_version = 2131820875;
        public static final int hardware_version = 2131820908;
        public static final int icc_card_inserted = 2131820914;
        public static final int incorrect_pin = 2131820922;
        public static final int input_invalid = 2131820923;
        public static final int insert_card = 2131820925;
        public static final int invalid_format = 2131820932;
        public static final int invalid_pin_input_should_be_4_digits_in_length = 2131820933;
        public static final int key_error = 2131820950;
        public static final int last_pin_try = 2131820954;
        public static final int lasttransaction_auth_code = 2131820955;
        public static final int lasttransaction_card_holder = 2131820956;
        public static final int lasttransaction_date = 2131820957;
        public static final int lasttransaction_last_4_digits = 2131820958;
        public static final int lasttransaction_notes = 2131820959;
        public static final int lasttransaction_print = 2131820960;
        public static final int lasttransaction_rr_no = 2131820961;
        public static final int lasttransaction_stan_id = 2131820962;
        public static final int lasttransaction_total_amount = 2131820963;
        public static final int lasttransaction_transaction_message = 2131820964;
        public static final int lasttransaction_type = 2131820965;
        public static final int lasttransaction_view_status = 2131820966;
        public static final int lasttransaction_voucher = 2131820967;
        public static final int lasttransactionactivity_last_tx = 2131820968;
        public static final int lasttransactionactivity_unable_to_process_last_transaction = 2131820969;
        public static final int loginactivity_length_of_the_password_should_be_characters = 2131820983;
        public static final int loginactivity_length_of_the_user_id_should_be_characters = 2131820984;
        public static final int loginactivity_login = 2131820985;
        public static final int loginactivity_please_enter_a_valid_user_id_and_password = 2131820986;
        public static final int loginactivity_the_user_id_cannot_start_with_0 = 2131820987;
        public static final int loginview_pin = 2131820988;
        public static final int loginview_user_id = 2131820989;
        public static final int mag_head_fail = 2131820993;
        public static final int mswipe = 2131821038;
        public static final int mswisepadview_connecting_to_wisepad_if_its_taking_longer_than_usual_please_restart_the_wisepad_and_try_reconnecting = 2131821040;
        public static final int mswisepadview_select_wisepad = 2131821041;
        public static final int mswisepadview_wisepad_not_connected_please_make_sure_that_the_wisepad_is_switched_on = 2131821042;
        public static final int mswisepadview_wisepad_not_connected_please_try_to_reconnect_the_device = 2131821043;
        public static final int no = 2131821102;
        public static final int no_card_detected = 2131821103;
        public static final int no_paired_printer_found_please_pair_the_printer_from_your_phones_bluetooth_settings_and_try_again = 2131821108;
        public static final int no_paired_wisePad_found_please_pair_the_wisePad_from_your_phones_bluetooth_settings_and_try_again = 2131821109;
        public static final int no_paper = 2131821110;
        public static final int no_pin = 2131821111;
        public static final int not_accepted = 2131821120;
        public static final int ok = 2131821138;
        public static final int out_of_range = 2131821153;
        public static final int pin_bypassed = 2131821194;
        public static final int pin_canceled = 2131821195;
        public static final int pin_entered = 2131821196;
        public static final int pin_ok = 2131821198;
        public static final int pin_timeout = 2131821199;
        public static final int pin_wrong_pin_length = 2131821200;
        public static final int please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin = 2131821211;
        public static final int please_select_app = 2131821213;
        public static final int please_use_chip_card = 2131821215;
        public static final int printer_battery_critically_low = 2131821220;
        public static final int printer_battery_low = 2131821221;
        public static final int printer_bluetooth_already_started = 2131821222;
        public static final int printer_comm_link_uninitialized = 2131821223;
        public static final int printer_command_not_available = 2131821224;
        public static final int printer_command_success = 2131821225;
        public static final int printer_crc_error = 2131821226;
        public static final int printer_device_busy = 2131821227;
        public static final int printer_device_no_response = 2131821228;
        public static final int printer_fail_to_start_bluetooth = 2131821229;
        public static final int printer_input_invalid = 2131821230;
        public static final int printer_not_connected_please_make_sure_that_the_printer_is_switched_on = 2131821231;
        public static final int printer_out_of_range = 2131821232;
        public static final int printer_overheat = 2131821233;
        public static final int printer_unknown_error = 2131821234;
        public static final int printing_in_process = 2131821235;
        public static final int processing = 2131821238;
        public static final int processing_card_in_progress_press_back_key_twice_in_succession_to_terminate_the_transaction = 2131821239;
        public static final int product_id = 2131821240;
        public static final int refer_payment_device = 2131821262;
        public static final int remove_card = 2131821265;
        public static final int request_printer_data = 2131821268;
        public static final int request_reprint_data = 2131821269;
        public static final int select_account = 2131821308;
        public static final int signature = 2131821335;
        public static final int transaction_app_fail = 2131821414;
        public static final int transaction_application_blocked = 2131821415;
        public static final int transaction_cancel = 2131821416;
        public static final int transaction_canceled = 2131821417;
        public static final int transaction_capk_fail = 2131821418;
        public static final int transaction_card_blocked = 2131821419;
        public static final int transaction_card_not_supported = 2131821420;
        public static final int transaction_condition_not_satisfied = 2131821421;
        public static final int transaction_declined = 2131821423;
        public static final int transaction_device_error = 2131821424;
        public static final int transaction_icc_card_removed = 2131821427;
        public static final int transaction_invalid_icc_data = 2131821428;
        public static final int transaction_missing_mandatory_data = 2131821429;
        public static final int transaction_no_emv_apps = 2131821430;
        public static final int transaction_not_icc = 2131821431;
        public static final int transaction_terminated = 2131821432;
        public static final int try_again = 2131821435;
        public static final int unable_to_connect_to_the_bluetooth_printer = 2131821440;
        public static final int unable_to_process_version_update_please_try_again = 2131821441;
        public static final int unknown_error = 2131821444;
        public static final int usb = 2131821461;
        public static final int use_mag_stripe = 2131821462;
        public static final int void_sale = 2131821477;
        public static final int voidsale_transactiondetailsview_auth_code = 2131821478;
        public static final int voidsale_transactiondetailsview_confirm_void_transaction = 2131821479;
        public static final int voidsale_transactiondetailsview_last_4_digits = 2131821480;
        public static final int voidsale_transactiondetailsview_receipt_retrieval_no = 2131821481;
        public static final int voidsale_transactiondetailsview_status = 2131821482;
        public static final int voidsale_transactiondetailsview_total_amount = 2131821483;
        public static final int voidsale_transactiondetailsview_tx_date = 2131821484;
        public static final int voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again = 2131821485;
        public static final int wait = 2131821486;
        public static final int waiting_for_card = 2131821487;
        public static final int wisepad_pairing_in_process_press_back_key_twice_in_succession_to_terminate_the_transaction = 2131821498;
        public static final int wrong_printer_cmd = 2131821499;
        public static final int yes = 2131821502;

        private string() {
        }
    }

    public static final class raw {
        public static final int approved = 2131755028;
        public static final int beep = 2131755030;
        public static final int declined = 2131755032;
        public static final int mivanor = 2131755033;

        private raw() {
        }
    }

    public static final class styleable {
        public static final int[] CardSaleReceiptView = {2130968612, 2130968613, 2130968614, 2130968615, 2130968799, 2130969372, 2130969373, 2130969374, 2130969416, 2130969417, 2130969418, 2130969419};
        public static final int CardSaleReceiptView_actionbuttons_background = 0;
        public static final int CardSaleReceiptView_actionbuttons_enable = 1;
        public static final int CardSaleReceiptView_actionbuttons_foreground_color = 2;
        public static final int CardSaleReceiptView_actionbuttons_view_background = 3;
        public static final int CardSaleReceiptView_component_background = 4;
        public static final int CardSaleReceiptView_receipt_background_color = 5;
        public static final int CardSaleReceiptView_receipt_foreground_color = 6;
        public static final int CardSaleReceiptView_receipt_visibility = 7;
        public static final int CardSaleReceiptView_signature_background_color = 8;
        public static final int CardSaleReceiptView_signature_border_color = 9;
        public static final int CardSaleReceiptView_signature_foreground_color = 10;
        public static final int CardSaleReceiptView_signature_stroke_width = 11;
        public static final int[] VerticalView = {2130968993, 2130969031};
        public static final int VerticalView_headerText = 0;
        public static final int VerticalView_infoText = 1;

        private styleable() {
        }
    }

    public static final class style {
        public static final int DialogAnimation = 2131886322;
        public static final int MswipeTheme = 2131886347;
        public static final int MswipeThemeDark = 2131886348;
        public static final int MswipeThemeDarkNoTitle = 2131886349;
        public static final int MswipeThemeDialog = 2131886350;
        public static final int MyTheme_Textview_white = 2131886351;
        public static final int MyTheme_button_white = 2131886352;
        public static final int StyleActionModeMenuTxtView_black = 2131886418;
        public static final int StyleActionMode_white = 2131886419;
        public static final int StyleBtn_grey = 2131886420;
        public static final int StyleCustomDialog = 2131886421;
        public static final int StyleCustomDlg_black = 2131886422;
        public static final int StyleCustomDlg_white = 2131886423;
        public static final int StyleCustomProgressDlg_white = 2131886424;
        public static final int StyleTxtView_black = 2131886425;
        public static final int StyleTxtView_grey = 2131886426;
        public static final int StyleTxtView_white = 2131886427;
        public static final int styleCustDlg = 2131886873;

        private style() {
        }
    }
}
