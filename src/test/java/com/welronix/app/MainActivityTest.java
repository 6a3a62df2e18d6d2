/*
 * Robolectric tests of MainActivity through the ZKScriptContext object its WebView registers. The
 * page's calls are made directly on that object, and started intents are answered through
 * ShadowActivity. Results are read back as the last JavaScript the WebView evaluated. The tests
 * cover going back, scanning, location fixes, image capture and picking, the share page in both
 * orientations, and toasts.
 */
package com.welronix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.location.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import cn.sharesdk.framework.Platform;

import com.welronix.app.onekeyshare.themes.classic.land.PlatformPageAdapterLand;
import com.welronix.app.onekeyshare.themes.classic.port.PlatformPageAdapterPort;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;
    private ZKScriptContext page;
    private ShadowActivity shadowActivity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getWebView();
        page = (ZKScriptContext) shadowOf(webView).getJavascriptInterface("ZKScriptContext");
        shadowActivity = shadowOf(activity);
    }

    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private Intent nextStarted() {
        // Pops the next intent started for a result, which receiveResult then answers.
        return shadowActivity.getNextStartedActivityForResult().intent;
    }

    @Test
    public void loadsAppHostAndGoesBack() {
        assertEquals("http://127.0.0.1:5000/", shadowOf(webView).getLastLoadedUrl());
        // With no history, goBack reports false; after two entries one step back succeeds, and the
        // next step has nowhere to go.
        assertFalse(page.goBack());
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:5000/");
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:5000/next");
        assertTrue(page.goBack());
        assertFalse(page.goBack());
    }

    @Test
    public void scanAnswersThePageCallback() {
        page.setScanBarcodeCallbackName("onScan");
        page.startScanBarcode();
        Intent scan = nextStarted();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowActivity.receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "6901234567892").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // The expected script calls the named function with the code, true and the format, each
        // string quoted.
        assertEquals("onScan(\"6901234567892\", true, \"EAN_13\");", lastScript());

        page.startScanBarcode();
        shadowActivity.receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        // A cancelled result reaches the page as an empty text, false and "cancelled", matching
        // onActivityResult.
        assertEquals("onScan(\"\", false, \"cancelled\");", lastScript());
    }

    @Test
    @Config(qualifiers = "de")
    public void locationFixReachesThePage() {
        page.setLocationRefreshTime(1000);
        // Starting fails without a callback name and while location is disabled, and succeeds once
        // both are in place.
        assertFalse(page.startLocationService());
        page.setLocationCallbackName("onLocation");
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        assertFalse(page.startLocationService());
        shadowOf(manager).setLocationEnabled(true);
        assertTrue(page.startLocationService());

        // Under the German locale, whose decimal separator is a comma, the expected script still
        // uses points and six places, with longitude first.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        shadowOf(manager).simulateLocation(fix);
        // Runs pending main-looper work so the fix's callback has reached the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onLocation(116.400000, 39.900000);", lastScript());
    }

    @Test
    public void captureAndPickHandTheirUris() {
        page.setOpenImageCaptureCallbackName("onCapture");
        assertTrue(page.openImageCapture());
        Intent capture = nextStarted();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No result intent is given, since the page gets the URI stored before the camera started,
        // quoted as JSON.
        shadowActivity.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("onCapture(" + JSONObject.quote(output.toString()) + ", true, \"\");", lastScript());

        page.setPickImageCallbackName("onPick");
        page.startPickImage();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowActivity.receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("onPick(" + JSONObject.quote(picked.toString()) + ", true, \"\");", lastScript());
    }

    private GridView sharePage() {
        page.share("Spring sale", "Half price today", "http://127.0.0.1:5000/sale", "http://127.0.0.1:5000/sale.png");
        // OnekeyShare.show posts the dialog to the main looper, so the dialog only exists after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's content view holds the grid PlatformPage sets, as its first child.
        return (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void sharesToTheTappedPlatform() {
        GridView grid = sharePage();
        assertTrue(grid.getAdapter() instanceof PlatformPageAdapterPort);
        // Tapping cell 1 dismisses the dialog and shares to that platform with the four values
        // passed to share.
        grid.performItemClick(null, 1, 1);
        Platform platform = (Platform) grid.getAdapter().getItem(1);
        Platform.ShareParams shared = platform.getLastShared();
        assertEquals("Spring sale", shared.get("title"));
        assertEquals("Half price today", shared.get("text"));
        assertEquals("http://127.0.0.1:5000/sale", shared.get("titleUrl"));
        assertEquals("http://127.0.0.1:5000/sale.png", shared.get("imageUrl"));
        // SSO was disabled on the tapped platform before it shared.
        assertTrue(platform.isSSODisable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGetsTheLandscapePage() {
        // The land qualifier makes ClassicTheme pick the landscape page, so the adapter is the
        // six-column one.
        assertTrue(sharePage().getAdapter() instanceof PlatformPageAdapterLand);
    }

    @Test
    public void toastShowsItsText() {
        // 3000 ms is above 2000, so this is a long toast; only its text is checked.
        page.makeToastText("saved", 3000);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
