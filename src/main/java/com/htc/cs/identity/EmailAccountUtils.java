package com.htc.cs.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * E-mail verification ids kept on the device (preferences "email_verification", one id per
 * address), so an address can be verified without the user opening the mail.
 */
public class EmailAccountUtils {

    public static UUID findEmailVerificationId(Context context, String email) {
        SharedPreferences prefs = context.getSharedPreferences("email_verification", Context.MODE_PRIVATE);
        String id = prefs.getString(email, null);
        if (TextUtils.isEmpty(id)) return null;
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
