/*
 * Presents the media routes the router currently knows, filtered and sorted, in a dialog list, and
 * selects the one the user taps. onAttach gets the router, registers an active-scan callback for
 * the current selector, builds the adapter over the shared route list and fills it. onCreateDialog
 * then inflates the list and empty views and wires them to that adapter. Each route added, removed
 * or changed triggers refreshRoutes, which rebuilds the list in place, and any route selection
 * dismisses the dialog. onAttach must run before onCreateDialog, because the dialog is built from
 * the context and adapter that onAttach sets.
 */
package com.htc.zero.cast.dialog.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A media route chooser dialog fragment.
 * <p>
 * Shows a list of the available media routes; selecting an enabled route
 * selects it and dismisses the dialog.
 * </p>
 */
public class ZeroMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment{
	/**
	 * A single callback instance, so the object added in onAttach or setRouteSelector is the same
	 * one removed later.
	 */
	private final MediaRouterCallback mCallback = new MediaRouterCallback();
    private RouteAdapter mAdapter;
    /**
     * Shared backing list: refreshRoutes rewrites it in place and the adapter built over it in
     * onAttach reads it, so it must stay the same instance.
     */
    final ArrayList<MediaRouter.RouteInfo> mRoutes = new ArrayList<MediaRouter.RouteInfo>();
    
    private Context mContext;
    private MediaRouter mRouter;
    /**
     * Set between onAttach and onDetach, and tells setRouteSelector whether mRouter exists and a
     * callback is registered.
     */
    private boolean mAttachedToWindow;
    HtcAlertDialog mDialog;
    HtcListView mListView;
    HtcListItem mEmptyView;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Horizontal padding applied to both sides of the list below.
    	int sidePadding = mContext.getResources().getDimensionPixelSize(R.dimen.device_list_view_side_padding);
    	LayoutInflater mInflater = LayoutInflater.from(mContext);
    	ViewGroup listViewLayout = (ViewGroup)mInflater.inflate(R.layout.zero_media_route_chooser_dialog, null);
    	mEmptyView = (HtcListItem)listViewLayout.findViewById(R.id.empty_icon_view);
    	mListView = (HtcListView)listViewLayout.findViewById(R.id.list_view);
	    // mAdapter already exists here because onAttach runs before the dialog is created.
	    mListView.setAdapter(mAdapter);
	    mListView.setOnItemClickListener(mAdapter);
	    mListView.setDivider(getResources().getDrawable(R.drawable.zero_divider_horizontal_htc_light));
	    mListView.setPadding(sidePadding, 0, sidePadding, 0);
	    mListView.enableAnimation(1, false);
        
