package com.dalterio.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void valuesWrittenUnderOneNameAreReadUnderTheOther() {
        Context c = RuntimeEnvironment.getApplication();
        AppPrefs.setChannelKey(c, "key");
        AppPrefs.setCchId(c, "7");
        AppPrefs.setToken(c, "tok");
        AppPrefs.setUid(c, "42");
        AppPrefs.setUname(c, "bob");
        AppPrefs.setServerId(c, "s1");
        AppPrefs.setSwitchPlatform(c, true);

        for (String key : new String[]{AppPrefs.getAppKey(c), AppPrefs.getSignKey(c), AppPrefs.getEncryptKey(c),
                AppPrefs.getCryptoKey(c), AppPrefs.getKey(c)}) {
            assertEquals("key", key);
        }
        assertEquals("7", AppPrefs.getChannelId(c));
        assertEquals("tok", AppPrefs.getAccessToken(c));
        assertEquals("42", AppPrefs.getUserId(c));
        assertEquals("bob", AppPrefs.getUserName(c));
        assertEquals("s1", AppPrefs.getSid(c));
        assertTrue(AppPrefs.isSdkSelfFlow(c));
    }
}
