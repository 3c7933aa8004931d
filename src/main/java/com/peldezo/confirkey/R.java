package com.peldezo.confirkey;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}

        public static final int activity_s_d_k = 0x7f050000;
    }
}
