/*
 * Parses a profile JSON string into counts, follow statuses, names and photo references. Required
 * keys are read with get methods in order, and the first missing or mistyped one throws a
 * JSONException that is swallowed, so every field after it keeps its default of 0, false or null.
 * For example, without "profile" the counts are set but every string stays null. Optional strings
 * inside the nested objects default to "".
 */
package com.htc.zero.cls;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileItem {

    private int clbCount;
    private int followingCount;
    private int followerCount;
    private boolean isPublic;
    private int youFollowStatus;
    private int followYouStatus;
    
    private String firstName;
    private String lastName;
    private String profilePicture;
    private String url;
    private String photoThumbnailId;
    private String photoThumbnailUrl;
    private String photoHiResId;
    private String photoHiResUrl;

    /**
     * The order of the reads decides which fields are filled when parsing stops early.
     */
    public ProfileItem(String object) {
        try {
            JSONObject jParam = new JSONObject(object);
            clbCount = jParam.getInt("clb_count");
            followingCount = jParam.getInt("following_count");
            followerCount = jParam.getInt("follower_count");
            isPublic = jParam.getBoolean("is_public");
            youFollowStatus = jParam.getInt("you_follow_status");
            followYouStatus = jParam.getInt("follow_you_status");

            JSONObject jProfile = jParam.getJSONObject("profile");
            firstName = jProfile.optString("FirstName", "");
            lastName = jProfile.optString("LastName", "");
            profilePicture = jProfile.optString("ProfilePicture", "");
            url = jProfile.optString("URL", "");

            // PhotoThumbnail and PhotoHiRes are required nested objects; if PhotoThumbnail is
            // missing, both photo URLs and both photo ids stay null.
            JSONObject jPhotoThumbnail = jProfile.getJSONObject("PhotoThumbnail");
            photoThumbnailId = jPhotoThumbnail.optString("id", "");
            photoThumbnailUrl = jPhotoThumbnail.optString("url", "");

            JSONObject jPhotoHiRes = jProfile.getJSONObject("PhotoHiRes");
            photoHiResId = jPhotoHiRes.optString("id", "");
            photoHiResUrl = jPhotoHiRes.optString("url", "");
            
        } catch (JSONException e) {
        }
    }

    public boolean isPublic() {
        return isPublic;
    }

    public int getClbCount() {
        return clbCount;
    }
    
    public int getFollowingCount() {
        return followingCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public String getProfileUrl() {
        return url;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
    
    public String getProfilePicture() {
        return profilePicture;
    }
    
    /**
     * Returns null when parsing stopped before the PhotoThumbnail object was read.
     */
    public String getThumbnailUrl() {
        return photoThumbnailUrl;
    }
}
