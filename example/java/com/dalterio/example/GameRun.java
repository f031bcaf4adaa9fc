package com.dalterio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.dalterio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's side of the start (run by Launcher, not a test): the stand-in server, the game
 * Activity through its lifecycle, the player (who allows the permissions asked for and presses Back
 * on each dialog that lets them), and a PNG of each dialog shown (target/start-NN-Name.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRun {

    /**
     * Dialogs already photographed. The list's size gives the NN in each file name, starting at
     * 01.
     */
    private final List<Dialog> seen = new ArrayList<>();
    /**
     * The request last answered, compared by identity, so a request still reported on later rounds
     * is not answered again.
     */
    private ShadowActivity.PermissionsRequest answered;
    private GameActivity activity;

    @Test
    public void start() {
        // Started before the Activity and stopped in finally, even when setup or a pump throws.
        StubServer server = StubServer.start();
        // Set before setup(), because onCreate already calls doInit.
        onWifi(RuntimeEnvironment.getApplication());
        try {
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            activity = game.get();
            // Waits up to 30 s for the first SDK callback. If none comes, the run goes on with
            // RESULTS still empty.
            pump(30000, () -> !GameActivity.RESULTS.isEmpty());
            // a little longer, so anything that follows the first result shows too
            pump(3000, null);
            // This drives onPause, onStop and onDestroy, each forwarded to the SDK. The short pump
            // lets work they post run.
            game.pause().stop().destroy();
            pump(500, null);
        } finally {
            server.stop();
        }
    }

    /** The device is on WiFi (Robolectric's default network has no type name). */
    public static void onWifi(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance leaves the type name unset. Setting it here makes getTypeName() return
        // "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper (its clock and the wall clock together) until done or timeout. */
    void pump(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        // With done null the loop runs for the whole ms. Each round advances the looper 50 ms and
        // sleeps 50 ms, so pump(3000, null) is at most about 60 rounds.
        while (System.currentTimeMillis() < end && (done == null || !done.getAsBoolean())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            answerPermissions();
            snapDialogs();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the pump early, and the interrupt flag is not restored.
                return;
            }
        }
    }

    /** The player allows what the SDK asks for. */
    private void answerPermissions() {
        // Only the latest request is visible. If two arrive in one round, only the second is
        // answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        System.out.println("[host] permission asked: " + Arrays.toString(request.requestedPermissions) + " -> allow");
        // Granting in the application first means permission checks match the result delivered
        // right after.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] grants = new int[request.requestedPermissions.length];
        Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    }

    private void snapDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog shown and dismissed between two rounds is never photographed.
            if (!seen.contains(dialog) && dialog.isShowing()) {
                seen.add(dialog);
                // For example, the third new dialog, an AlertDialog, becomes
                // target/start-03-AlertDialog.png.
                File png = new File("target", String.format("start-%02d-%s.png", seen.size(), dialog.getClass().getSimpleName()));
                save(dialog.getWindow().getDecorView(), png);
                System.out.println("[host] dialog shown: " + dialog.getClass().getName() + " -> " + png);
                // the player reads it and goes back, where the dialog lets them (e.g. "update later")
                if (shadowOf(dialog).isCancelable()) {
                    System.out.println("[host] player presses Back");
                    dialog.onBackPressed();
                }
            }
        }
    }

    /** Draws view (laid out first if it has no size yet) into the PNG file png. */
    public static void save(View view, File png) {
        // A view not laid out yet is measured against the screen size (AT_MOST) and laid out at
        // 0,0.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap throws on a zero width or height, so each side is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("[host] could not save " + png + ": " + e);
        }
    }
}
