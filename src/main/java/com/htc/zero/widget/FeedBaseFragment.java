/*
 * Formats feed post times off the UI thread and writes them into the visible ShareItemView rows of
 * mListView. On start, generateFormattedTime turns mList into share-id and create-time pairs and
 * runs GenerateFormattedTimeTask. That task maps share ids to formatted strings through
 * CommonUtils and then calls timeStampUIUpdate. NewFeedFormattedTimeTask instead formats one feed
 * into the shared CommonUtils.sFormattedTimeMap and refreshes the rows from that whole map. Rows
 * are matched to times by share id, never by position.
 */
package com.htc.zero.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.adapter.UIUpdateListener;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.CountData;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.view.ShareItemView;

import java.util.HashMap;
import java.util.List;

/**
 * Base Fragment for all feed related fragment
 */
public class FeedBaseFragment extends PageItemBaseFragment implements UIUpdateListener {

  static final String TAG = String.format("[%s][%s]",
          AppValues.TAG, FeedBaseFragment.class.getSimpleName());

  public Context mContext = null;
  /**
   * Feed data filled by subclasses. While it is null, onStart skips time formatting.
   */
  protected List<FeedItem> mList;
  public HtcListView mListView = null;

  /**
   * The last full-list task started, kept so that a still-running one can be cancelled when a new
   * one begins.
   */
  private GenerateFormattedTimeTask mGenerateFormattedTimeTask = null;

  protected void dumpFeedListInfo(List<FeedItem> list) {
  }

  protected void dumpFeedItemInfo(String tag, FeedItem feed) {
  }

  /* For comment and like update UI callback function */
  @Override
  public void onCommentLikeUIUpdate(HashMap<String, CountData> map) {
    // Walks only the rows currently attached to the list view, logging each row that is not a
    // ShareItemView or lacks a feed, share feed or share id. A null map or list view is logged
    // once and nothing else runs.
    boolean listIsNull = (map == null);
    boolean viewIsNull = (mListView == null);
    int index, childCount;
    View view;

    if (!listIsNull && !viewIsNull) {
      childCount = mListView.getChildCount();
      if (childCount <= 0) {
        Log.w(TAG, "onCommentLikeUIUpdate, childCount = " + childCount);
      } else {
        for (index = 0; index < childCount; index++) {
          view = mListView.getChildAt(index);
          if (!(view instanceof ShareItemView)) {
            Log.w(TAG, "onCommentLikeUIUpdate, The view is not " +
                    "feed item!  Index = " + index);
          } else {
            FeedItem feed = ((ShareItemView)view).getFeedItem();
            if (feed == null) {
              Log.w(TAG, "onCommentLikeUIUpdate, feed is null");
            } else {
              ShareFeed shareFeed = feed.getShareFeed();
              if (shareFeed == null) {
                Log.w(TAG, "onCommentLikeUIUpdate, shareFeed is null");
              } else {
                String shareId = shareFeed.getShareId();
                if (TextUtils.isEmpty(shareId)) {
                  Log.w(TAG, "onCommentLikeUIUpdate, shareId is null");
                }
              }
            }
          }
        }
      }
    } else {
      Log.w(TAG, "onCommentLikeUIUpdate, list = " + listIsNull +
              ", mListView = " + viewIsNull);
    }
  }

