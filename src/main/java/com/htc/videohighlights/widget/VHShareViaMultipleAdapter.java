package com.htc.videohighlights.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The share-via list: every activity that takes one of the given intents, each once, in the
 * order of the intents, without the excluded packages (and, when includes is given, only its
 * packages).
 */
public class VHShareViaMultipleAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ResolveInfo> mItems = new ArrayList<ResolveInfo>();

    public VHShareViaMultipleAdapter(List<Intent> intents, List<String> includes, List<String> excludes, Context context) {
        mContext = context;
        PackageManager pm = context.getPackageManager();
        HashSet<String> seen = new HashSet<String>();
        for (Intent intent : intents) {
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                String pkg = info.activityInfo.packageName;
                if ((excludes != null && excludes.contains(pkg)) || (includes != null && !includes.contains(pkg))) {
                    continue;
                }
                if (seen.add(pkg + "/" + info.activityInfo.name)) {
                    mItems.add(info);
                }
            }
        }
    }

    /** The list is shown whole; there is no "more" row to fold it under. */
    public void shrink() {
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(mItems.get(position).loadLabel(mContext.getPackageManager()));
        return view;
    }
}
