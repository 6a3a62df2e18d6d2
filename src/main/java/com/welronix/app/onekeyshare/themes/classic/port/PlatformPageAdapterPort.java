/*
 * Adapter for the portrait platform page, which shows four columns; cells, items and ids all come
 * from the shared base adapter.
 */
package com.welronix.app.onekeyshare.themes.classic.port;

import com.welronix.app.onekeyshare.themes.classic.PlatformPage;
import com.welronix.app.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageAdapterPort extends PlatformPageAdapter {

	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> platforms) {
		super(page, platforms);
	}

	@Override
	public int getColumnCount() {
		return 4;
	}
}
