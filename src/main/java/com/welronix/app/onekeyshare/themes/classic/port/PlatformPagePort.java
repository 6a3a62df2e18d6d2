/*
 * Portrait form of the classic platform page: it requests portrait orientation when created and
 * builds its platform list with the portrait adapter.
 */
package com.welronix.app.onekeyshare.themes.classic.port;

import com.welronix.app.onekeyshare.OnekeyShareThemeImpl;
import com.welronix.app.onekeyshare.themes.classic.PlatformPage;
import com.welronix.app.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 分享方式界面 */
public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	/**
	 * The orientation request comes before super.onCreate builds the page.
	 */
	public void onCreate() {
		requestPortraitOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> platforms) {
		return new PlatformPageAdapterPort(this, platforms);
	}

}
