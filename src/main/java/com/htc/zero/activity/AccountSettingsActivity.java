/*
 * Builds a settings screen with one row: onCreate fills a list of Setting records, each pairing a
 * title with the Intent to open, and binds a SettingsAdapter that reads that list directly from
 * the activity. Tapping a row starts that row's Intent, with the host activity's simple name added
 * as an extra. setupView, setupSettingList and setupAdapter must run in that order, because the
 * adapter is attached to the list view found by setupView and reads mSettingList as soon as it is
 * bound.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.lib1.cc.widget.HtcListItemSingleText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the account settings (e.g. Storage)
 */
public class AccountSettingsActivity extends Activity
{
    //============================================================
    // Log Tags
    //============================================================
    private static final String TAG = String.format( "[%s][%s]", AppValues.TAG, AccountSettingsActivity.class.getSimpleName() );

    //============================================================
    // Settings UI
    //============================================================
    private SettingsAdapter mAdapter;
    private HtcListView mSettingsView;

    //============================================================
    // Settings data
    //============================================================
    List<Setting> mSettingList;

    /**
     * Created in onCreate before the framework's own setup, and told again on every resume.
     */
    private HtcConfigurationHelper mConfigHelper;


    //////////////////////////////////////////////////////////////
    // Implementation to override Activity methods
    //////////////////////////////////////////////////////////////
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // The helper is built and given the saved state ahead of super.onCreate.
        mConfigHelper = new HtcConfigurationHelper( this );
        mConfigHelper.onActivityCreate( savedInstanceState );

        super.onCreate( savedInstanceState );

        setupApplicationBar();

        // The content view has to be in place before setupView, otherwise findViewById finds no
        // list view and setAdapter later fails on null.
        HtcConfigurationHelper.setContentViewCustomized( this, R.layout.layout_settings_list );

        setupView();
        setupSettingList();
        setupAdapter();

    }

    @Override
    public void onResume()
    {
        super.onResume();

        mConfigHelper.onActivityResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	return super.onCreateOptionsMenu(menu);
    }


    //////////////////////////////////////////////////////////////
    // Implementation to UI
    //////////////////////////////////////////////////////////////
    private void setupApplicationBar()
    {
        ActionBarHelper.setActionBarTitle( this, R.string.account_settings_title );
        ActionBarHelper.enableBackKey( this, true );
    }

    private void setupView()
    {
        mSettingsView = (HtcListView) findViewById( R.id.list_common_settings );
    }

    private void setupSettingList()
    {
        // Rebuilt on every create; with the single storage entry, getCount returns 1.
        mSettingList = new ArrayList<Setting>();

        // This one Intent object is kept for the life of the list, so each click reuses and extras
        // it again.
        mSettingList.add( new Setting( this,
            getResources().getString( R.string.storage_title ),
            new Intent( this, StorageSettingsActivity.class ) ) );
    }

    private void setupAdapter()
    {
        mAdapter = new SettingsAdapter( this );
        mSettingsView.setAdapter( mAdapter );
    }


    //////////////////////////////////////////////////////////////
    // [Class] Setting
    //////////////////////////////////////////////////////////////
    static class Setting
    {
        private final String mTitle;
        private final Intent mIntent;

        /**
         * Back-reference to the owning activity, set once in the constructor.
         */
        final AccountSettingsActivity activity;

        public Setting(AccountSettingsActivity owner, String title, Intent intent)
        {
            activity = owner;
            mTitle = title;
            mIntent = intent;
        }

        public String getTitle() { return mTitle; }

        public Intent getIntent() { return mIntent; }
    }


    //////////////////////////////////////////////////////////////////
    // [Class] SettingsAdapter
    //////////////////////////////////////////////////////////////////
    static class SettingsAdapter extends BaseAdapter
    {
        private final LayoutInflater mInflater;
        /**
         * The activity itself, used by row click listeners to start the chosen setting's Intent.
         */
        final Context mContext;

        /**
         * Lets getCount and getItem read the activity's live mSettingList instead of a copy held
         * by the adapter.
         */
        final AccountSettingsActivity activity;

        static class ViewHolder
        {
            public HtcListItemSingleText title;

            final SettingsAdapter adapter;

            ViewHolder(SettingsAdapter settingsadapter)
            {
                adapter = settingsadapter;
            }
        }

        /**
         * Creates a adapter for the Settings page
         *
         * @param activity
         */
        public SettingsAdapter( AccountSettingsActivity activity )
        {
            super();
            this.activity = activity;

            mContext = activity;
            mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        @Override
        public int getCount()
        {
            // Reads the owner's list on each call, so it reflects whatever mSettingList holds at
            // that moment.
            return activity.mSettingList.size();
        }

        @Override
        public Object getItem( int position )
        {
            return activity.mSettingList.get( position );
        }

        @Override
        public long getItemId( int position )
        {
            // The position doubles as the id, which stays meaningful only while the list order is
            // fixed.
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            ViewHolder viewHolder;

            // A new row is inflated only when there is no recycled view; the holder is stored as
            // the tag so recycled rows skip the findViewById lookup.
            if (convertView == null) {
                // Inflated with no parent, so the item root's layout parameters are not resolved
                // against the list.
                convertView = mInflater.inflate( R.layout.view_common_settings_item, null );

                viewHolder = new ViewHolder( this );
                viewHolder.title =
                    (HtcListItemSingleText) convertView.findViewById( R.id.settings_title );

                convertView.setTag( viewHolder );
                // Rows take plain clicks only; any long-click listener is cleared.
                convertView.setOnLongClickListener( null );
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Runs for both new and recycled rows, so a reused row has its title and click target
            // replaced for the new position.
            updateView( convertView, viewHolder, position );

            return convertView;
        }

        private void updateView( View theView, ViewHolder viewHolder, int position )
        {
            Setting theSetting = (Setting) getItem( position );

            // A fresh listener is attached on every bind, so a recycled row never keeps the
            // previous setting's target.
            theView.setOnClickListener( new OnSettingClickListener( this, theSetting ) );

            viewHolder.title.setText( theSetting.getTitle() );
        }

        //============================================================
        // [Class] OnSettingClickListener
        //============================================================
        static class OnSettingClickListener implements View.OnClickListener
        {
            private final Setting mSetting;
            final SettingsAdapter adapter;

            /**
             * Creates a on click listener for view setting
             * @param viewSetting    the setting
             */
            public OnSettingClickListener( SettingsAdapter owner, Setting viewSetting )
            {
                adapter = owner;

                mSetting = viewSetting;
            }

            @Override
            public void onClick( View v )
            {
                Intent intentSettings = mSetting.getIntent();
                // The opened screen can read HOST_ACTIVITY, which here is
                // "AccountSettingsActivity". Because the same Intent is reused, later clicks
                // overwrite this key rather than adding another.
                intentSettings.putExtra( "HOST_ACTIVITY", AccountSettingsActivity.class.getSimpleName() );

                adapter.mContext.startActivity( intentSettings );
            }
        }
    }
}
