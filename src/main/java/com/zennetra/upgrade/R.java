package com.zennetra.upgrade;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130771968;
        public static final int activity_vertical_margin = 2130771969;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2130968576;
        public static final int download_break = 2130968577;
        public static final int download_err = 2130968578;
        public static final int download_md5_err = 2130968579;
        public static final int download_success = 2130968580;
        public static final int hello_world = 2130968581;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;
        public static final int AppTheme = 2131034113;
    }
}
