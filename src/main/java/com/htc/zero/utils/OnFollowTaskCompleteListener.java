package com.htc.zero.utils;

/**
 * Told when a follow task of FollowTaskHelper finishes, with who follows whom and the result.
 */
public interface OnFollowTaskCompleteListener {
    void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult result);
}
