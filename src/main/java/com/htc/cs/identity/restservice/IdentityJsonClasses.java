package com.htc.cs.identity.restservice;

/**
 * JSON shapes of the identity and social services (read by Gson, fields named as in the JSON).
 */
public class IdentityJsonClasses {

    /** Sina Weibo user profile. */
    public static class WBasicSinaProfile {
        public String screen_name;
    }

    /** Token of a virtual (Sina / QQ) account. */
    public static class WVirtualAccountToken {
        public String uid;
        public String v_token;
    }

    /** Country of the caller's address. */
    public static class WGeoIpCountry {
        public String CountryCode;
    }
}
