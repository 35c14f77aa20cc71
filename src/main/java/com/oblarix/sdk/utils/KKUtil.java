/*
 * Device and locale helpers for the SDK. getUUID builds a device identifier once, stores it in
 * AuthInfo, and returns the stored copy afterwards. When the device gives no usable ID it falls
 * back to a random value kept in SpUtils per game ID. Other helpers build a country record from
 * the app locale, check 11-digit mobile strings, and store or fetch one crash text in ACache.
 */
package com.oblarix.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.auth.app16.cores.buffered.ACache;
import com.auth.app16.cores.data_clzz.AuthInfo;
import com.auth.app16.cores.utils.MD5Util;
import com.auth.app16.cores.utils.SpUtils;
import com.oblarix.sdk.tingle.AppHolder16;
import com.oblarix.sdk.utils.country_code.CountryCodingV2;
import com.oblarix.sdk.utils.country_code.CountryUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KKUtil {
    /**
     * An Android ID equal to this value is left out of the device ID.
     */
    public final static String NORMAL_ANDROID_ID = "9774d56d682e549c";
    public final static String UUID_FILE_NAME = "gameUUID.txt";

    /**
     * For example, Android ID "abc" with serial "unknown" gives deviceId "abc", so the result is
     * the MD5 of "abc". Whatever is chosen is stored and returned unchanged by later calls.
     */
    public static String getUUID(Context context) {
        if (TextUtils.isEmpty(AuthInfo.getUuid())) {
            String androidId = "";
            String serial = Build.SERIAL;
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuilder deviceId = new StringBuilder();
            if (!TextUtils.isEmpty(androidId) && !NORMAL_ANDROID_ID.equals(androidId)) {
                deviceId.append(androidId);
            }
            if (!TextUtils.isEmpty(serial) && !("unknown").equals(serial)) {
                deviceId.append(serial);
            }
            // Neither source is usable, so the SpUtils-backed random ID is used.
            if (TextUtils.isEmpty(deviceId.toString())) {
                androidId = generateUUID();
            } else {
                androidId = MD5Util.toMd5(deviceId.toString());
            }
            AuthInfo.setUuid(androidId);
            return androidId;
        } else {
            return AuthInfo.getUuid();
        }
    }

    /**
     * The key is "gameUUID.txt-" plus the game ID. The first call stores the MD5 of a random UUID;
     * later calls read it back, so the value holds per game ID for as long as the profile
     * persists.
     */
    private static String generateUUID() {
        String key = UUID_FILE_NAME + "-" + AppHolder16.getConfigurator().getGameId();
        String uuid = "";

        if (TextUtils.isEmpty(SpUtils.getInstance().getCustomAppProfile(key))) {
            uuid = UUID.randomUUID().toString();
            uuid = MD5Util.toMd5(uuid);
            SpUtils.getInstance().addCustomAppProfile(key, uuid);
            return uuid;
        }
        uuid = SpUtils.getInstance().getCustomAppProfile(key);
        return uuid;
    }

    /**
     * pinyin gets the country name in the app locale and nameCode its name in Locale.US, e.g.
     * "France". The ISO3 and dialling fields stay empty.
     */
    public static CountryCodingV2 createCurrentCountryCode() {
        final Locale locale = AppHolder16.locale();
        final String currentLocality = CountryUtils.getCountryCodeByLanguage(locale);
        final String pinyin = locale.getDisplayCountry();
        final String iso2Code = locale.getDisplayCountry(Locale.US);
        final String currentCode = locale.getCountry();

        final String nameCode = iso2Code;
        final String iso3Code = "";
        final String diallingCode = "";
        return new CountryCodingV2(currentLocality, currentCode, nameCode, pinyin, iso3Code, diallingCode, null);
    }

    public static final String CHAR_TYPE = "utf-8";
    /**
     * Matches exactly 11 digits: "1", then 3–9, then eight more. "13812345678" passes, while
     * "12812345678" and "1381234567" fail. The pattern is recompiled on every call.
     */
    public static final String CHECK_MOBILE  = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9])|(17[0-9])|(16[0-9])|(19[0-9]))\\d{8}$";
    public static boolean checkMobile(String content) {
        Pattern pattern = Pattern.compile(CHECK_MOBILE);
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    public final static String CrashSave = "WuYiUtil_CrashSave";
    /**
     * Each call overwrites the single entry under CrashSave, so getCrashInfo returns only the
     * latest text.
     */
    public static void saveCrash(String crashInfo) {
        ACache.get().put(CrashSave, crashInfo);
    }

    public static String getCrashInfo() {
        return ACache.get().getAsString(CrashSave);
    }
}
