/*
 * Immutable value for one account-service region: its id, name, country code, server URI and
 * whether the newsletter option starts on. Each field is set once in the constructor.
 */
package com.htc.cs.identity;

import java.util.UUID;

/**
 * A region of the account service: its country and the data center that serves it.
 */
public class Region {

    private final UUID mId;
    private final String mName;
    private final String mCountryCode;
    private final String mServerUri;
    private final boolean mNewsletterDefaultOn;

    /**
     * No argument is checked, so any field may be null. RegionsHelper matches countryCode against
     * its input ignoring case.
     */
    public Region(UUID id, String name, String countryCode, String serverUri, boolean newsletterDefaultOn) {
        mId = id;
        mName = name;
        mCountryCode = countryCode;
        mServerUri = serverUri;
        mNewsletterDefaultOn = newsletterDefaultOn;
    }

    public UUID getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getServerUri() {
        return mServerUri;
    }

    public boolean isNewsletterDefaultOn() {
        return mNewsletterDefaultOn;
    }

    @Override
    public String toString() {
        // Used for logging and leaves out the id and the newsletter flag. For example, code TW and
        // name Taiwan print as Region[TW, Taiwan, then the server URI].
        return "Region[" + mCountryCode + ", " + mName + ", " + mServerUri + "]";
    }
}
