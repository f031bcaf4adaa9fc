package com.dalterio.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.dalterio.framework.config.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

    @Test
    public void decryptUndoesEncryptOnlyUnderTheSameKey() {
        Context c = RuntimeEnvironment.getApplication();
        AppPrefs.setChannelKey(c, "app-key");
        String json = "{\"uid\":\"1\",\"uname\":\"张三\"}";

        String sealed = CryptoUtil.encrypt(c, json);
        assertNotEquals(json, sealed);
        assertEquals(json, CryptoUtil.decrypt(c, sealed));
        assertEquals(json, CryptoUtil.decrypt(sealed, "app-key"));
        assertEquals("", CryptoUtil.decrypt(sealed, "other-key"));
        assertEquals("", CryptoUtil.decrypt(c, "not base64!"));
    }
}
