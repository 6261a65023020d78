package com.jalrafen.entercrm;

public final class R {

  public static final class anim {
    public static final int loading_animation = 0x7f040000;
  }

  public static final class attr {
  }

  public static final class dimen {

    public static final int activity_horizontal_margin = 0x7f050000;

    public static final int activity_vertical_margin = 0x7f050001;
  }

  public static final class drawable {

    public static final int account_bg = 0x7f020000;

    public static final int account_ico = 0x7f020001;

    public static final int account_pwd_bg = 0x7f020002;

    public static final int back = 0x7f020003;

    public static final int border_bg = 0x7f020004;

    public static final int bottom_bg = 0x7f020005;

    public static final int corners_bg = 0x7f020006;

    public static final int ic_launcher = 0x7f020007;

    public static final int ic_richpush_actionbar_back = 0x7f020008;

    public static final int ic_richpush_actionbar_divider = 0x7f020009;

    public static final int ip_bottom = 0x7f02000a;

    public static final int ipconfiglogo = 0x7f02000b;

    public static final int jpush_notification_icon = 0x7f02000c;

    public static final int loading = 0x7f02000d;

    public static final int login_logo = 0x7f02000e;

    public static final int mingpian = 0x7f02000f;

    public static final int more = 0x7f020010;

    public static final int pwd_ico = 0x7f020011;

    public static final int richpush_btn_selector = 0x7f020012;

    public static final int select = 0x7f020013;

    public static final int stripes = 0x7f020014;

    public static final int tiledstripes = 0x7f020015;

    public static final int top_bg = 0x7f020016;

    public static final int welcom_img = 0x7f020017;
  }

  public static final class id {

    public static final int WebView = 0x7f090012;

    public static final int account_tv = 0x7f090016;

    public static final int action_settings = 0x7f090027;

    public static final int addr_et = 0x7f09000c;

    public static final int areaName_tv = 0x7f090026;

    public static final int area_et = 0x7f090003;

    public static final int area_from_lv = 0x7f090000;

    public static final int area_imbutton = 0x7f090025;

    public static final int area_tv = 0x7f090002;

    public static final int back = 0x7f09001d;

    public static final int back_firpage = 0x7f09001e;

    public static final int camcard = 0x7f090020;

    public static final int conmanName_et = 0x7f090006;

    public static final int dialog_view = 0x7f090022;

    public static final int email_et = 0x7f090007;

    public static final int from_et = 0x7f090005;

    public static final int from_tv = 0x7f090004;

    public static final int gesName_et = 0x7f090001;

    public static final int img = 0x7f090023;

    public static final int ip_bt = 0x7f090011;

    public static final int ip_et = 0x7f09000f;

    public static final int ip_tv = 0x7f09000e;

    public static final int ipconfiglogo = 0x7f09000d;

    public static final int iptip_tv = 0x7f090010;

    public static final int login_bt = 0x7f09001b;

    public static final int login_logo = 0x7f090014;

    public static final int phone_et = 0x7f090008;

    public static final int pwd_et = 0x7f09001a;

    public static final int pwd_layout = 0x7f090018;

    public static final int pwd_tv = 0x7f090019;

    public static final int saveCamcard = 0x7f090021;

    public static final int setIP = 0x7f09001c;

    public static final int tel_et = 0x7f090009;

    public static final int tipTextView = 0x7f090024;

    public static final int title_tv = 0x7f09001f;

    public static final int usr_et = 0x7f090017;

    public static final int usr_layout = 0x7f090015;

    public static final int web_et = 0x7f09000b;

    public static final int welcom = 0x7f090013;

    public static final int zhiwu_et = 0x7f09000a;
  }

  public static final class layout {

        public static final int activity_area__from = 0x7f030000;

        public static final int activity_camcardsave = 0x7f030001;

        public static final int activity_config = 0x7f030002;

        public static final int activity_desk = 0x7f030003;

        public static final int activity_loading = 0x7f030004;

        public static final int activity_login = 0x7f030005;

        public static final int customer_titlebar = 0x7f030006;

        public static final int loading_dialog = 0x7f030007;

        public static final int reg_list = 0x7f030008;
  }

  public static final class menu {
    public static final int area__from_ = 0x7f080000;
    public static final int config = 0x7f080001;
    public static final int desk = 0x7f080002;
    public static final int loading = 0x7f080003;
    public static final int login = 0x7f080004;
  }

  public static final class string {
    public static final int ERROE = 0x7f06001b;
    public static final int NONET = 0x7f06001a;
    public static final int account_tv = 0x7f060018;
    public static final int action_settings = 0x7f060001;
    public static final int addr = 0x7f060027;        
    public static final int alias_hint = 0x7f060005;
    public static final int app_name = 0x7f060000;
    public static final int area = 0x7f06001f;
    public static final int conmanName = 0x7f060021;
    public static final int configIP = 0x7f060017;
    public static final int email = 0x7f060022;
    public static final int error_alias_empty = 0x7f060007;
    public static final int error_network = 0x7f06000a;
    public static final int error_style_empty = 0x7f060006;
    public static final int error_tag_empty = 0x7f060008;
    public static final int error_tag_gs_empty = 0x7f060009;
    public static final int firPage = 0x7f06001c;
    public static final int from = 0x7f060020;
    public static final int gesName = 0x7f06001e;
    public static final int hello_world = 0x7f060002;
    public static final int ip_bottom_png = 0x7f060010;
    public static final int ip_bt = 0x7f060013;
    public static final int ip_tv = 0x7f060011;
    public static final int ipconfigLogo_png = 0x7f06000f;    
    public static final int iptip_tv = 0x7f060012;
    public static final int login_bt = 0x7f060016;
    public static final int logining = 0x7f06000b;
    public static final int phone = 0x7f060023;
    public static final int pwd_tv = 0x7f060019;
    public static final int save = 0x7f06001d;
    public static final int setting_su = 0x7f06000c;
    public static final int style_hint = 0x7f060003;
    public static final int tag_hint = 0x7f060004;
    public static final int tel = 0x7f060024;
    public static final int title_activity_area__from_ = 0x7f060028;
    public static final int title_activity_config = 0x7f06000e;
    public static final int title_activity_desk = 0x7f060015;
    public static final int title_activity_login = 0x7f060014;
    public static final int web = 0x7f060026;
    public static final int welcom_desc = 0x7f06000d;
    public static final int zhiwu = 0x7f060025;
  }

  public static final class style {

    public static final int AppBaseTheme = 0x7f070000;

    public static final int AppTheme = 0x7f070001;

    public static final int loading_dialog = 0x7f070002;

    public static final int push_alias = 0x7f070004;

    public static final int push_style = 0x7f070003;

    public static final int push_tag = 0x7f070005;

    public static final int myTheme = 0x7f070006;
  }
}
