package com.ixtetro.icontrol.util;

import java.util.Locale;

/**
 * Language asked of the IR code library, after the phone's locale: "cn" (simplified Chinese),
 * "tw" (traditional Chinese) or "en" (anything else), the same suffixes as the brand names.
 */
public class LanguageUtils {

    public static String a() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return "en";
        }
        String country = locale.getCountry();
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                || "Hant".equals(locale.getScript())) {
            return "tw";
        }
        return "cn";
    }
}
