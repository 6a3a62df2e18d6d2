/*
 * Chooses the classic platform page from the current configuration: landscape gets the landscape
 * page, and every other orientation, including undefined, gets the portrait one. The chosen page
 * is then shown with the given context.
 */
package com.welronix.app.onekeyshare.themes.classic;

import android.content.Context;
import android.content.res.Configuration;

import com.welronix.app.onekeyshare.OnekeyShareThemeImpl;
import com.welronix.app.onekeyshare.themes.classic.land.PlatformPageLand;
import com.welronix.app.onekeyshare.themes.classic.port.PlatformPagePort;

public class ClassicTheme extends OnekeyShareThemeImpl {
    @Override
    protected void showPlatformPage(Context context) {
        boolean landscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        PlatformPage page = landscape ? new PlatformPageLand(this) : new PlatformPagePort(this);
        page.show(context);
    }
}
