package com.prilevik;

/**
 * Parallel arrays: the time zone and locale ("language_COUNTRY") of each country code.
 */
public class Constants {
    /**
     * The three arrays are matched by index, so an entry added to one must go at the same position
     * in all three.
     */
    public static final String[] COUNTRY_CODE_ARRAY = {"CN", "US", "GB", "EU", "JP", "KR", "DE", "FR"};
    public static final String[] TIME_ZONE_ARRAY = {"Asia/Shanghai", "America/New_York", "Europe/London",
            "Europe/Brussels", "Asia/Tokyo", "Asia/Seoul", "Europe/Berlin", "Europe/Paris"};
    public static final String[] LOCALE_ARRAY = {"zh_CN", "en_US", "en_GB", "en_GB", "ja_JP", "ko_KR", "de_DE", "fr_FR"};
}
