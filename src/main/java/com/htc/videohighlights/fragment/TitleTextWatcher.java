/*
 * Copies the title field's text into the player's video project each time that text changes; the
 * before-change and on-change callbacks do nothing.
 */
package com.htc.videohighlights.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class TitleTextWatcher
  implements TextWatcher
{
  final MainPageFragment fragment;

  TitleTextWatcher(MainPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void afterTextChanged(Editable s)
  {
    Log.d(MainPageFragment.LOG_TAG, "after text change");
    // Skips silently while the player or its project is null, and such an edit is not copied later
    // unless the text changes again.
    if ((this.fragment.mPlayer != null) && (this.fragment.mPlayer.getVideoProject() != null)) {
      this.fragment.mPlayer.getVideoProject().setTitle(this.fragment.mAddTitleTextView.getText().toString());
    }
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }
}
