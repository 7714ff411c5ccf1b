/*
 * Drawer list adapter that fills each row through SimpleAdapter's key-to-view binding, then sets
 * the row at NavigationDrawerFragment.selectedPosition to bold and every other row to normal.
 */
package com.ixbebex.cardiojournal.view.modules.navigation_drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class NavigationDrawerAdapter extends SimpleAdapter {
    private final int[] viewIds;

    public NavigationDrawerAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // getView reads index 0 as the text view id and index 1 as the icon view id, so to must
        // list them in that order.
        viewIds = to;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ImageView icon = (ImageView) view.findViewById(viewIds[1]);
        TextView text = (TextView) view.findViewById(viewIds[0]);

        // The static position is read on each getView call, so the bolding changes only when rows
        // are rebuilt.
        if (position == NavigationDrawerFragment.selectedPosition) {
            text.setTypeface(null, Typeface.BOLD);
        } else {
            // Recycled rows come back through convertView, so a row that was bold must be reset to
            // normal here.
            text.setTypeface(null, Typeface.NORMAL);
        }

        return view;
    }
}
