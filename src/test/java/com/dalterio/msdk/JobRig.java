package com.dalterio.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;

import com.dalterio.example.GameRun;
import com.dalterio.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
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
        msdk.doInit(activity, "sjoy-demo-key", new InitJobTest.Recorder(results) {
            @Override public void onLoginSuccess(Bundle b) { out.add("onLoginSuccess " + b); }
            @Override public void onUserSwitchSuccess(Bundle b) { out.add("onUserSwitchSuccess " + b); }
        });
        await("onInitSuccess");
    }

    /** Runs the main looper (its clock with the wall clock) until done, for at most 20 s. */
    boolean pump(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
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
        String[] found = new String[1];
        pump(() -> {
            for (String r : results) {
                if (r.startsWith(prefix)) {
                    found[0] = r;
                    results.remove(r);
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) {
            throw new AssertionError("no " + prefix + " in " + results);
        }
        return found[0];
    }

    /** Lets the 300 ms call throttle pass. */
    void pause() {
        long end = System.currentTimeMillis() + 400;
        pump(() -> System.currentTimeMillis() > end);
    }

    void stop() {
        server.stop();
    }

    /** A game whose sjoys_com.ini names the channel platform stand-in (the other assets as shipped). */
    public static class ChannelGame extends Activity {
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            if (assets == null) {
                try {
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
                if (!path.startsWith("sjoy") && !path.startsWith("rsdk")) {
                    continue;
                }
                String[] children = from.list(path);
                if (children != null && children.length > 0) {
                    copy(from, path, out);
                    continue;
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (InputStream in = from.open(path)) {
                    in.transferTo(buf);
                }
                if (path.equals("sjoys_com.ini")) {
                    buf.write("\nplatform_class=com.dalterio.stub.channel.ChannelPlatform\n".getBytes());
                }
                out.putNextEntry(new ZipEntry("assets/" + path));
                out.write(buf.toByteArray());
                out.closeEntry();
            }
        }
    }
}
