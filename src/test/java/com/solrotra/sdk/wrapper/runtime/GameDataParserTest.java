package com.solrotra.sdk.wrapper.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataParserTest {

    @Test
    public void payDataMapsH5KeysAndStopsAtTheFirstMissingOne() {
        HashMap<String, String> full = GameDataParser.parsePayData("{\"amt\":\"6\",\"orderNo\":\"o1\",\"subject\":\"gem\","
                + "\"extra\":\"x\",\"roleId\":\"r\",\"roleName\":\"n\",\"roleLevel\":\"3\",\"channel\":\"s1\","
                + "\"channelName\":\"S1\",\"h5Rand\":\"9\",\"h5AccessToken\":\"t\"}");
        assertEquals("6", full.get("money"));
        assertEquals("s1", full.get("server_id"));
        assertEquals("t", full.get("h5AccessToken"));
        assertEquals(11, full.size());

        HashMap<String, String> partial = GameDataParser.parsePayData("{\"amt\":\"6\",\"orderNo\":\"o1\"}");
        assertEquals(2, partial.size());
        assertTrue(GameDataParser.parsePayData("not json").isEmpty());
    }

    @Test
    public void roleDataRenamesTheTimeAndVipFields() {
        HashMap<String, String> role = GameDataParser.parseRoleData("{\"roleId\":\"r\",\"roleName\":\"n\",\"roleLevel\":\"3\","
                + "\"serverId\":\"s\",\"serverName\":\"S\",\"balance\":\"0\",\"vipLevel\":\"2\",\"partyName\":\"p\","
                + "\"timeRoleCreate\":\"100\",\"timeRoleUpgrade\":\"200\",\"extra\":\"\"}");
        assertEquals("2", role.get("vip"));
        assertEquals("100", role.get("timeCreate"));
        assertEquals("200", role.get("timeLevelUp"));
    }
}
