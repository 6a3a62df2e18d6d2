/*
 * Adapter for the landscape platform page, which shows six columns; cells, items and ids all come
 * from the shared base adapter.
 */
package com.welronix.app.onekeyshare.themes.classic.land;

import com.welronix.app.onekeyshare.themes.classic.PlatformPage;
import com.welronix.app.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageAdapterLand extends PlatformPageAdapter {

	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platforms) {
		super(page, platforms);
	}

	@Override
	public int getColumnCount() {
		return 6;
	}
}
