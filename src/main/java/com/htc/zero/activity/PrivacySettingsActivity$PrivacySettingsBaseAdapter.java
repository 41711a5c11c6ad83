/*
 * Shared list adapter for the privacy screen. It shows two rows, PRIVATE then PUBLIC, and keeps
 * the single current choice that decides which radio is checked. getView inflates or recycles a
 * row, then calls updateView, which subclasses extend to attach click handling. setCurrentPrivacy
 * calls notifyDataSetChanged, so every visible row is redrawn with the new checked state.
 */
package com.htc.zero.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.lib1.cc.widget.HtcListItemSingleText;
import com.htc.lib1.cc.widget.HtcRadioButton;
import com.htc.zero.R;

import java.util.ArrayList;

abstract class PrivacySettingsActivity$PrivacySettingsBaseAdapter extends BaseAdapter {
    
    final PrivacySettingsActivity activity;
    
    protected final Context mContext;
    protected final LayoutInflater mInflater;
    /**
     * Fixed order: position 0 is PRIVATE and position 1 is PUBLIC. Positions here count only these
     * two rows and never the list header.
     */
    protected final ArrayList<PrivacySettingsActivity$Privacy> mSettings;
    
    /**
     * The constructor accepts any value, so this can hold UNKNOWN until a valid value is set.
     * Later changes go through setCurrentPrivacy, which admits only PRIVATE or PUBLIC.
     */
    private PrivacySettingsActivity$Privacy mCurrentPrivacy;
    
    public PrivacySettingsActivity$PrivacySettingsBaseAdapter(PrivacySettingsActivity activity, PrivacySettingsActivity$Privacy initialPrivacy) {
        super();
        this.activity = activity;
        this.mContext = activity;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSettings = new ArrayList<PrivacySettingsActivity$Privacy>();
        mSettings.add(PrivacySettingsActivity$Privacy.PRIVATE);
        mSettings.add(PrivacySettingsActivity$Privacy.PUBLIC);
        
        mCurrentPrivacy = initialPrivacy;
    }
    
    @Override
    public int getCount() {
        return mSettings.size();
    }
    
    @Override
    public Object getItem(int position) {
        return mSettings.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, since the row list never changes after construction.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        PrivacySettingsActivity$PrivacySettingsBaseAdapter$ViewHolder holder;
        // A null convertView means no recycled row is available. A new row is inflated and its
        // child views are cached in a holder.
        if (convertView == null) {
            // Inflate the layout file
            view = mInflater.inflate(R.layout.caption_size_without_padding_item, null);
            
            // Prepare view holder
            holder = new PrivacySettingsActivity$PrivacySettingsBaseAdapter$ViewHolder(this);
            holder.title = (HtcListItemSingleText)view.findViewById(R.id.list_item_text);
            holder.radio = (HtcRadioButton)view.findViewById(R.id.radiobutton);
            view.setTag(holder);
            
            view.setOnLongClickListener(null);
        } else {
            // Get view holder
            view = convertView;
            // The tag is the holder that was set when this row was first inflated in the branch
            // above.
            holder = (PrivacySettingsActivity$PrivacySettingsBaseAdapter$ViewHolder)view.getTag();
        }
        
        // Binding runs for both new and recycled rows, so the text, radio state and subclass
        // listener always match the current position.
        updateView(view, holder, position);
        
        return view;
    }
    
    protected void updateView(View view, PrivacySettingsActivity$PrivacySettingsBaseAdapter$ViewHolder holder, int position) {
     // Update view according to the position
        PrivacySettingsActivity$Privacy privacyToSet = (PrivacySettingsActivity$Privacy)getItem(position);
        // mSettings holds only PRIVATE and PUBLIC. Any other value only logs here and leaves the
        // title text unchanged.
        switch (privacyToSet) {
            case PRIVATE:
                holder.title.setText(R.string.privacy_settings_allow_only_contacts_search);
                break;
            case PUBLIC:
                holder.title.setText(R.string.privacy_settings_allow_everyone_search);
                break;
            default:
                String errorMsg = "invalid privacy to set: " + privacyToSet;
                Log.e(PrivacySettingsActivity.TAG, errorMsg);
        }
        // When the current choice is UNKNOWN, neither row matches, so both radios are unchecked.
        // When it is PUBLIC, position 1 is checked and position 0 is unchecked.
        holder.radio.setChecked((privacyToSet == getCurrentPrivacy()));
    }
    
    public void setCurrentPrivacy(PrivacySettingsActivity$Privacy privacy) {
        // Other values, such as UNKNOWN or null, are logged and ignored. The previous choice is
        // kept and no redraw happens.
        if (isValidPrivacy(privacy)) {
            mCurrentPrivacy = privacy;
            notifyDataSetChanged();
        } else {
            String errorMsg = "set to invalid privacy: " + privacy;
            Log.e(PrivacySettingsActivity.TAG, errorMsg);
        }
    }
    
    public PrivacySettingsActivity$Privacy getCurrentPrivacy() {
        return mCurrentPrivacy;
    }
    
    private boolean isValidPrivacy(PrivacySettingsActivity$Privacy privacy) {
        return (privacy == PrivacySettingsActivity$Privacy.PRIVATE || privacy == PrivacySettingsActivity$Privacy.PUBLIC);
    }
    
}
