/*
 * Runs one Activity through MsdkCore from init to destroy against a stub server, with a Hooks
 * object standing in for the game's GameLifeCycleLike. doInit asks for permissions and holds back
 * its result until onRequestPermissionsResult is forwarded. The test answers every requested
 * permission with a denial and expects onInitSuccess anyway. It then makes each lifecycle call on
 * MsdkCore in turn and checks that the hooks saw one entry per call, in call order. The hooks also
 * check that each call carried the same Activity.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;

import com.dalterio.msdk.platform.api.GameLifeCycleLike;
import com.dalterio.example.GameRun;
import com.dalterio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J2: the Activity's events reach the game's GameLifeCycleLike and the SDK's own parts. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleJobTest {

    @Test
    public void eventsReachTheGameHooksAndThePermissionAnswerResumesInit() {
        // The server is stopped in the finally block, so it is shut down even when an assertion
        // fails.
        StubServer server = StubServer.start();
        GameRun.onWifi(RuntimeEnvironment.getApplication());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final List<String> hooks = new ArrayList<>();
            // The recorder adds to this list while the test polls it, so a copy-on-write list lets
            // a read never meet a list that is half changed.
            List<String> results = new CopyOnWriteArrayList<>();
            // The Hooks take the Activity as the only Context they accept, so a lifecycle call
            // forwarded with any other Context fails the test.
            MsdkCore msdk = new MsdkCore(new Hooks(hooks, activity));

            msdk.doInit(activity, "sjoy-demo-key", new InitJobTest.Recorder(results));
            // no permissions yet: the SDK asks, and init waits for the answer
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // Half a second passes on both the main looper and the wall clock, and the empty
            // result shows that init is still waiting for the permission answer.
            idle(500);
            assertEquals("[]", results.toString());

            // A new int array starts as zeros, so every slot is filled with PERMISSION_DENIED, one
            // for each permission asked, in the same order.
            int[] denied = new int[asked.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            msdk.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
            // Blocks until the recorder has reported something; the next line then checks that the
            // denial still let init finish.
            JobRig.pump(() -> !results.isEmpty());
            assertEquals("[onInitSuccess]", results.toString());

            msdk.onStart();
            msdk.onRestart();
            msdk.onResume();
            msdk.onPause();
            msdk.onStop();
            msdk.onNewIntent(new Intent("n"));
            msdk.onConfigurationChanged(new Configuration());
            msdk.onActivityResult(7, Activity.RESULT_OK, null);
            msdk.onDestroy();
            // "create" comes from doInit, and "permissions" carries the request code the SDK asked
            // with. The other entries follow the calls above one for one, with onRestart arriving
            // as the hook's onReStart.
            assertEquals("[create, permissions " + asked.requestCode + ", start, restart, resume, pause, stop, newIntent n,"
                    + " configuration, result 7, destroy]", hooks.toString());
        } finally {
            server.stop();
        }
    }

    /**
     * Moves the main looper's clock forward by ms, then sleeps the same time for real, so queued
     * main-thread work and work on other threads both get the time. On interrupt the flag is set
     * again rather than lost.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The game's hooks: record each call made with the game's own Activity. */
    static class Hooks implements GameLifeCycleLike {
        final List<String> out;
        final Context game;

        Hooks(List<String> out, Context game) {
            this.out = out;
            this.game = game;
        }

        /**
         * Fails the test from inside the SDK's call when the Context is not the game's Activity,
         * and records the event only when it is.
         */
        private void add(Context context, String event) {
            assertEquals(game, context);
            out.add(event);
        }

        public void onCreate(Context c) { add(c, "create"); }
        public void onStart(Context c) { add(c, "start"); }
        public void onReStart(Context c) { add(c, "restart"); }
        public void onResume(Context c) { add(c, "resume"); }
        public void onPause(Context c) { add(c, "pause"); }
        public void onStop(Context c) { add(c, "stop"); }
        public void onDestroy(Context c) { add(c, "destroy"); }
        public void onActivityResult(Context c, int req, int res, Intent d) { add(c, "result " + req); }
        public void onNewIntent(Context c, Intent i) { add(c, "newIntent " + i.getAction()); }
        public void mOnConfigurationChanged(Context c, Configuration conf) { add(c, "configuration"); }
        /**
         * This hook gets no Context, so it records the request code without the Activity check.
         */
        public void onRequestPermissionsResult(int code, String[] p, int[] g) { out.add("permissions " + code); }
    }
}
