package com.dalterio.framework.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalterio.framework.config.AppPrefs;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void commonParamsAreTrimmedAndSignedOverSortedNonEmptyValuesWithTheInitKey() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppPrefs.setAppId(c, "100");
        AppPrefs.setCchId(c, "7");
        AppPrefs.setMdId(c, "9");
        AppPrefs.setChannelKey(c, "K");
        HashMap<String, String> p = new HashMap<>();
        p.put("uname", " bob ");
        p.put("empty", "");

        RequestParams.buildCommonParams(c, p);

        assertEquals("bob", p.get("uname"));
        assertEquals("7", p.get("cch_id"));
        String signed = "app_id=100&cch_id=7&md_id=9&tm=" + p.get("tm") + "&uname=bob&K";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), p.get("sign"));
    }
}
