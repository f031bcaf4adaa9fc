package com.dalterio.msdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.dalterio.example.GameRun;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.floatball.SideMenuDialog;
import com.dalterio.stub.StubServer;
import com.dalterio.stub.channel.ChannelPlatform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in server, a host Activity and an MsdkCore the way the game starts it (doInit until
 * onInitSuccess); the game's results, with their bundles, in results.
 */
class JobRig {

    /**
     * Field initializers run before the constructor body, so the server is up before doInit.
     */
    final StubServer server = StubServer.start();
    final List<String> results = new CopyOnWriteArrayList<>();
    final Activity activity;
    final MsdkCore msdk;

    JobRig(Class<? extends Activity> host, MsdkCore msdk) {
        GameRun.onWifi(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        this.activity = Robolectric.buildActivity(host).setup().get();
        this.msdk = msdk;
        // Login and switch results carry their bundle, so tests can read the account from them.
        msdk.doInit(activity, "sjoy-demo-key", new InitJobTest.Recorder(results) {
            @Override public void onLoginSuccess(Bundle b) { out.add("onLoginSuccess " + b); }
            @Override public void onUserSwitchSuccess(Bundle b) { out.add("onUserSwitchSuccess " + b); }
        });
        // The rig exists only after onInitSuccess. A failed init throws from await.
        await("onInitSuccess");
    }

    /** Runs the main looper (its clock with the wall clock) until done, for at most 20 s. */
    static boolean pump(BooleanSupplier done) {
        // The deadline is 20 s of wall clock. On timeout this returns false rather than throwing,
        // so callers assert when it matters.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // 50 ms of looper time plus a 50 ms real sleep keep the looper clock with the wall
            // clock and let other threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Waits for a result starting with prefix and gives it. */
    String await(String prefix) {
        // The result is taken out, so a second await for the same prefix needs a new result.
        return take(results, prefix);
    }

    /** Waits for the channel platform's hook and gives its record. */
    String call(String hook) {
        return take(ChannelPlatform.calls, hook);
    }

    /** Waits for an entry of list starting with prefix, takes it out and gives it. */
    private static String take(List<String> list, String prefix) {
        // An array, because the lambda can capture only effectively final locals.
        String[] found = new String[1];
        pump(() -> {
            for (String r : list) {
                if (r.startsWith(prefix)) {
                    found[0] = r;
                    // The loop returns right after the removal, so iteration never continues over
                    // the changed list.
                    list.remove(r);
                    return true;
                }
            }
            return false;
        });
        // On timeout, the message lists what the list still holds.
        if (found[0] == null) {
            throw new AssertionError("no " + prefix + " in " + list);
        }
        return found[0];
    }

    /** Lets the 300 ms call throttle pass. */
    void pause() {
        // 400 ms is past the 300 ms throttle.
        idle(400);
    }

    /** The player reads the channel's sign-in prompt, then confirms it. */
    void confirmChannelSignIn() {
        // The prompt must be showing, then the throttle window passes before the confirming tap.
        assertTrue(results.toString(), pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        pause();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Runs the main looper for ms of the wall clock. */
    void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        pump(() -> System.currentTimeMillis() > end);
    }

    /** The shown view with this id in the latest showing dialog that has one, or null. */
    View view(String name) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs newest first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // The shown list also keeps dismissed dialogs, so each one and its view must be
            // showing.
            View v = d.isShowing() ? d.findViewById(ResourceUtil.getId(name, activity)) : null;
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The latest showing dialog of this class (by simple name), or null. */
    static Dialog shown(String dialogClass) {
        Dialog found = null;
        // The whole list is walked, so the last match, the latest one, is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getClass().getSimpleName().equals(dialogClass)) {
                found = d;
            }
        }
        return found;
    }

    /** The page of the named web dialog, once it shows. */
    WebView page(String dialog) {
        WebView[] page = new WebView[1];
        // The dialog and its WebView are both waited for.
        pump(() -> {
            Dialog d = shown(dialog);
            page[0] = d == null ? null : find(d.getWindow().getDecorView());
            return page[0] != null;
        });
        assertTrue(dialog + " " + results, page[0] != null);
        return page[0];
    }

    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The search is depth-first, and the first WebView found wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The float ball's window, when it shows, or null. */
    View ball() {
        // The ball is its own window-manager window, outside every dialog, and is found among
        // attached roots by its content id.
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View root = g.getRootView(name);
            if (root != null && root.isAttachedToWindow()
                    && root.findViewById(ResourceUtil.getId("rsdk_fw_bl_content_rl", activity)) != null) {
                return root;
            }
        }
        return null;
    }

    /** The player taps the ball; gives the side menu it opens. */
    SideMenuDialog tapForMenu() {
        View ball = ball();
        // Down and up at one point with no move make a tap.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(pump(() -> ShadowDialog.getLatestDialog() instanceof SideMenuDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return (SideMenuDialog) ShadowDialog.getLatestDialog();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The game's role, as roleEnterGame and the other role reports take it. */
    static HashMap<String, String> role() {
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r1");
        role.put("roleName", "Ann");
        role.put("roleLevel", "3");
        role.put("serverId", "s1");
        role.put("serverName", "S1");
        // timeCreate is given, so reports using this role need no lookup at the server.
        role.put("timeCreate", "1700000000");
        return role;
    }

    /** The game's order for money, as userPay takes it. */
    static HashMap<String, String> order(String money) {
        HashMap<String, String> pay = new HashMap<>();
        pay.put("money", money);
        pay.put("order_no", "o1");
        pay.put("order_name", "gem");
        pay.put("order_ext", "");
        pay.put("role_id", "r1");
        pay.put("role_name", "Ann");
        pay.put("role_level", "3");
        pay.put("server_id", "s1");
        pay.put("server_name", "S1");
        pay.put("h5Rand", "1");
        pay.put("h5AccessToken", "t");
        return pay;
    }

    void stop() {
        server.stop();
    }

    /** A game whose sjoys_com.ini names the channel platform stand-in (the other assets as shipped). */
    public static class ChannelGame extends Activity {
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // The asset manager is built on the first call and kept.
            if (assets == null) {
                try {
                    // The assets are rewritten into a temporary apk and loaded through a new
                    // AssetManager by reflection on addAssetPath.
                    File apk = File.createTempFile("channel", ".apk");
                    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
                        copy(super.getAssets(), "", out);
                    }
                    assets = AssetManager.class.getDeclaredConstructor().newInstance();
                    AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return assets;
        }

        private static void copy(AssetManager from, String dir, ZipOutputStream out) throws Exception {
            for (String name : from.list(dir)) {
                String path = dir.isEmpty() ? name : dir + "/" + name;
                // Only paths starting with "sjoy" or "rsdk" are copied.
                if (!path.startsWith("sjoy") && !path.startsWith("rsdk")) {
                    continue;
                }
                String[] children = from.list(path);
                // An entry that lists children is a directory and is walked recursively.
                if (children != null && children.length > 0) {
                    copy(from, path, out);
                    continue;
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (InputStream in = from.open(path)) {
                    in.transferTo(buf);
                }
                if (path.equals("sjoys_com.ini")) {
                    // The leading newline keeps the added key off the ini's last line.
                    buf.write("\nplatform_class=com.dalterio.stub.channel.ChannelPlatform\n".getBytes());
                }
                // Entries go under "assets/", as in an apk.
                out.putNextEntry(new ZipEntry("assets/" + path));
                out.write(buf.toByteArray());
                out.closeEntry();
            }
        }
    }
}
