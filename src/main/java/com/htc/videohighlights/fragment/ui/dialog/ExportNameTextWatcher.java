/*
 * Strips reserved characters from the export name field after every edit.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the export file name free of characters that a file name cannot hold.
 */
final class ExportNameTextWatcher implements TextWatcher {
    /**
     * Regex character class of |, backslash (escaped for both Java and regex), ?, *, <, ", :, >
     * and /.
     */
    private static final String RESERVED_CHARS = "[|\\\\?*<\":>/]";

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = s.toString();
        String cleaned = name.replaceAll(RESERVED_CHARS, "");
        // Replacing only when something changed ends the recursion: replace fires afterTextChanged
        // again, and that second pass finds nothing to strip. Example: "a/b" becomes "ab".
        if (!cleaned.equals(name)) {
            s.replace(0, s.length(), cleaned);
        }
    }
}
