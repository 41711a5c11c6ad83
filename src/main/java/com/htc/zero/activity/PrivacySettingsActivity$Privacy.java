/*
 * Privacy choices. UNKNOWN marks a setting not yet loaded, and setCurrentPrivacy never accepts it.
 */
package com.htc.zero.activity;

enum PrivacySettingsActivity$Privacy {
    UNKNOWN,
    PRIVATE,
    PUBLIC
}
