/*
 * Checks how RequestParams fills and signs the common params. One test compares the sign with an
 * MD5 it computes itself; the other fetches a URL that buildFullUrl made from StubServer and
 * checks the role name it reads back.
 */
package com.dalterio.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.stub.StubServer;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
        // An empty value stays out of the signing string below, and the padded name is expected
        // back trimmed.
        p.put("empty", "");

        RequestParams.buildCommonParams(c, p);

        assertEquals("bob", p.get("uname"));
        assertEquals("7", p.get("cch_id"));
        // Keys are sorted and joined as key=value with &, the empty value is left out, and the
        // channel key is appended last without a name; tm is read from the map because the code
        // sets it at call time.
        String signed = "app_id=100&cch_id=7&md_id=9&tm=" + p.get("tm") + "&uname=bob&K";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        // The %032x format keeps leading zeros, so the hex is always 32 characters, even when the
        // digest begins with a zero byte.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), p.get("sign"));
    }

    @Test
    public void aRoleNameWithSpacesAndAnAmpersandReachesTheServerAsSigned() throws Exception {
        StubServer server = StubServer.start();
        try {
            Context c = RuntimeEnvironment.getApplication();
            AppPrefs.setAppId(c, "10001");
            AppPrefs.setChannelKey(c, "sjoy-demo-key");
            // Spaces, an ampersand and non-ASCII text all need URL encoding; an unencoded & would
            // cut the name at the ampersand before it reached the server.
            AppPrefs.setRoleName(c, "Tom & Jerry 小明");
            AccountConfig.accessToken = "t1"; // logged in

            String url = RequestParams.buildFullUrl(c, server.base() + "/api/oldCustomerServiceUrl");
            try (InputStream in = new URL(url).openStream()) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The page shows the role name decoded, so a match means the name arrived whole
                // after the request was built and signed.
                assertTrue(page, page.contains("角色：Tom & Jerry 小明"));
            }
        } finally {
            server.stop();
        }
    }
}
