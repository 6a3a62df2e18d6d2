/*
 * Hosts a single JavaScript-enabled WebView that loads the app host and exposes a ZKScriptContext
 * object to the page. Its public methods move their work onto the UI thread. Scanner, camera and
 * gallery requests go through startForResult, which holds one pending receiver. onActivityResult
 * hands that receiver the outcome as a text, a success flag and a detail string.
 */
package com.welronix.app;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welronix.app.wxapi.AppInfo;

import java.util.concurrent.FutureTask;

/** The web shell: one WebView whose page calls the phone through ZKScriptContext. */
public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_SCAN = 1;
    private static final int REQUEST_CAPTURE = 2;
    private static final int REQUEST_PICK = 3;

    private WebView webView;
    private ActionReceiver pendingReceiver;
    /**
     * Content URI inserted before the camera starts; the capture result reports this URI, not the
     * returned intent.
     */
    private Uri captureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());

        String appId = getString(R.string.wx_app_id);
        ZKScriptContext scriptContext = new ZKScriptContext(this, appId);
        // Must run before any AppInfo use, since AppInfo reads the static instance this sets.
        AppInfo.init(this, scriptContext, appId);
        webView.addJavascriptInterface(scriptContext, "ZKScriptContext");
        webView.loadUrl(getString(R.string.app_host));
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean goBack() {
        // Runs on the UI thread and blocks for the answer. runOnUiThread runs the task immediately
        // when already on the UI thread, so a call from there does not wait on itself.
        FutureTask<Boolean> task = new FutureTask<>(() -> {
            if (!webView.canGoBack()) return false;
            webView.goBack();
            return true;
        });
        runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            // An interrupt or a failure inside the task counts as no back step.
            return false;
        }
    }

    public void exit() {
        runOnUiThread(this::finish);
    }

    public void makeToastText(String message, int periodTime) {
        // Example: 3000 ms shows a long toast; 2000 or less shows a short one.
        runOnUiThread(() -> Toast.makeText(this, message,
                periodTime > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public void executeJs(String script) {
        runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    public void scanBarcode(ActionReceiver receiver) {
        startForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN, receiver);
    }

    public void openImageCapture(ActionReceiver receiver) {
        captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startForResult(intent, REQUEST_CAPTURE, receiver);
    }

    public void startPickImage(ActionReceiver receiver) {
        startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_PICK, receiver);
    }

    private void startForResult(Intent intent, int requestCode, ActionReceiver receiver) {
        runOnUiThread(() -> {
            // Only one receiver is held. A second request before the first result replaces it, and
            // the first receiver never hears back.
            pendingReceiver = receiver;
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                pendingReceiver = null;
                // No app answers the intent, so the receiver is told at once, with the action
                // named in the detail.
                receiver.onReceive("", false, "no app for " + intent.getAction());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActionReceiver receiver = pendingReceiver;
        pendingReceiver = null;
        // A result with no receiver waiting is ignored.
        if (receiver == null) return;
        if (resultCode != RESULT_OK) {
            receiver.onReceive("", false, "cancelled");
        } else if (requestCode == REQUEST_SCAN) {
            receiver.onReceive(data.getStringExtra("SCAN_RESULT"), true, data.getStringExtra("SCAN_RESULT_FORMAT"));
        } else if (requestCode == REQUEST_CAPTURE) {
            receiver.onReceive(captureUri.toString(), true, "");
        } else {
            // Any other request code is the picker; String.valueOf turns a missing data URI into
            // "null".
            receiver.onReceive(String.valueOf(data.getData()), true, "");
        }
    }
}
