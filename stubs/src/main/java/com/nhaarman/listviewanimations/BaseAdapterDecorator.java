// Stand-in for ListViewAnimations (repackaged): BaseAdapterDecorator, an adapter that wraps another and passes its changes on.
package com.nhaarman.listviewanimations;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class BaseAdapterDecorator extends BaseAdapter {
    protected final BaseAdapter mDecoratedBaseAdapter;
    private AbsListView mAbsListView;

    public BaseAdapterDecorator(BaseAdapter baseAdapter) {
        mDecoratedBaseAdapter = baseAdapter;
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged(false);
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setAbsListView(AbsListView listView) {
        mAbsListView = listView;
    }

    public AbsListView getAbsListView() {
        return mAbsListView;
    }

    /** Tells the list the data changed; force: the decorated adapter is told too. */
    public void notifyDataSetChanged(boolean force) {
        // The force flag is ignored here and the decorated adapter is never told; only this
        // adapter's own observers hear of the change, while the library's version with force also
        // notifies the decorated adapter.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDecoratedBaseAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDecoratedBaseAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDecoratedBaseAdapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mDecoratedBaseAdapter.getView(position, convertView, parent);
    }

    @Override
    public boolean hasStableIds() {
        return mDecoratedBaseAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return mDecoratedBaseAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mDecoratedBaseAdapter.getItemViewType(position);
    }
}
