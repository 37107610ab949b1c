/*
 * Maps Java locales to the language code passed to Chromium's --lang switch, using a fixed set of
 * locale names. When a process-wide override is non-empty, it replaces the lookup of the default
 * locale. validate and listUnsupportedJavaLocales are diagnostics that print to standard output.
 * The first compares the fixed set with the locale files in the Chromium directory; the second
 * lists every available Java locale that has no match.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.internal.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class ChromiumLocaleUtils {

    private static final Set<String> SUPPORTED_LOCALE_STRINGS = getSupportedLocaleStrings();
    private static final Set<String> CJK_LANGS = new HashSet<String>(Arrays.asList("zh", "ja", "ko"));

    /**
     * A null or empty value means no override.
     */
    private static String sOverride = null;

    private ChromiumLocaleUtils() {}

    /**
     * Get the flag value for the currently specified locale for Chromium.
     */
    public static String getChromiumFlagValue() {
        if (sOverride != null && !sOverride.isEmpty()) {
            return sOverride;
        }
        return getChromiumFlagValue(Locale.getDefault());
    }

    public static String getChromiumFlagValue(Locale locale) {
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        // Country-specific names win. For example, Locale("pt","BR") gives "pt_BR", and
        // Locale("de","AT") finds no "de_AT" and falls back to "de". Locale("en","US") gives
        // "en_US" except on Mac, where it falls back to "en". Locale("zh") matches nothing and
        // gives null.
        if (country != null && !country.isEmpty()) {
            String langCountry = String.format("%s_%s", lang, country);
            if (SUPPORTED_LOCALE_STRINGS.contains(langCountry)) {
                return langCountry;
            }
        }
        if (SUPPORTED_LOCALE_STRINGS.contains(lang)) {
            return lang;
        }
        return null;
    }

    /**
     * Return true if the Java default locale is a CJK language; false, otherwise.
     */
    static boolean isCjk() {
        Locale locale = Locale.getDefault();
        // Only the language is compared, so zh, ja and ko count as CJK whatever their country.
        return CJK_LANGS.contains(locale.getLanguage());
    }

    private static Set<String> getSupportedLocaleStrings() {
        Set<String> localeStrings = new HashSet<String>();
        localeStrings.addAll(Arrays.asList("am", "ar", "bg", "bn", "ca", "cs", "da", "de", "el",
                "es", "et", "fa", "fi", "fi", "fil", "fr", "gu", "he", "hi", "hr", "hu", "id", "it",
                "ja", "kn", "ko", "lt", "lv", "ml", "mr", "ms", "nb", "nl", "pl", "ro", "ru",
                "sk", "sl", "sr", "sv", "sw", "ta", "te", "th", "tr", "uk", "vi"));
        // These languages have only country-specific entries, so their bare language code returns
        // null.
        localeStrings.addAll(Arrays.asList("en_GB", "es_419", "pt_BR", "pt_PT", "zh_CN", "zh_TW"));

        // The US English locale is named "en" on Mac and "en_US" elsewhere.
        if (Environment.isMac()) {
            localeStrings.add("en");
        } else {
            localeStrings.add("en_US");
        }
        return localeStrings;
    }

    public static void override(String override) {
        sOverride = override;
    }

    public static void clearOverride() {
        sOverride = null;
    }

    private static class LocaleFileFilter implements FilenameFilter {

        private final String iExtension;

        private LocaleFileFilter(String extension) {
            iExtension = extension;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(iExtension);
        }
    }

    /**
     * Make sure that the supported locale strings accurately reflect what the Chromium binary
     * supports.
     */
    public static void validate() throws IOException {
        Set<String> localeStringsCopy = new HashSet<String>(SUPPORTED_LOCALE_STRINGS);
        String extension;
        if (Environment.isMac()) {
            extension = ".lproj";
        } else {
            extension = ".pak";
        }
        // On Mac the locale entries are .lproj bundles; elsewhere they are .pak files.
        String[] paks = getLocalesDir().list(new LocaleFileFilter(extension));
        for (String pak : paks) {
            // Each file name becomes a set entry by dropping the extension and turning hyphens
            // into underscores, so "pt-BR.pak" becomes "pt_BR".
            String localeStr = pak.replaceFirst(Pattern.quote(extension), "").replaceAll("-", "_");
            // Each match is removed from the copy, so the entries left afterwards are names listed
            // here that have no file.
            if (!localeStringsCopy.remove(localeStr)) {
                System.out.println("*** Locale supported by Chromium but not listed in " +
                        "ChromiumLocaleUtils: " + localeStr);
            }
        }
        if (!localeStringsCopy.isEmpty()) {
            System.out.println("Locale strings listed in ChromiumLocaleUtils but not supported by " +
                    "Chromium:");
            for (String s : localeStringsCopy) {
                System.out.println("\t" + s);
            }
        }
    }

    public static void listUnsupportedJavaLocales() {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (getChromiumFlagValue(locale) == null) {
                System.out.println(locale);
            }
        }
    }

    private static File getLocalesDir() throws IOException {
        File chromiumDir = new File(BrowserPreferences.getChromiumDir());
        File localesDir;
        if (Environment.isMac()) {
            localesDir = new File(chromiumDir, "jxbrowser.app/Contents/Resources");
        } else {
            localesDir = new File(chromiumDir, "locales");
        }
        return localesDir;
    }
}
