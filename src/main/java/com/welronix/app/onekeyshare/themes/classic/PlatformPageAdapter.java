/*
 * Feeds the platform grid. Each cell is a centered TextView showing the platform's name, reused
 * when the grid passes one back, and each item's id is its position. Subclasses only choose the
 * column count.
 */
package com.welronix.app.onekeyshare.themes.classic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;

public abstract class PlatformPageAdapter extends BaseAdapter {
    private final PlatformPage page;
    /**
     * Items are kept as Object and cast to Platform when a cell is drawn.
     */
    private final ArrayList<Object> platforms;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platforms) {
        this.page = page;
        this.platforms = platforms;
    }

    public abstract int getColumnCount();

    @Override
    public int getCount() {
        return platforms.size();
    }

    @Override
    public Object getItem(int position) {
        return platforms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view is cast to TextView, since this adapter creates no other kind.
        TextView cell = convertView != null ? (TextView) convertView : new TextView(page.getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 32, 8, 32);
        cell.setText(((Platform) getItem(position)).getName());
        return cell;
    }
}
