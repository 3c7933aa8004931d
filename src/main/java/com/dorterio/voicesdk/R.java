package com.dorterio.voicesdk;

public final class R
{

    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int appid = 2131165186;//appid
    }
}
