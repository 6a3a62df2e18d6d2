/*
 * Share page themes; CLASSIC's getImpl returns a new ClassicTheme on each call.
 */
package com.welronix.app.onekeyshare;

import com.welronix.app.onekeyshare.themes.classic.ClassicTheme;

public enum OnekeyShareTheme {
    CLASSIC;

    public OnekeyShareThemeImpl getImpl() {
        return new ClassicTheme();
    }
}