        mDialog = new HtcAlertDialog.Builder(mContext).setIcon(R.drawable.zero_indicator_bird_connect).
        		setTitle(R.string.device_list_title).
        		setView(listViewLayout).setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This calls the fragment's dismiss, so the fragment is removed together
						// with the dialog.
						dismiss();
					}
				}).create();
        
        return mDialog;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        mContext = activity;
        mAttachedToWindow = true;

        mRouter = MediaRouter.getInstance(mContext);
        // Active scanning asks providers to search for routes while the dialog is attached; it
        // lasts until onDetach removes the callback.
        mRouter.addCallback(getRouteSelector(), mCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        mAdapter = new RouteAdapter(mContext, mRoutes);
        
        // Fills the list at once, so routes that are already known appear without waiting for a
        // router event.
        refreshRoutes();
    }

    @Override
    public void onDetach() {
        mAttachedToWindow = false;
        // Stops the scan and the callbacks, which would otherwise keep calling refreshRoutes after
        // detach.
        mRouter.removeCallback(mCallback);
        
        super.onDetach();
    }

    @Override
    public void setRouteSelector(MediaRouteSelector selector) {
        super.setRouteSelector(selector);

        // Before onAttach there is no router; the selector saved by super is picked up later when
        // onAttach registers with getRouteSelector().
        if (mAttachedToWindow) {
            // The callback is removed and added again so that scanning and events use the new
            // selector instead of the old one.
            mRouter.removeCallback(mCallback);
            mRouter.addCallback(selector, mCallback,
                    MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            refreshRoutes();
        }
    }

    /**
     * Called when the set of enabled routes needs to be updated.
     * This function shall filter out the routes that should not be included in the list view.
     * 
     * @param routes The list of routes that must be updated.  
     */
  
    public void onFilterRoutes(List<MediaRouter.RouteInfo> routes) {
        // Remove the routes that don't pass onFilterRoute.
        for (int index = routes.size(); index-- != 0; ) {
            // Walks from the last index down, so a removal only shifts entries already checked:
            // with [A, B, C], removing B at index 1 moves C to index 1, which was already visited.
            if (!onFilterRoute(routes.get(index))) {
                routes.remove(index);
            }
        }
    }

    /**
     * Returns whether the route should be included in the list view:
     * it must not be the default route, must be enabled and must match the route selector.
     * 
     * @param route The route to check.
     */
    public boolean onFilterRoute(MediaRouter.RouteInfo route) {
        return !route.isDefault()
                && route.isEnabled()
                && route.matchesSelector(getRouteSelector());
    }

    /**
     * Refreshes the list of routes that are shown in the list view.
     */
    public void refreshRoutes() {
        mRoutes.clear();
        // Starts each time from the router's full route list, so routes that are gone or no longer
        // pass the filter drop out.
        mRoutes.addAll(mRouter.getRoutes());

        onFilterRoutes(mRoutes);
        
        // Sort by name.
        Collections.sort(mRoutes, RouteComparator.sInstance);

        // Needed because the list was changed directly, not through the adapter's add or remove
        // methods.
        mAdapter.notifyDataSetChanged();
    }
    
    private static final class RouteComparator implements Comparator<MediaRouter.RouteInfo> {
        public static final RouteComparator sInstance = new RouteComparator();

        private RouteComparator() {
        }

        @Override
        public int compare(RouteInfo lhs, RouteInfo rhs) {
            // Plain String comparison, so ordering is case-sensitive by UTF-16 code unit: "TV"
            // sorts before "kitchen" because uppercase letters come first.
            return lhs.getName().compareTo(rhs.getName());
        }
    }
    
    /**
     * Each add, remove or change event rebuilds the whole list, whichever route it concerns.
     */
    final class MediaRouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
            refreshRoutes();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
            refreshRoutes();
        }

        @Override
        public void onRouteChanged(MediaRouter router, RouteInfo route) {
            refreshRoutes();
        }
        
        @Override
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        	// Closes the chooser once any route becomes selected, including a selection made by
        	// this dialog's own click handler.
        	mDialog.dismiss();
        }

    }

    final class RouteAdapter extends ArrayAdapter<MediaRouter.RouteInfo>
          implements AdapterView.OnItemClickListener {
        private final LayoutInflater mInflater;

        public RouteAdapter(Context context, List<MediaRouter.RouteInfo> routes) {  
            super(context, 0, routes);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
        	
        	// update empty icon view
        	try {
	        	// Switches between the empty placeholder and the list each time the list asks for
	        	// the count. When refreshRoutes runs from onAttach, the views are not inflated
	        	// yet, so the exception is swallowed and the count is still returned.
	        	if (mRoutes.isEmpty()) {
	        		mEmptyView.setVisibility(View.VISIBLE);
	        		mListView.setVisibility(View.GONE);
	        	} else {
	        		mEmptyView.setVisibility(View.GONE);
	        		mListView.setVisibility(View.VISIBLE);
	        	}
        	} catch (Exception e) {
        	}
            return super.getCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask isEnabled for each row, so disabled routes are
            // shown but cannot be clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.zero_dialog_list_item, parent, false);
            }
            
            // The text view is cached as a view tag keyed by its own id, so a recycled row skips
            // findViewById.
            HtcListItem2LineText icon = (HtcListItem2LineText)convertView.getTag(R.id.text1); 
            if (icon == null) {
            	icon = (HtcListItem2LineText) convertView.findViewById(R.id.text1);
            	convertView.setTag(R.id.text1, icon);
            }
            
            RouteInfo route = getItem(position);
            
            icon.setPrimaryText(route.getName());
            
            String description = route.getDescription();
            if (!TextUtils.isEmpty(description)) {
            	icon.setSecondaryText(description);
            	icon.setSecondaryTextVisibility(View.VISIBLE);
            } else {
            	// The text is cleared as well as hidden, so a recycled row does not keep the
            	// previous route's description.
            	icon.setSecondaryText ("");
            	icon.setSecondaryTextVisibility(View.GONE);
            }
            
            convertView.setEnabled(route.isEnabled());
 
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RouteInfo route = getItem(position);
            // Checked again because the route may have been disabled after the row was drawn.
            if (route.isEnabled()) {
                route.select();
                
                mDialog.dismiss();
            }
        }
    }

}
