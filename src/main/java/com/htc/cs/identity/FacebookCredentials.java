package com.htc.cs.identity;

import android.text.TextUtils;

/**
 * Facebook credentials.
 */
public class FacebookCredentials
{
    private String mName;
    private String mUid;
    private String mToken;

    public FacebookCredentials(String name, String uid, String accessToken)
    {
        // All three arguments are required. Null and "" both throw before any field is set.
        if(TextUtils.isEmpty(name))
        {
            throw new IllegalArgumentException("'name' is null or empty.");
        }

        if(TextUtils.isEmpty(uid))
        {
            throw new IllegalArgumentException("'uid' is null or empty.");
        }

        if(TextUtils.isEmpty(accessToken))
        {
            throw new IllegalArgumentException("'token' is null or empty.");
        }

        mName = name;
        mUid = uid;

        /*
        * The access token may carry a prefix separated by ':'; only the part after the
        * first ':' is kept.
        */
        mToken = removeAccessTokenPrefix(accessToken);
    }

    /**
     * Cuts only at the first ':'. For example, "a:b:c" becomes "b:c", and a token without ':' is
     * kept whole. A token ending in ':' leaves an empty string, so mToken can be empty even though
     * accessToken was not.
     */
    private String removeAccessTokenPrefix(String token)
    {
        if(token.contains(":"))
        {
            return token.substring(token.indexOf(":") + 1);
        }
        else
        {
            return token;
        }
    }

    /**
     * Returns the name associated with the Facebook account.
     */
    public String getName()
    {
        return mName;
    }

    /**
     * Returns the uid associated with the Facebook account.
     */
    public String getUid()
    {
        return mUid;
    }

    /**
     * Returns the access token associated with the Facebook account.
     */
    public String getAccessToken()
    {
        return mToken;
    }

    @Override
    public String toString() 
    {
        return new StringBuilder(getClass().getSimpleName())
            .append(" {")
            .append("uid=").append("\"").append(getUid()).append("\", ")
            .append("name=").append("\"").append(getName()).append("\", ")
            .append("token=").append("\"").append(getAccessToken()).append("\"")
            .append("}")
            .toString();
        
    }

}
