package com.htc.zero.adapter;

/**
 * Lets the invite screen check a typed address before FriendsCursorAdapter picks it.
 */
public interface InvalidMailChecker {
    boolean isMailInvilid(String strMail);

    void disMissDropDown();
}
