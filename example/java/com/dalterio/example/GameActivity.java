/*
 * Hosts the SDK inside one Activity. onCreate builds a WebView with JavaScript on and the SDK's
 * H5Bridge attached, shows it, and then starts the SDK with the channel key and a single callback
 * object. Each callback method only records its outcome through print, so RESULTS keeps the order
 * in which the SDK reported its results. Every lifecycle and result method calls super first and
 * then passes the same arguments on to the SDK.
 */
package com.dalterio.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalterio.msdk.MsdkCore;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.solrotra.sdk.wrapper.runtime.H5Bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host game: takes the SDK, starts it from onCreate, forwards its lifecycle, and runs its H5
 * part in a WebView with the SDK's H5Bridge.
 */
public class GameActivity extends Activity {

    /** The key this game got with its app_id (sjoys_app.ini). */
    private static final String CHANNEL_KEY = "sjoy-demo-key";

    /**
     * The SDK object that doInit and every forwarded lifecycle call go to. It is taken once, when
     * the Activity is constructed.
     */
    private final MsdkCore msdk = SJoyMSDK.getInstance();

    /**
     * Each method turns its event into one text line, adding the Bundle or message when there is
     * one. For example, onLoginFail with "timeout" records "onLoginFail timeout".
     */
    private final SJoyMsdkCallback callback = new SJoyMsdkCallback() {
        @Override
        public void onInitSuccess() {
            print("onInitSuccess");
        }

        @Override
        public void onInitFail(String message) {
            print("onInitFail " + message);
        }

        @Override
        public void onLoginSuccess(Bundle info) {
            print("onLoginSuccess " + info);
        }

        @Override
        public void onLoginFail(String message) {
            print("onLoginFail " + message);
        }

        @Override
        public void onUserSwitchSuccess(Bundle info) {
            print("onUserSwitchSuccess " + info);
        }

        @Override
        public void onUserSwitchFail(String message) {
            print("onUserSwitchFail " + message);
        }

        @Override
        public void onPaySuccess(Bundle info) {
            print("onPaySuccess " + info);
        }

        @Override
        public void onPayFail(String message) {
            print("onPayFail " + message);
        }

        @Override
        public void onLogoutSuccess() {
            print("onLogoutSuccess");
        }

        @Override
        public void onLogoutFail(String message) {
            print("onLogoutFail " + message);
        }

        @Override
        public void onExitGameSuccess() {
            print("onExitGameSuccess");
        }

        @Override
        public void onExitGameFail() {
            print("onExitGameFail");
        }
    };

    /** Every result the game got, in order. */
    public static final List<String> RESULTS = new CopyOnWriteArrayList<>();

    /**
     * Appends to RESULTS and echoes the line with a [game] prefix. The run harness waits until
     * RESULTS is non-empty, so the first call here ends that wait.
     */
    static void print(String line) {
        // CopyOnWriteArrayList lets callbacks add lines from whatever thread the SDK uses while
        // another thread reads the list without locking.
        RESULTS.add(line);
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // JavaScript must be on for the H5 part to call the bridge at all.
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before any content loads, so pages loaded later reach it as the
        // global SDKInterface.
        webView.addJavascriptInterface(new H5Bridge(this), "SDKInterface");
        setContentView(webView);
        // Init runs after the content view is set. Its outcome arrives later through onInitSuccess
        // or onInitFail.
        msdk.doInit(this, CHANNEL_KEY, callback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        msdk.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        msdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        msdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        msdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        msdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        msdk.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        msdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        msdk.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        msdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The run harness calls this directly with every permission granted, and the SDK receives
        // the same arguments.
        msdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
