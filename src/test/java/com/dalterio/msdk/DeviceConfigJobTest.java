/*
 * Checks through MsdkCore that the device id, MAC and IMEI stay the same from one call to the
 * next, and that the device id and MAC survive a wipe of the SDK's shared preferences. It also
 * checks that, once JobRig has run doInit, the app config gives app id 10001 and the H5 address is
 * built on this run's server base.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Environment;

import com.dalterio.framework.constants.SdkConstants;
import com.dalterio.msdk.model.bean.AppBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** J19: the device ids, the game's config and the H5 URL through MsdkCore. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigJobTest {

    @Test
    public void idsStayTheSameAndTheDevIdOutlivesClearedPrefs() {
        // Storage is marked mounted before any id is read, so every read below, including those
        // after the preference wipe, runs with external storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsdkCore msdk = new MsdkCore();

        String dev = msdk.getSdkDev(activity);
        String mac = msdk.getSdkMac(activity);
        String imei = msdk.getSdkIMEI(activity);
        // The device id must be exactly 32 characters long, while MAC and IMEI only need to be
        // non-empty.
        assertEquals(32, dev.length());
        assertFalse(mac.isEmpty() || imei.isEmpty());
        // A second call must give the same three values, so repeated calls never produce new ids.
        assertEquals(dev, msdk.getSdkDev(activity));
        assertEquals(mac, msdk.getSdkMac(activity));
        assertEquals(imei, msdk.getSdkIMEI(activity));

        // Clears the whole SDK preference file and commits it synchronously; afterwards only the
        // device id and MAC are checked again, not the IMEI.
        activity.getSharedPreferences(SdkConstants.PREF_NAME, 0).edit().clear().commit();
        assertEquals(dev, msdk.getSdkDev(activity));
        assertEquals(mac, msdk.getSdkMac(activity));
    }

    @Test
    public void appConfigAndH5UrlComeFromTheIniAndTheInitReply() {
        // JobRig starts the server and waits for onInitSuccess, so the config and endpoints are
        // loaded before the getters are read; the finally block stops the server even when an
        // assertion fails.
        JobRig rig = new JobRig(Activity.class, new MsdkCore());
        try {
            AppBean app = rig.msdk.getAppConfig(rig.activity);
            assertNotNull(app);
            assertEquals("10001", app.getApp_id());
            // The expected value uses this run's server base, so the address must come from what
            // init received and cannot be a fixed string.
            assertEquals(rig.server.base() + "/api/h5SdkUrl", rig.msdk.getH5SDKUrl());
        } finally {
            rig.stop();
        }
    }
}
