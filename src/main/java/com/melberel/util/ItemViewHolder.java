package com.melberel.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a list row's view and its child views by resource name. The holder rides on the row as
 * its tag, so a recycled row reuses the views found before.
 */
public class ItemViewHolder {

    private final View itemView;
    private final Map<String, View> views = new HashMap<String, View>();

    private ItemViewHolder(View itemView) {
        this.itemView = itemView;
        itemView.setTag(this);
    }

    public static ItemViewHolder obtain(Context context, View convertView, ViewGroup parent,
                                        String layoutName) {
        if (convertView == null) {
            return new ItemViewHolder(ResourceUtil.inflate(context, layoutName, parent));
        }
        return (ItemViewHolder) convertView.getTag();
    }

    public View findViewByName(String name) {
        View view = views.get(name);
        if (view == null) {
            view = ResourceUtil.findChildView(itemView, name);
            views.put(name, view);
        }
        return view;
    }

    public View getItemView() {
        return itemView;
    }
}
