package com.welritor.vr.androidmanager;

/**
 * 获取自身APP的资源ID
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f070001;
        public static final int vr_provider_name = 0x7f07001e;
    }

    public static final class xml {
        private xml() {
        }

        public static final int file_paths = 0x7f090000;
    }
}
