package com.htc.cs.pns;

/**
 * Id and key of this client's registration at the PNS server.
 */
public class RegistrationCredentials {

    private final String mId;
    private final String mKey;

    public RegistrationCredentials(String id, String key) {
        mId = id;
        mKey = key;
    }

    public RegistrationCredentials(PnsJsonClasses$WRegisterResponse response) {
        this(response.reg_id, response.reg_key);
    }

    public String getId() {
        return mId;
    }

    public String getKey() {
        return mKey;
    }
}
