/*
 * Calls MsdkCore.doInit against a StubServer started for each test and records every callback as a
 * string, so each test can compare the exact sequence. The tests cover a good key, a key the
 * server rejects, a switch made before a second doInit, and a server that is down. setUp turns on
 * Wi-Fi, grants the phone-state and storage permissions, then builds the Activity. tearDown stops
 * whichever server the test ended with. Recorder is the callback that JobRig and the other tests
 * reuse.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.example.GameRun;
import com.dalterio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J1: doInit as the game calls it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    private StubServer server;
    private Activity activity;
    /**
     * A copy-on-write list, so the pump loop can iterate it while callbacks append to it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        server = StubServer.start();
        GameRun.onWifi(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initFetchesTheConfigAndSucceeds() {
        new MsdkCore().doInit(activity, "sjoy-demo-key", new Recorder(results));
        // There is no rig here, so the static pump is used directly; it gives up after 20 s and
        // the assertion then shows what did arrive.
        JobRig.pump(() -> !results.isEmpty()); // the splash included

        assertEquals("[onInitSuccess]", results.toString());
        // The init request path in the server log shows that init went to the server.
        assertTrue(server.log.toString(), hasInit());
        // the reply's endpoints are in use
        assertEquals(server.base() + "/api/loginUrl", EndpointConfig.loginUrl);
    }

    @Test
    public void aKeyTheServerRejectsFailsInitAndALoginAsksAgain() {
        MsdkCore msdk = new MsdkCore();
        msdk.doInit(activity, "wrong-key", new Recorder(results));
        JobRig.pump(() -> !results.isEmpty()); // the splash included

        // The whole message, including its prefix, must match exactly.
        assertEquals("[onInitFail server error, msg --> sign error]", results.toString());

        // the player taps login: the SDK starts init again, and the game hears how it ends
        msdk.userLogin(activity);
        // A login after a failed init starts init again, so the second result is that init's
        // failure and not a login result.
        JobRig.pump(() -> results.size() > 1);
        assertEquals("onInitFail server error, msg --> sign error", results.get(1));
        msdk.onDestroy(); // the game closes, and its deferred login with it
    }

    @Test
    public void aSwitchTheGameMadeIsNotReplayedByALaterInit() {
        MsdkCore msdk = new MsdkCore();
        msdk.doInit(activity, "sjoy-demo-key", new Recorder(results));
        JobRig.pump(() -> !results.isEmpty()); // the splash included
        msdk.userSwitch(activity);
        JobRig.pump(() -> JobRig.shown("LoginDialog") != null);
        // Cancelling the login panel ends the switch, reported as onUserSwitchFail switch_cancel.
        JobRig.shown("LoginDialog").cancel();

        // later the game starts the SDK again on the same Activity
        JobRig.pump(() -> results.size() > 1); // the cancelled switch
        msdk.doInit(activity, "sjoy-demo-key", new Recorder(results));
        JobRig.pump(() -> results.size() > 2);
        // A further second of pumping gives any replayed switch panel time to appear before the
        // check that none did.
        long end = System.currentTimeMillis() + 1000;
        JobRig.pump(() -> System.currentTimeMillis() > end);
        assertEquals("[onInitSuccess, onUserSwitchFail switch_cancel, onInitSuccess]", results.toString());
        assertNull(JobRig.shown("LoginDialog")); // no switch panel the game did not ask for
    }

    @Test
    public void withTheServerDownInitSucceedsFromItsBundledData() {
        // With the server stopped, every init request fails, yet the results must still be a
        // single onInitSuccess.
        server.stop();
        MsdkCore msdk = new MsdkCore();
        msdk.doInit(activity, "sjoy-demo-key", new Recorder(results));
        JobRig.pump(() -> !results.isEmpty()); // the first try and two retries fail, then the bundled data
        assertEquals("[onInitSuccess]", results.toString());

        // the server is back: the bundled addresses reach it
        server = StubServer.start();
        msdk.userLogin(activity);
        JobRig.pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The visitor button logs in without credentials, so onLoginSuccess shows that the request
        // reached the restarted server.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId("rsdk_user_login_visitor_btn", activity)).performClick();
        JobRig.pump(() -> results.size() > 1);
        assertEquals("[onInitSuccess, onLoginSuccess]", results.toString());
    }

    /**
     * Looks for any logged request that starts with the init path.
     */
    private boolean hasInit() {
        for (String line : server.log) {
            if (line.startsWith("/sdk/v1/Init/_do")) {
                return true;
            }
        }
        return false;
    }

    /** The game's callback: records each result. */
    static class Recorder implements SJoyMsdkCallback {
        /**
         * The shared list; each callback adds its own name, followed by the message after a space
         * for failures, while success bundles are not recorded.
         */
        final List<String> out;

        Recorder(List<String> out) {
            this.out = out;
        }

        public void onInitSuccess() { out.add("onInitSuccess"); }
        public void onInitFail(String m) { out.add("onInitFail " + m); }
        public void onLoginSuccess(Bundle b) { out.add("onLoginSuccess"); }
        public void onLoginFail(String m) { out.add("onLoginFail " + m); }
        public void onUserSwitchSuccess(Bundle b) { out.add("onUserSwitchSuccess"); }
        public void onUserSwitchFail(String m) { out.add("onUserSwitchFail " + m); }
        public void onPaySuccess(Bundle b) { out.add("onPaySuccess"); }
        public void onPayFail(String m) { out.add("onPayFail " + m); }
        public void onLogoutSuccess() { out.add("onLogoutSuccess"); }
        public void onLogoutFail(String m) { out.add("onLogoutFail " + m); }
        public void onExitGameSuccess() { out.add("onExitGameSuccess"); }
        public void onExitGameFail() { out.add("onExitGameFail"); }
    }
}
