package com.galdavio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int back_pad_9p=0x7f020000;
        public static final int back_slider_9p=0x7f020001;
        public static final int back_sliderh_9p=0x7f020002;
        public static final int button=0x7f020003;
        public static final int button_on=0x7f020004;
        public static final int icon=0x7f020005;
    }
    public static final class id {
        public static final int ButtonConfigCancel=0x7f060005;
        public static final int ButtonConfigOK=0x7f060004;
        public static final int EditTextPort=0x7f060002;
        public static final int LinearLayout01=0x7f060003;
        public static final int LinearLayout02=0x7f060000;
        public static final int TextView01=0x7f060001;
        public static final int itemAbout=0x7f060009;
        public static final int itemBtConnect=0x7f060006;
        public static final int itemConfig=0x7f060008;
        public static final int itemExit=0x7f06000a;
        public static final int itemOpen=0x7f060007;
    }
    public static final class layout {
        public static final int config=0x7f030000;
        public static final int file_row=0x7f030001;
    }
    public static final class menu {
        public static final int optionmenu=0x7f050000;
    }
    public static final class string {
        public static final int about_content=0x7f040007;
        public static final int app_name=0x7f040000;
        public static final int current_dir=0x7f04000a;
        public static final int menu_about=0x7f040006;
        public static final int menu_bluetooth=0x7f040001;
        public static final int menu_bluetooth_cond=0x7f040002;
        public static final int menu_config=0x7f040003;
        public static final int menu_config_cond=0x7f040004;
        public static final int menu_exit=0x7f040005;
        public static final int up_one_level=0x7f040009;
        public static final int welcome=0x7f040008;
    }
}
