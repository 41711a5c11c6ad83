/*
 * Plain holder for identity settings: baseUri, vasBaseUri, an optional htcAdvantageBaseUri, and
 * eight nullable login switches in hep and gep groups for Facebook, Google, QQ and Sina. isValid
 * requires every field except htcAdvantageBaseUri. The two factories fill gaps from
 * IdentityProperties fallbacks: createDefault takes every default from those properties, while
 * createWithDefaultFrom keeps each usable input value and fills only what is missing. In both
 * factories the matching hep and gep switches share one property, so they get the same default.
 */
package com.htc.cs.identity.dm2;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.identity.property.IdentityProperties;

public class IdentityConfig {

    public String baseUri;
    
    /**
     * The switches are Boolean objects, not primitives, so null can mean unset; isValid and
     * createWithDefaultFrom rely on that distinction.
     */
    public Boolean hepEnableFacebookLogin;
    
    public Boolean hepEnableGoogleLogin;

    public Boolean hepEnableQQLogin;
    
    public Boolean hepEnableSinaLogin;
    
    public Boolean gepEnableFacebookLogin;
    
    public Boolean gepEnableGoogleLogin;

    public Boolean gepEnableQQLogin;
    
    public Boolean gepEnableSinaLogin;
    
    public String vasBaseUri;
    
    public String htcAdvantageBaseUri;
    
    public IdentityConfig() {
        
    }
    
    /**
     * Prints every field in declaration order, and a null prints inside the quotes, e.g.
     * baseUri='null'.
     */
    @Override
    public String toString() {
        return new StringBuilder().append(getClass().getSimpleName()).append(" {")
        .append("baseUri").append("='").append(baseUri).append("'")
        .append(", ").append("hepEnableFacebookLogin").append("='").append(hepEnableFacebookLogin).append("'")
        .append(", ").append("hepEnableGoogleLogin").append("='").append(hepEnableGoogleLogin).append("'")
        .append(", ").append("hepEnableQQLogin").append("='").append(hepEnableQQLogin).append("'")
        .append(", ").append("hepEnableSinaLogin").append("='").append(hepEnableSinaLogin).append("'")
        .append(", ").append("gepEnableFacebookLogin").append("='").append(gepEnableFacebookLogin).append("'")
        .append(", ").append("gepEnableGoogleLogin").append("='").append(gepEnableGoogleLogin).append("'")
        .append(", ").append("gepEnableQQLogin").append("='").append(gepEnableQQLogin).append("'")
        .append(", ").append("gepEnableSinaLogin").append("='").append(gepEnableSinaLogin).append("'")
        .append(", ").append("vasBaseUri").append("='").append(vasBaseUri).append("'")
        .append(", ").append("htcAdvantageBaseUri").append("='").append(htcAdvantageBaseUri).append("'")
        .append("}")
        .toString();
    }
    
    /**
     * TextUtils.isEmpty treats a null or zero-length URI as missing. htcAdvantageBaseUri is not
     * checked, so a config without it can still be valid.
     */
    public boolean isValid() {
        return (
            !TextUtils.isEmpty(baseUri) &&
            hepEnableFacebookLogin !=null &&
            hepEnableGoogleLogin !=null &&
            hepEnableQQLogin !=null &&
            hepEnableSinaLogin !=null &&
            gepEnableFacebookLogin !=null &&
            gepEnableGoogleLogin !=null &&
            gepEnableQQLogin !=null &&
            gepEnableSinaLogin !=null &&
            !TextUtils.isEmpty(vasBaseUri)
            );
    }
    
