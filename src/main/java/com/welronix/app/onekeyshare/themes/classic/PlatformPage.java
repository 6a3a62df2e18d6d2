/*
 * Builds and shows a dialog holding a grid of every platform ShareSDK lists, using the subclass's
 * adapter for the column count and cells. Tapping a cell dismisses the dialog and shares to that
 * platform. Subclasses may hold the screen orientation while the page shows, and dismissing puts
 * the earlier request back.
 */
package com.welronix.app.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.widget.GridView;

import com.welronix.app.onekeyshare.OnekeyShareThemeImpl;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class PlatformPage {
    private final OnekeyShareThemeImpl impl;
    private Context context;
    /**
     * The requested orientation from before requestOrientation changed it; null means there is
     * nothing to restore.
     */
    private Integer previousOrientation;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    public void show(Context context) {
        this.context = context;
        onCreate();
    }

    public Context getContext() {
        return context;
    }

    public void onCreate() {
        PlatformPageAdapter adapter = newAdapter(new ArrayList<Object>(Arrays.asList(ShareSDK.getPlatformList())));
        GridView grid = new GridView(context);
        grid.setNumColumns(adapter.getColumnCount());
        grid.setAdapter(adapter);

        // Outside dialog mode the page fills the screen with no title bar.
        Dialog dialog = impl.isDialogMode() ? new Dialog(context)
                : new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissing first restores the orientation before the share runs.
            dialog.dismiss();
            impl.share((Platform) adapter.getItem(position));
        });
        dialog.setOnDismissListener(d -> {
            if (previousOrientation != null) ((Activity) context).setRequestedOrientation(previousOrientation);
        });
        dialog.setContentView(grid);
        dialog.show();
    }

    protected void requestPortraitOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void requestLandscapeOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Holds the screen in the page's orientation while it shows. */
    private void requestOrientation(int orientation) {
        // Only an Activity can hold an orientation, so previousOrientation stays null otherwise
        // and the cast in the dismiss listener never runs for other contexts.
        if (context instanceof Activity) {
            previousOrientation = ((Activity) context).getRequestedOrientation();
            ((Activity) context).setRequestedOrientation(orientation);
        }
    }

    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platforms);
}
