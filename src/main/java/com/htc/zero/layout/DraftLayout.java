/*
 * Shows the user's draft video projects as a pager page and offers buttons to start a new project.
 * The constructor inflates the layout and starts a background package check that picks between a
 * single add button and a camera/gallery menu. It then wires the list, builds the query handler
 * and calls reload. Each reload runs a token-numbered asynchronous query whose cursor feeds
 * DraftAdapter, and each bound row loads its cover on the page's own thread pool through the
 * shared LRU cache. Layout settling and scroll-state changes are reported to the
 * ListActionListener held in mDraftPlayer.
 */
package com.htc.zero.layout;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.videohighlights.DispatcherActivity;
import com.htc.zero.pager.PagerPage;
import com.htc.zero.utils.ConfirmDeleteDraftDialog;
import com.htc.zero.utils.EmptyListActionListener;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.ListActionListener;
import com.htc.zero.utils.MainLoading;
import com.htc.zero.view.DraftView;
import com.htc.zeroediting.R;
import com.htc.zeroediting.database.ProjectProviderStore;
import com.htc.zeroediting.task.ZeroEngineCallback;
import com.htc.zeroediting.task.ZeroEngineGateway;
import com.htc.zeroediting.task.ZeroEngineResult;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.ThumbnailManager;

import java.util.concurrent.ThreadPoolExecutor;

public class DraftLayout implements PagerPage {
    static final String TAG = DraftLayout.class.getSimpleName();

    Activity mActivity;
    private final String mPagerTitle;
    private final ThreadPoolExecutor mThreadPool;
    HtcListView mListView;
    private Point mCoverSize;
    /**
     * Keyed by project id and supplied by the caller, so its size and lifetime are set outside
     * this class.
     */
    private final LruCache<String, Bitmap> mCoverCache;
    private final View mMyView;

    private final static Uri URI = ProjectProviderStore.Project.getContentUri();
    /**
     * Rows are read by index elsewhere (0 is the id, 1 the title, 2 date_added), so reordering
     * these columns breaks bindView and onQueryComplete.
     */
    final static String[] PROJECTION = {
            "_id",
            "title",
            "date_added"
    };

    private AsyncQueryHandler mQueryHandler;
    /**
     * Raised before every query, so the first query uses token 1; onQueryComplete drops any result
     * whose token is below the current value, so an older, slower query cannot replace newer rows.
     */
    int mToken = 0;
    ListActionListener mDraftPlayer;
    DraftAdapter mAdapter;

    FloatingActionButton mAddButton;
    FloatingActionMenu mMenuButton;
    FloatingActionButton mREcamera;
    private FloatingActionButton mGalleryPicker;

    public DraftLayout(Activity activity, LruCache<String, Bitmap> coverCache) {
        mActivity = activity;
        mCoverCache = coverCache;
        // destroy shuts this pool down, so LoadCoverTask must not be submitted to it after that.
        mThreadPool = CommonUtils.createThreadPool(8);
        mMyView = mActivity.getLayoutInflater().inflate(R.layout.layout_draft, null);
        mPagerTitle = mActivity.getResources().getString(R.string.draft_title);

        mAddButton = (FloatingActionButton) mMyView.findViewById(R.id.fab_add_button);
        mAddButton.setOnClickListener(mOnMenuClickListener);
        mMenuButton = (FloatingActionMenu) mMyView.findViewById(R.id.menu_add_button);
        mMenuButton.setClosedOnTouchOutside(true);
        mREcamera = (FloatingActionButton) mMyView.findViewById(R.id.fab_camera);
        mREcamera.setOnClickListener(mOnMenuClickListener);
        mGalleryPicker = (FloatingActionButton) mMyView.findViewById(R.id.fab_gallery);
        mGalleryPicker.setOnClickListener(mOnMenuClickListener);

        // While the check runs, the loading indicator is shown. A true result hides the single add
        // button and shows the camera/gallery menu; a false or null result does the reverse.
        new DispatcherActivity.CheckPackageTask(mActivity) {
            @Override
            protected void onPreExecute() {
                MainLoading.show(mActivity);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                MainLoading.dismiss();
                if (result != null && result) {
                    mAddButton.setVisibility(View.GONE);
                    mMenuButton.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "cannot find GC picker, run content picker directly");
                    mAddButton.setVisibility(View.VISIBLE);
                    mMenuButton.setVisibility(View.GONE);
                }
            }
        }.execute(DispatcherActivity.getGCIntent());

