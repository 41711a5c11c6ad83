/*
 * Displays one draft project as a list row with a cover, a two-line title and creation date, and
 * an icon that opens a drop-down menu. setup binds the project id, the text and the listener, and
 * resets the cover to a placeholder. It also wires both the row click and the menu's item click to
 * the DraftEventListener. A real cover is supplied later through setCover, or by drawing into
 * getCoverView. DropDownMenu is a PopupBubbleWindow listing a static item list; the one item added
 * by its static block sits at position 0 and reports onDeleteDraft.
 */
package com.htc.zero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.PopupBubbleWindow;
import com.htc.zero.utils.CommonUtils;
import com.htc.zeroediting.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DraftView extends RelativeLayout {

    private static final String TAG = DraftView.class.getSimpleName();

    private HtcImageButton mIcon;
    private ImageView mCover;
    private HtcListItem2LineText mText2Line;

    private DropDownMenu mPopup;

    private String mProjectId;

    /**
     * Both callbacks receive the project id bound in setup; they are skipped when the listener is
     * null.
     */
    public interface DraftEventListener {
        void onClickDraft(String projectId);
        void onDeleteDraft(String projectId);
    }

    public DraftView(Context context) {
        super(context);
        initUI(context);
    }

    /**
     * Inflates the layout into this view, then sets the cover's layout size to
     * CommonUtils.getCoverSize.
     */
    private void initUI(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.draft_item, this);

        mIcon = (HtcImageButton) findViewById(R.id.draft_item_icon);
        mText2Line = (HtcListItem2LineText) findViewById(R.id.draft_item_title);
        mCover = (ImageView) findViewById(R.id.draft_item_cover);
        // The menu attaches its own click listener to the icon, which toggles the popup.
        mPopup = new DropDownMenu(context, mIcon);

        final Point coverSize = CommonUtils.getCoverSize(context);
        final ViewGroup.LayoutParams layoutParams = mCover.getLayoutParams();
        layoutParams.width = coverSize.x;
        layoutParams.height = coverSize.y;
    }

    public void setup(final String projectId, String title, long creationTime,
            final DraftEventListener draftEventListener) {
        mProjectId = projectId;

        // A null or empty title falls back to a fixed string resource.
        mText2Line.setPrimaryText(TextUtils.isEmpty(title) ? getContext().getString(2131362030)
                : title);
        mText2Line.setSecondaryText(formatDate(creationTime));
        mPopup.setup(projectId, draftEventListener);

        // Resetting the cover on each setup keeps a reused row from showing another draft's cover
        // until a new one is set.
        setCover(null);

        // Replaces any earlier click listener, so a click reports the project id from the latest
        // setup.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != draftEventListener) {
                    draftEventListener.onClickDraft(projectId);
                }
            }
        });
    }

    public String getProjectId() {
        return mProjectId;
    }

    public ImageView getCoverView() {
        return mCover;
    }

    public void setCover(Bitmap cover) {
        // A real bitmap is center-cropped to fill the slot, while the placeholder is centered at
        // its own size.
        if (null != cover) {
            mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mCover.setImageBitmap(cover);
        } else {
            mCover.setScaleType(ImageView.ScaleType.CENTER);
            mCover.setImageResource(R.drawable.draft_cover_placeholder);
        }
    }

    private static String formatDate(long creationTime) {
        // Formats as two-digit month, two-digit day and four-digit year with English symbols, in
        // the default time zone.
        final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        return formatter.format(new Date(creationTime));
    }

    static class DropDownMenu extends PopupBubbleWindow {

        private final HtcListView mPopupListView;
        /**
         * Static, so every menu instance shares the same item list.
         */
        private static final ArrayList<Item> mItemList = new ArrayList<Item>();
        static {
            mItemList.add(new Item(2131362872));
        }

        public DropDownMenu(Context context, final View view) {
            super(context);

            mPopupListView = new HtcListView(context, null,
                    com.htc.lib1.cc.R.attr.dropDownListViewStyle);
            mPopupListView.enableAnimation(1, false);
            mPopupListView.setAdapter(new PopupAdapter(context));

            setupWidthHeight(context);
            setContentView(mPopupListView);

            setFocusable(true);
            setOutsideTouchable(true);
            setClipToScreenEnabled(true);
            setExpandDirection(2);

            // Clicking the anchor view toggles the popup: a showing popup is dismissed, and a
            // hidden one opens as a drop-down from the anchor.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowing()) {
                        dismiss();
                    } else {
                        showAsDropDown(view);
                    }
                }
            });
        }

        public void setup(final String projectId, final DraftEventListener draftEventListener) {
            // Called from each setup; the new listener replaces the old one, so clicks report the
            // current project id.
            mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isShowing()) {
                        // The popup closes without animation before the callback runs.
                        dismissWithoutAnimation();
                    }

                    switch (position) {
                        case 0:
                            if (null != draftEventListener) {
                                draftEventListener.onDeleteDraft(projectId);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Measures one inflated item row against the screen size. The popup is then half the
         * screen width, and that row's height times the item count tall. Example: a screen 1080
         * pixels wide gives a 540-pixel-wide popup.
         */
        private void setupWidthHeight(Context context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.draft_popup_item, null);
            view.measure(
                    MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.AT_MOST));
            setWidth((int) (dm.widthPixels * 0.5));
            setHeight(view.getMeasuredHeight() * mItemList.size());
        }

        private class PopupAdapter extends BaseAdapter {

            private Context mContext;
            private LayoutInflater mInflater;

            public PopupAdapter(Context context) {
                mContext = context;
                mInflater = LayoutInflater.from(context);
            }

            @Override
            public int getCount() {
                return mItemList.size();
            }

            @Override
            public Item getItem(int position) {
                return mItemList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;

                // Inflates a row only when there is no view to reuse.
                if (null == convertView) {
                    view = mInflater.inflate(R.layout.draft_popup_item, null);
                } else {
                    view = convertView;
                }

                Item item = getItem(position);
                ((HtcListItem1LineCenteredText) view.findViewById(com.htc.lib1.cc.R.id.text))
                        .setText(mContext.getString(item.titleRes));

                return view;
            }

        }

        private static class Item {
            /**
             * A string resource id, resolved in getView for the item's title.
             */
            int titleRes;

            public Item(int titleRes) {
                this.titleRes = titleRes;
            }
        }

    }

}
