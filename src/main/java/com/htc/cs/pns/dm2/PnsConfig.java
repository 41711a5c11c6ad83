/*
 * Holds the PNS server URI of each push provider, the preferred provider and the renewal period,
 * and derives new configurations from an existing one. createWithDefaultFrom fills empty or null
 * values with defaults. createWithSysPropsFrom overlays any non-empty "debug.pns.*" system
 * properties. Both build a fresh object and leave the input untouched.
 */
package com.htc.cs.pns.dm2;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.SystemPropertiesHelper;
import com.htc.cs.pns.PushProvider;

/**
 * Push client configuration: the PNS server of each push provider, the preferred provider and how
 * often a registration is renewed (milliseconds). Fields are named as in the provisioned JSON.
 */
public class PnsConfig {

    static final String DEFAULT_BASE_URI = "https://pns.example/";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week.
     */
    static final long DEFAULT_UPDATE_PERIOD = 7L * 24 * 60 * 60 * 1000;

    public String gcmBaseUri;
    public String baiduBaseUri;
    public String jpushBaseUri;
    public String pushProvider;
    /**
     * Boxed so that null can mean "not provided"; createWithDefaultFrom replaces only null.
     */
    public Long updatePeriod;

    /**
     * Any other provider, including null, falls through to gcmBaseUri.
     */
    public String getBaseUri(PushProvider provider) {
        if (PushProvider.JPUSH == provider) return jpushBaseUri;
        if (PushProvider.BAIDU == provider) return baiduBaseUri;
        return gcmBaseUri;
    }

    public static PnsConfig createDefault(Context context) {
        // An empty input has every field null, so every field gets its default.
        return createWithDefaultFrom(context, new PnsConfig());
    }

    /** A copy of input with every missing value taken from the defaults. */
    public static PnsConfig createWithDefaultFrom(Context context, PnsConfig input) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        if (input == null) throw new IllegalArgumentException("'input' is null.");
        PnsConfig output = new PnsConfig();
        // TextUtils.isEmpty treats "" like null, so an empty URI in the provisioned JSON also
        // falls back to DEFAULT_BASE_URI.
        output.gcmBaseUri = TextUtils.isEmpty(input.gcmBaseUri) ? DEFAULT_BASE_URI : input.gcmBaseUri;
        output.baiduBaseUri = TextUtils.isEmpty(input.baiduBaseUri) ? DEFAULT_BASE_URI : input.baiduBaseUri;
        output.jpushBaseUri = TextUtils.isEmpty(input.jpushBaseUri) ? DEFAULT_BASE_URI : input.jpushBaseUri;
        output.pushProvider = TextUtils.isEmpty(input.pushProvider) ? PushProvider.JPUSH.toString() : input.pushProvider;
        // A provided 0 is kept as is; only null takes the one-week default.
        output.updatePeriod = input.updatePeriod == null ? DEFAULT_UPDATE_PERIOD : input.updatePeriod;
        return output;
    }

    /** A copy of input with the values set by "debug.pns.*" system properties in their place. */
    public static PnsConfig createWithSysPropsFrom(Context context, PnsConfig input) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        if (input == null) throw new IllegalArgumentException("'input' is null.");
        PnsConfig output = new PnsConfig();
        output.gcmBaseUri = property(context, "debug.pns.gcm.uri", input.gcmBaseUri);
        output.baiduBaseUri = property(context, "debug.pns.baidu.uri", input.baiduBaseUri);
        output.jpushBaseUri = property(context, "debug.pns.jpush.uri", input.jpushBaseUri);
        output.pushProvider = property(context, "debug.pns.provider", input.pushProvider);
        String period = SystemPropertiesHelper.get(context, "debug.pns.update.period");
        // Long.valueOf throws NumberFormatException for a non-numeric property such as "1h";
        // "3600000" sets a one-hour period.
        output.updatePeriod = TextUtils.isEmpty(period) ? input.updatePeriod : Long.valueOf(period);
        return output;
    }

    private static String property(Context context, String key, String fallback) {
        String value = SystemPropertiesHelper.get(context, key);
        // An unset or empty property keeps the input's value, which may itself be null.
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    @Override
    public String toString() {
        return "PnsConfig {gcmBaseUri='" + gcmBaseUri + "', baiduBaseUri='" + baiduBaseUri + "', jpushBaseUri='"
                + jpushBaseUri + "', pushProvider='" + pushProvider + "', updatePeriod='" + updatePeriod + "'}";
    }
}