        mCoverSize = com.htc.zero.utils.CommonUtils.getCoverSize(mActivity);
        mListView = (HtcListView) mMyView.findViewById(R.id.draft_list);
        mListView.setDivider(mActivity.getResources().getDrawable(R.drawable.zoe_feed_divider));
        mListView.setDividerHeight(mActivity.getResources().getDimensionPixelSize(R.dimen.zoe_list_item_divider_width));
        mListView.setEmptyView(mMyView.findViewById(R.id.draft_empty));
        mListView.setOnScrollListener(mOnScrollListener);

        // AsyncQueryHandler delivers onQueryComplete on the thread that created it, which is where
        // the adapter and list are touched.
        mQueryHandler = new AsyncQueryHandler(mActivity.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                Log.d(TAG, "onQueryComplete - token: " + token + "  cookie: " + cookie + "  cursor: " + DatabaseUtils.dumpCursorToString(cursor));
                // Stale results return here before the adapter sees them, so only the latest
                // reload's rows are shown.
                if (token < mToken) {
                    Log.d(TAG, "abort query");
                    return;
                }
                // The first result creates the adapter with an empty "to" array, so
                // SimpleCursorAdapter maps no columns itself and all binding happens in
                // DraftAdapter.bindView; later results swap the cursor in.
                if (mAdapter == null) {
                    mAdapter = new DraftAdapter(mActivity, R.layout.draft_list_item, cursor, PROJECTION, new int[] {}, 0);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.changeCursor(cursor);
                }

                // Reports every row's position and id to the listener; with three drafts the calls
                // are onItemNamed(0, id0), onItemNamed(1, id1) and onItemNamed(2, id2).
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        mDraftPlayer.onItemNamed(cursor.getPosition(), cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
            }
        };

