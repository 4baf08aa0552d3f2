package com.lanrato.riversdk.update;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.global.model.SDKLanguage;

import java.util.Locale;

/**
 * The SDK's locale codes, as the game passes them: code n (from 1) is the n-th entry of
 * {@link SDKLanguage} (1 = en-US, 2 = zh-CN, 3 = zh-TW, ...). Any other code means the device's
 * own locale.
 */
public class LocaleUtils {

    public static Locale getLocale(int appLocaleCode) {
        SDKLanguage[] languages = SDKLanguage.values();
        if (appLocaleCode >= 1 && appLocaleCode <= languages.length) {
            return Locale.forLanguageTag(languages[appLocaleCode - 1].getLanguage());
        }
        return Locale.getDefault();
    }

    /** Makes the locale the default and the one of the context's resources. */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Applies the locale of the code and returns the resulting configuration. */
    public static Configuration createConfiguration(Context context, int appLocaleCode) {
        Locale locale = getLocale(appLocaleCode);
        applyLocale(context, locale);
        return new Configuration(context.getResources().getConfiguration());
    }
}
