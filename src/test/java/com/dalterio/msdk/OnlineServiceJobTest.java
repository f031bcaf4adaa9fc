/*
 * Tests the socket-based online service and the tracking reports for a visitor logged in through
 * one-click visitor login who has entered the game as a role. setUp clears the service singleton,
 * the float ball's message flags and the socket log. It then logs in and waits for the socket to
 * log "open" after roleEnterGame. The tests read MiscRoutes.socketLog and the HTTP server's log,
 * each while holding that list's own lock.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.floatball.FloatBall;
import com.dalterio.module.socket.OnLineService;
import com.dalterio.stub.MiscRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J13 (the online service) and J14 (tracking) for a visitor who logs in and enters the game. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServiceJobTest {

    private JobRig rig;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton and the message flags lets every test start from the state of a
        // new game process.
        OnLineService.INSTANCE = null; // a new game process
        FloatBall.resetMsgFlags();
        MiscRoutes.socketLog.clear();
        rig = new JobRig(Activity.class, new MsdkCore());
        AppPrefs.setAutoRegisterVisitor(rig.activity, "1"); // the visitor one-click login
        rig.msdk.userLogin(rig.activity);
        Thread.sleep(300); // the gyroscope sample is reported 200 ms after the login starts
        rig.await("onLoginSuccess");

        rig.msdk.roleEnterGame(JobRig.role());
        // Waits until the stub has logged the socket opening that follows entering the game.
        assertTrue(MiscRoutes.socketLog.toString(), rig.pump(() -> logged("open ")));
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /**
     * Locks the log while streaming it, so lines added elsewhere cannot change it during the scan.
     */
    private static boolean logged(String prefix) {
        synchronized (MiscRoutes.socketLog) {
            return MiscRoutes.socketLog.stream().anyMatch(l -> l.startsWith(prefix));
        }
    }

    @Test
    public void theHeartbeatRunsAndLogoutCloses() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the heartbeat
        assertTrue(rig.pump(() -> logged("PING")));

        // binding the visitor asks to log in again; confirming logs out
        rig.msdk.visitorBindAccount("ann01", "secret1");
        rig.pump(() -> ShadowDialog.getLatestDialog() != null);
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(ResourceUtil.getId("rsdk_common_tl_confirm2", rig.activity)).performClick();
        rig.await("onLogoutSuccess");
        // The logout has to lead to a socket close being logged.
        assertTrue(MiscRoutes.socketLog.toString(), rig.pump(() -> logged("close ")));
    }

    @Test
    public void aMessageWithABadSignIsDropped() throws Exception {
        // Message type 3 has a good sign and type 2 a bad one. Only the kefu flag may be set; the
        // normal-message flag must stay false.
        MiscRoutes.push(3, true);
        MiscRoutes.push(2, false);
        assertTrue(rig.pump(() -> FloatBall.hasKefuMsg));
        assertFalse(FloatBall.hasNormalMsg);
    }

    @Test
    public void theTrackingEndpointsGotTheReports() {
        // All five reports must have arrived, with the device report carrying the SDK's own device
        // id and the gyroscope report sending zeros on each axis.
        assertTrue(rig.server.log.toString(), rig.pump(() -> sent("/Log/device", "device_id=" + rig.msdk.getSdkDev(rig.activity))
                && sent("/Log/run", "action=init") && sent("/Log/run", "action=login")
                && sent("/Log/role", "action=enter") && sent("/Log/xyz", "xyz=0.000000|0.000000|0.000000")));
    }

    /** A report reaches its fixed path before the init reply and /api/<field> after it. */
    private boolean sent(String fixedPath, String param) {
        // substring(5) drops "/Log/", so "/Log/device" gives "/api/DEVICE_LOG_URL " and
        // "/Log/role" gives "/api/ROLE_ACTION_LOG_URL ". The trailing space keeps longer paths
        // from matching.
        String field = "/api/" + fixedPath.substring(5).toUpperCase().replace("ROLE", "ROLE_ACTION") + "_LOG_URL ";
        synchronized (rig.server.log) {
            return rig.server.log.stream().anyMatch(l -> (l.startsWith("/sdk/v1" + fixedPath + " ") || l.startsWith(field))
                    && l.contains(param));
        }
    }
}