        // Assigned before reload because onQueryComplete and the layout trigger both call into
        // mDraftPlayer.
        mDraftPlayer = new EmptyListActionListener();
        mDraftPlayer.onSelectionCleared();
        reload();
    }

    @Override
    public View getView() {
        return mMyView;
    }

    @Override
    public void pause() {
        mDraftPlayer.onListReset();
    }

    @Override
    public void destroy() {
        mDraftPlayer.onEditModeChanged();
        mThreadPool.shutdown();
    }

    public ListView getListView() {
        return mListView;
    }

    @Override
    public void resume() {
        reload();
    }

    public void reload() {
        // Fetches only rows with draft_type=1, newest modification first; the pre-increment makes
        // this query's token the current one.
        mQueryHandler.startQuery(++mToken, null, URI, PROJECTION, "draft_type=1", null, "date_modified desc");
        // Each reload adds a fresh listener. Every layout pass cancels and reposts the trigger 600
        // ms later, so it runs only once layouts have stopped for that long.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mLayoutCount = 0;
            private Runnable mTrigger = new Runnable() {
                @Override
                public void run() {
                    mDraftPlayer.onListAttached(mListView);
                    mDraftPlayer.onItemIdSelected(0);
                    // Removing the listener after the trigger runs makes each reload's listener
                    // fire its trigger once.
                    removeLayoutListener();
                }
            };

            @Override
            public void onGlobalLayout() {
                ++mLayoutCount;
                if (mLayoutCount < 1) {
                    return;
                }
                mListView.removeCallbacks(mTrigger);
                mListView.postDelayed(mTrigger, 600L);
            }

            @SuppressWarnings("deprecation")
            final void removeLayoutListener() {
                mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public String getPagerTitle() {
        return mPagerTitle;
    }

    /**
     * Row callbacks. A click opens the editor for that project; a delete goes through a
     * confirmation dialog first.
     */
    private final DraftView.DraftEventListener mDraftEventListener = new DraftView.DraftEventListener() {
        @Override
        public void onClickDraft(String projectId) {
            Bundle bundle = new Bundle();
            bundle.putString("project_id", projectId);
            // The session token is the current time in milliseconds with a "session:" prefix, for
            // example "session:1700000000000".
            bundle.putString("session_token", "session:" + System.currentTimeMillis());
            IntentHelper.launchVHMainWithBundle(mActivity, bundle, 1);
        }

        @Override
        public void onDeleteDraft(final String projectId) {
            ConfirmDeleteDraftDialog.show(mActivity, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The loading indicator stays up until the engine callback, which reloads the
                    // list whatever the result holds.
                    MainLoading.show(mActivity);
                    ZeroEngineGateway.getInstance(mActivity).deleteProject(projectId, new ZeroEngineCallback() {
                        @Override
                        public void onCallback(ZeroEngineResult result) {
                            MainLoading.dismiss();
                            reload();
                        };
                    });
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            }, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
        }
    };

    /**
     * Binds each draft row into a DraftView and starts its cover load.
     */
    class DraftAdapter extends SimpleCursorAdapter {
        private String TAG = DraftAdapter.class.getSimpleName();

        public DraftAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Every row is a DraftView, which the cast in bindView relies on.
            return new DraftView(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            DraftView draftView = (DraftView) view;
            // Column indexes follow PROJECTION: id, title, date_added.
            draftView.setup(cursor.getString(0), cursor.getString(1), cursor.getLong(2), mDraftEventListener);
            // A new task starts on every bind, including recycled rows during scrolling; the cache
            // in LoadCoverTask keeps repeats cheap.
            new LoadCoverTask(draftView).executeOnExecutor(mThreadPool);
        }
    }

    /**
     * The project id is captured when the task is created so the result can be matched against the
     * view later, after the view may have been rebound.
     */
    private class LoadCoverTask extends AsyncTask<Void, Void, Bitmap> {// for loading cover images
        DraftView draftView;
        String projectId;
        public LoadCoverTask(DraftView view) {
            draftView = view;
            projectId = view.getProjectId();
        }
        @Override
        protected void onPreExecute() {
            // On a cache hit the cover is set at once and the task is cancelled, so AsyncTask
            // skips onPostExecute for it.
            Bitmap bitmap = mCoverCache.get(projectId);
            if (bitmap != null) {
                draftView.setCover(bitmap);
                this.cancel(true);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return ThumbnailManager.getInstance(mActivity).loadThumbnail(projectId, mCoverSize);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Compares String references, so the cover is applied and cached only if the view
            // still holds the same id object it had when the task was created.
            if (projectId == draftView.getProjectId() && bitmap != null) {
                mCoverCache.put(projectId, bitmap);
                draftView.setCover(bitmap);
            }
        }
    }

    /**
     * Shared by the add button and both menu buttons.
     */
    private final View.OnClickListener mOnMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Only the camera button sends 1; the add and gallery buttons send 0.
            if (v == mREcamera) {   // direct to camera
                bundle.putInt("KEY_DIRECT_TO_PICKER", 1);
            } else {
                bundle.putInt("KEY_DIRECT_TO_PICKER", 0);
            }
            // Closes the menu, when it is shown, before leaving the page.
            if (mMenuButton != null && mMenuButton.getVisibility() != View.GONE) {
                mMenuButton.toggle(true);
            }
            IntentHelper.launchVHWithBundle(mActivity, bundle, 1);
        }
    };

    /**
     * mLastState skips repeated reports of the same state. Idle attaches the list and selects an
     * item with 600; touch scrolling resets the listener; flinging does nothing.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        private int mLastState = -1;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Do nothing
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mLastState == scrollState) {
                return;
            }
            mLastState = scrollState;
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mDraftPlayer.onListAttached(mListView);
                    mDraftPlayer.onItemIdSelected(600L);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mDraftPlayer.onListReset();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                default:
                    break;
            }
        }
    };
}
