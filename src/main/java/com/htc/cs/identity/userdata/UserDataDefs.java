/*
 * Lists the user-data keys that UserDataHelper.rebuildKeySet probes when the stored key set is
 * missing; keys outside this list are not recovered by that rebuild.
 */
package com.htc.cs.identity.userdata;

public class UserDataDefs {
    public static final String[] AVAILABLE_KEYS = new String[] {
            "accountId",
            "serverUri",
            "authTimestamp",
            "isEmailVerified",
            "countryCode",
            "accountSubType",
            "regionId",
            "virtualAccountUid",
            "virtualAccountToken",
            "facebookUid",
            "googlePlusUid",
            "sinaUid",
            "sinaToken",
            "qqUid",
            "qqToken",
    };
}
