/*
 * Landscape form of the classic platform page: it requests landscape orientation when created and
 * builds its platform list with the landscape adapter.
 */
package com.welronix.app.onekeyshare.themes.classic.land;

import com.welronix.app.onekeyshare.OnekeyShareThemeImpl;
import com.welronix.app.onekeyshare.themes.classic.PlatformPage;
import com.welronix.app.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	/**
	 * The orientation request comes before super.onCreate builds the page.
	 */
	public void onCreate() {
		requestLandscapeOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> platforms) {
		return new PlatformPageAdapterLand(this, platforms);
	}

}