    /**
     * Repeats the IdentityProperties.get lookup with the same context for each field and leaves
     * htcAdvantageBaseUri null. Whether the result passes isValid depends on the fallback URIs
     * being non-empty.
     */
    public static IdentityConfig createDefault(Context context) {
        if (context ==null) {
            throw new IllegalArgumentException("'context' is null."); 
        }

        IdentityConfig output =new IdentityConfig();
        
        output.baseUri =IdentityProperties.get(context).getFallbackBaseUri();
        output.hepEnableFacebookLogin =IdentityProperties.get(context).enableFacebookLogin();
        output.hepEnableGoogleLogin =IdentityProperties.get(context).enableGoogleLogin();
        output.hepEnableQQLogin =IdentityProperties.get(context).enableQQLogin();
        output.hepEnableSinaLogin =IdentityProperties.get(context).enableSinaLogin();
        output.gepEnableFacebookLogin =IdentityProperties.get(context).enableFacebookLogin();
        output.gepEnableGoogleLogin =IdentityProperties.get(context).enableGoogleLogin();
        output.gepEnableQQLogin =IdentityProperties.get(context).enableQQLogin();
        output.gepEnableSinaLogin =IdentityProperties.get(context).enableSinaLogin();
        output.vasBaseUri =IdentityProperties.get(context).getFallbackVasBaseUri();
        
        return output;
    }

    /**
     * Merges input over defaults field by field. A URI is kept unless it is null or empty, and a
     * switch is kept unless it is null. Example: input with an empty baseUri and hepEnableQQLogin
     * false gives the fallback base URI but keeps hepEnableQQLogin false, because false counts as
     * a set value.
     */
    public static IdentityConfig createWithDefaultFrom(Context context, IdentityConfig input) {
        if (context ==null) {
            throw new IllegalArgumentException("'context' is null."); 
        }
        
        // A null input throws here, so callers that may have fetched nothing catch this and fall
        // back to createDefault, as the config sources do.
        if (input ==null) {
            throw new IllegalArgumentException("'input' is null."); 
        }

        IdentityConfig output =new IdentityConfig();
        
        output.baseUri =(input !=null && !TextUtils.isEmpty(input.baseUri) ?
                input.baseUri :
                IdentityProperties.get(context).getFallbackBaseUri()
        );
        
        output.hepEnableFacebookLogin =(input !=null && input.hepEnableFacebookLogin !=null ?
                input.hepEnableFacebookLogin :
                IdentityProperties.get(context).enableFacebookLogin()
        );
        
        output.hepEnableGoogleLogin =(input !=null && input.hepEnableGoogleLogin !=null ?
                input.hepEnableGoogleLogin :
                IdentityProperties.get(context).enableGoogleLogin()
        );
        
        output.hepEnableQQLogin =(input !=null && input.hepEnableQQLogin !=null ?
                input.hepEnableQQLogin :
                IdentityProperties.get(context).enableQQLogin()
        );
        
        output.hepEnableSinaLogin =(input !=null && input.hepEnableSinaLogin !=null ?
                input.hepEnableSinaLogin :
                IdentityProperties.get(context).enableSinaLogin()
        );
        
        output.gepEnableFacebookLogin =(input !=null && input.gepEnableFacebookLogin !=null ?
                input.gepEnableFacebookLogin :
                IdentityProperties.get(context).enableFacebookLogin()
        );
        
        output.gepEnableGoogleLogin =(input !=null && input.gepEnableGoogleLogin !=null ?
                input.gepEnableGoogleLogin :
                IdentityProperties.get(context).enableGoogleLogin()
        );
        
        output.gepEnableQQLogin =(input !=null && input.gepEnableQQLogin !=null ?
                input.gepEnableQQLogin :
                IdentityProperties.get(context).enableQQLogin()
        );
        
        output.gepEnableSinaLogin =(input !=null && input.gepEnableSinaLogin !=null ?
                input.gepEnableSinaLogin :
                IdentityProperties.get(context).enableSinaLogin()
        );
        
        output.vasBaseUri =(input !=null && !TextUtils.isEmpty(input.vasBaseUri) ?
                input.vasBaseUri :
                IdentityProperties.get(context).getFallbackVasBaseUri()
        );
        
        // No default URI for HTC Advantage.
        output.htcAdvantageBaseUri =input.htcAdvantageBaseUri;
        
        // htcAdvantageBaseUri is copied as is, even when null, since isValid does not require it.
        return output;
    }
}
