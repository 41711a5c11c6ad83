/*
 * Caches the title and radio views of one inflated list row. It is stored as the row view's tag,
 * so getView can rebind recycled rows without looking the views up again.
 */
package com.htc.zero.activity;

import com.htc.lib1.cc.widget.HtcListItemSingleText;
import com.htc.lib1.cc.widget.HtcRadioButton;

public class PrivacySettingsActivity$PrivacySettingsBaseAdapter$ViewHolder {
    
    public HtcListItemSingleText title;
    public HtcRadioButton radio;
    final PrivacySettingsActivity$PrivacySettingsBaseAdapter adapter;
    
    protected PrivacySettingsActivity$PrivacySettingsBaseAdapter$ViewHolder(PrivacySettingsActivity$PrivacySettingsBaseAdapter adapter) {
        this.adapter = adapter;
    }
    
}