  /* For formatted time stamp update UI call back function */
  /** Init time stamp */
  final void timeStampUIUpdate(final HashMap<String, String> formattedTimeMap) {
    int index, childCount;
    View view;

    // Needs both the list view and the map; if either is null, the call only logs.
    if (mListView == null) {
      Log.w(TAG, "timeStampUIUpdate, mListView = null");
    } else if (formattedTimeMap == null) {
      Log.w(TAG, "timeStampUIUpdate, formattedTimeMap = null");
    } else {
      // Only rows currently attached to the list view are touched. Feeds without an attached row
      // get nothing from this call.
      childCount = mListView.getChildCount();
      if (childCount <= 0) {
        Log.w(TAG, "timeStampUIUpdate, childCount = " + childCount);
      } else {
        for (index = 0; index < childCount; index++) {
          view = mListView.getChildAt(index);
          if (!(view instanceof ShareItemView)) {
            Log.w(TAG, "timeStampUIUpdate, The view is not " +
                    "feed item!  Index = " + index);
          } else {
            ShareItemView itemView = (ShareItemView) view;
            FeedItem feed = itemView.getFeedItem();
            if (feed == null) {
              Log.w(TAG, "timeStampUIUpdate, feed is null");
            } else {
              ShareFeed shareFeed = feed.getShareFeed();
              if (shareFeed == null) {
                Log.w(TAG, "timeStampUIUpdate, shareFeed is null");
              } else {
                String shareId = shareFeed.getShareId();
                if (TextUtils.isEmpty(shareId)) {
                  Log.w(TAG, "timeStampUIUpdate, shareId is null");
                } else {
                  // A share id missing from the map yields null, which is passed to
                  // setUserPostTime unchanged.
                  String formattedTime = formattedTimeMap.get(shareId);
                  itemView.setUserPostTime(formattedTime);
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // generateFormattedTime also rejects an empty list, so this check only guards against null.
    if (mList != null) {
      generateFormattedTime();
    }
  }

  public void generateFormattedTime() {
    if (mList == null || mList.size() == 0) {
      Log.w(TAG, "generateFormattedTime, mList is null");
    } else {
      // Builds one [shareId, createTime] row per list entry. A null feed or share feed leaves that
      // row as two nulls; for example, three feeds with the middle one null give
      // {{id0,t0},{null,null},{id2,t2}}.
      int size = mList.size();
      // [size, 0 : shareId, 1 : time];
      String[][] lists = new String[size][2];
      FeedItem feed;
      ShareFeed shareFeed;
      for (int index = 0; index < size; index++) {
        feed = mList.get(index);
        if (feed == null) {
          Log.w(TAG, "generateFormattedTime, feed is null");
        } else {
          shareFeed = feed.getShareFeed();
          if (shareFeed == null) {
            Log.w(TAG, "generateFormattedTime, shareFeed is null");
          } else {
            lists[index][0] = shareFeed.getShareId();
            lists[index][1] = shareFeed.getCreateTime();
          }
        }
      }
      // A task still between onPreExecute and onPostExecute is cancelled with interruption, so its
      // older result cannot overwrite the new one. After cancel its onPostExecute does not run,
      // and onCancelled clears its flag instead. A task that has already finished is simply
      // replaced.
      if (mGenerateFormattedTimeTask != null && mGenerateFormattedTimeTask.isBusy()) {
        mGenerateFormattedTimeTask.cancel(true);
        mGenerateFormattedTimeTask = null;
      }
      mGenerateFormattedTimeTask = new GenerateFormattedTimeTask(FeedBaseFragment.this);
      // execute passes the whole array as the single varargs element, which doInBackground reads
      // as params[0].
      mGenerateFormattedTimeTask.execute(lists);
    }
  }

  /**
   * Formats a whole list's times in the background and applies them on the UI thread. As an
   * AsyncTask, each instance can be executed only once, so generateFormattedTime creates a new one
   * every time.
   */
  public static class GenerateFormattedTimeTask extends AsyncTask<String[][], Void, HashMap<String, String>> {

    final FeedBaseFragment fragment;

    /**
     * True from onPreExecute until onPostExecute or onCancelled, which both run on the UI thread.
     */
    private boolean mIsBusy = false;

    public GenerateFormattedTimeTask(FeedBaseFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      mIsBusy = true;
    }

    @Override
    protected HashMap<String, String> doInBackground(String[][]... params) {
      HashMap<String, String> result = null;
      if (params == null || params.length == 0) {
        Log.w(FeedBaseFragment.TAG, "GenerateFormattedTimeTask, lists is null");
      } else {
        // Receives the fragment context as read at this moment on the background thread, together
        // with the pairs array.
        result = CommonUtils.formatDateTime(fragment.mContext, params[0]);
      }
      return result;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
      super.onPostExecute(result);
      // result may be null here; timeStampUIUpdate then only logs.
      fragment.timeStampUIUpdate(result);
      mIsBusy = false;
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      mIsBusy = false;
    }

    public boolean isBusy() {
      return mIsBusy;
    }
  }

  /**
   * Formats one new feed's time into the static CommonUtils.sFormattedTimeMap and refreshes every
   * attached row from that shared map.
   */
  public static class NewFeedFormattedTimeTask extends AsyncTask<FeedItem, Void, HashMap<String, String>> {

    final FeedBaseFragment fragment;

    public NewFeedFormattedTimeTask(FeedBaseFragment fragment) {
      this.fragment = fragment;
    }

    protected HashMap<String, String> doInBackground(FeedItem... feeds) {
      HashMap<String, String> formattedTimeMap = null;

      int length = (feeds == null ? 0 : feeds.length);
      if (fragment.mContext == null || length == 0) {
        Log.w(FeedBaseFragment.TAG, "NewFeedFormattedTimeTask, feeds = " + feeds
                + ", mContext = " + fragment.mContext);
      } else {
        // Only the first feed is used; any further arguments are ignored.
        FeedItem feed = feeds[0];
        if (feed == null) {
          Log.w(FeedBaseFragment.TAG, "NewFeedFormattedTimeTask, feed is null");
        } else {
          ShareFeed shareFeed = feed.getShareFeed();
          if (shareFeed == null) {
            Log.w(FeedBaseFragment.TAG, "NewFeedFormattedTimeTask, shareFeed is null");
          } else {
            if (CommonUtils.sFormattedTimeMap == null) {
              Log.w(FeedBaseFragment.TAG, "NewFeedFormattedTimeTask, sFormattedTimeMap is null");
            } else {
              String time = shareFeed.getCreateTime();
              if (TextUtils.isEmpty(time)) {
                Log.w(FeedBaseFragment.TAG, "NewFeedFormattedTimeTask, createTime is null");
              } else {
                try {
                  // createTime must parse as a long. For example, "abc" throws: the stack trace is
                  // printed and no entry is added, but the existing shared map is still returned,
                  // so rows refresh with their earlier values.
                  long createTime = Long.parseLong(time);
                  String formattedValue = CommonUtils.
                          getFormattedTime(fragment.mContext, createTime);
                  CommonUtils.sFormattedTimeMap.put(shareFeed.getShareId(), formattedValue);
                } catch (NumberFormatException e) {
                  e.printStackTrace();
                }

                formattedTimeMap = CommonUtils.sFormattedTimeMap;
              }
            }
          }
        }
      }
      return formattedTimeMap;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> formattedTimeMap) {
      super.onPostExecute(formattedTimeMap);
      // A null map from any failed check above skips the row refresh.
      if (formattedTimeMap != null) {
        fragment.timeStampUIUpdate(formattedTimeMap);
      }
    }
  }
}
