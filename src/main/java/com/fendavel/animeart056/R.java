package com.fendavel.animeart056;

public final class R {
    public static final class anim {
        public static final int cycle_7=0x7f040000;
        public static final int heartbeat=0x7f040001;
        public static final int heartbeat3=0x7f040002;
        public static final int left_in=0x7f040003;
        public static final int left_out=0x7f040004;
        public static final int right_in=0x7f040005;
        public static final int right_out=0x7f040006;
        public static final int sat_item_anim_click=0x7f040007;
        public static final int sat_item_anticipate_interpolator=0x7f040008;
        public static final int sat_item_click_interpolator=0x7f040009;
        public static final int sat_item_in_rotate_interpolator=0x7f04000a;
        public static final int sat_item_out_rotate_interpolator=0x7f04000b;
        public static final int sat_item_overshoot_interpolator=0x7f04000c;
        public static final int sat_main_no_anime=0x7f04000d;
        public static final int sat_main_rotate_left=0x7f04000e;
        public static final int sat_main_rotate_right=0x7f04000f;
        public static final int shake=0x7f040010;
    }
    public static final class attr {
        public static final int expandDuration=0x7f010000;
        public static final int closeOnClick=0x7f010001;
        public static final int totalSpacingDegree=0x7f010002;
        public static final int satelliteDistance=0x7f010003;
        public static final int mainImage=0x7f010004;
    }
    public static final class drawable {
        public static final int app_icon_small=0x7f020000;
        public static final int bg_round_grey=0x7f020001;
        public static final int btn_download=0x7f020002;
        public static final int btn_more_app=0x7f020003;
        public static final int btn_quit=0x7f020004;
        public static final int btn_setting=0x7f020005;
        public static final int btn_wallpaper=0x7f020006;
        public static final int close=0x7f020007;
        public static final int facebook_icon=0x7f020008;
        public static final int help_cn1=0x7f020009;
        public static final int help_cn2=0x7f02000a;
        public static final int help_cn3=0x7f02000b;
        public static final int help_en1=0x7f02000c;
        public static final int help_en2=0x7f02000d;
        public static final int help_en3=0x7f02000e;
        public static final int help_fr1=0x7f02000f;
        public static final int help_fr2=0x7f020010;
        public static final int help_fr3=0x7f020011;
        public static final int help_jp1=0x7f020012;
        public static final int help_jp2=0x7f020013;
        public static final int help_jp3=0x7f020014;
        public static final int ic_1=0x7f020015;
        public static final int ic_2=0x7f020016;
        public static final int ic_3=0x7f020017;
        public static final int ic_4=0x7f020018;
        public static final int ic_5=0x7f020019;
        public static final int ic_6=0x7f02001a;
        public static final int ic_launcher=0x7f02001b;
        public static final int icon_new=0x7f02001c;
        public static final int main=0x7f02001d;
        public static final int permit_install=0x7f02001e;
        public static final int pic_001=0x7f02001f;
        public static final int pic_002=0x7f020020;
        public static final int pic_003=0x7f020021;
        public static final int pic_004=0x7f020022;
        public static final int pic_005=0x7f020023;
        public static final int pic_006=0x7f020024;
        public static final int pic_007=0x7f020025;
        public static final int pic_008=0x7f020026;
        public static final int pic_009=0x7f020027;
        public static final int pic_010=0x7f020028;
        public static final int pic_011=0x7f020029;
        public static final int pic_012=0x7f02002a;
        public static final int pic_013=0x7f02002b;
        public static final int pic_014=0x7f02002c;
        public static final int pic_015=0x7f02002d;
        public static final int pic_016=0x7f02002e;
        public static final int pic_017=0x7f02002f;
        public static final int pic_018=0x7f020030;
        public static final int pic_019=0x7f020031;
        public static final int pic_020=0x7f020032;
        public static final int pic_021=0x7f020033;
        public static final int pic_022=0x7f020034;
        public static final int pic_023=0x7f020035;
        public static final int pic_024=0x7f020036;
        public static final int pic_025=0x7f020037;
        public static final int pic_026=0x7f020038;
        public static final int pic_027=0x7f020039;
        public static final int pic_028=0x7f02003a;
        public static final int pic_029=0x7f02003b;
        public static final int pic_030=0x7f02003c;
        public static final int pic_031=0x7f02003d;
        public static final int pic_032=0x7f02003e;
        public static final int pic_033=0x7f02003f;
        public static final int pic_034=0x7f020040;
        public static final int pic_035=0x7f020041;
        public static final int pic_036=0x7f020042;
        public static final int pic_037=0x7f020043;
        public static final int pic_038=0x7f020044;
        public static final int pic_039=0x7f020045;
        public static final int pic_040=0x7f020046;
        public static final int pic_041=0x7f020047;
        public static final int sat_item=0x7f020048;
        public static final int sat_main=0x7f020049;
    }
    public static final class id {
        public static final int adViewTouch=0x7f060012;
        public static final int adViewWrapperAdMob=0x7f06000e;
        public static final int adViewWrapperDojinWalker=0x7f060010;
        public static final int admobAd=0x7f060009;
        public static final int adviewAdMob=0x7f06000f;
        public static final int adviewDojinWalker=0x7f060011;
        public static final int appList_appIcon=0x7f060005;
        public static final int appList_appName=0x7f060006;
        public static final int appList_description=0x7f060007;
        public static final int appList_rating=0x7f060008;
        public static final int content=0x7f060016;
        public static final int dlg_list=0x7f060004;
        public static final int dlg_list_wrapper=0x7f060003;
        public static final int flipper=0x7f06000b;
        public static final int image=0x7f060014;
        public static final int imgViewFlipA=0x7f06000c;
        public static final int imgViewFlipB=0x7f06000d;
        public static final int loadingWrapper=0x7f060001;
        public static final int menu=0x7f060013;
        public static final int progress=0x7f060019;
        public static final int progressWrapper=0x7f060017;
        public static final int sat_item=0x7f06001a;
        public static final int sat_main=0x7f06001b;
        public static final int title=0x7f060015;
        public static final int tvProgress=0x7f060002;
        public static final int tv_progress=0x7f060018;
        public static final int wrapperBottomAd=0x7f06000a;
        public static final int wv=0x7f060000;
    }
    public static final class layout {
        public static final int app_webpage=0x7f030000;
        public static final int dlg_app_list=0x7f030001;
        public static final int dlg_app_list_item=0x7f030002;
        public static final int main=0x7f030003;
        public static final int notification=0x7f030004;
        public static final int notification_dl_progress=0x7f030005;
        public static final int sat_item_cr=0x7f030006;
        public static final int sat_main=0x7f030007;
    }
    public static final class string {
        public static final int aCancel=0x7f050003;
        public static final int aConfirm=0x7f050004;
        public static final int aOK=0x7f050002;
        public static final int app_list_rateApp=0x7f050013;
        public static final int app_list_title=0x7f050012;
        public static final int app_name_moe=0x7f050001;
        public static final int download_fin_message=0x7f05000a;
        public static final int download_fin_title=0x7f050009;
        public static final int empty=0x7f050000;
        public static final int external_storage_full_message=0x7f050008;
        public static final int external_storage_full_title=0x7f050007;
        public static final int external_storage_na_message=0x7f050006;
        public static final int external_storage_na_title=0x7f050005;
        public static final int help=0x7f05000d;
        public static final int information_message=0x7f05000c;
        public static final int information_title=0x7f05000b;
        public static final int no_network_message=0x7f05000f;
        public static final int no_network_title=0x7f05000e;
        public static final int not_permit_install_message=0x7f050011;
        public static final int not_permit_install_title=0x7f050010;
        public static final int toastClickAd=0x7f050015;
        public static final int toastDownloadApp=0x7f050017;
        public static final int toastDownloadDojinWalker=0x7f050014;
        public static final int toastSkipHelp=0x7f050016;
    }
    public static final class styleable {
        public static final int[] SatelliteMenu = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int SatelliteMenu_closeOnClick = 1;
        public static final int SatelliteMenu_expandDuration = 0;
        public static final int SatelliteMenu_mainImage = 4;
        public static final int SatelliteMenu_satelliteDistance = 3;
        public static final int SatelliteMenu_totalSpacingDegree = 2;
    };
}
