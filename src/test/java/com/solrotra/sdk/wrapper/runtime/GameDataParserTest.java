/*
 * Checks GameDataParser's converters, which turn the page's JSON for pay, role, task and honor
 * data into HashMaps keyed by the SDK's own names (amt becomes money, channel becomes server_id,
 * vipLevel becomes vip, taskId becomes gameTaskId). Keys are read in a fixed order, and parsing
 * stops at the first missing one while keeping the entries already read. Input that is not JSON
 * gives an empty map rather than an exception.
 */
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
        // Eleven input keys give eleven entries, so every pay key has a mapping.
        assertEquals(11, full.size());

        HashMap<String, String> partial = GameDataParser.parsePayData("{\"amt\":\"6\",\"orderNo\":\"o1\"}");
        // Only amt and orderNo are present, so reading stops at subject, leaving 2 entries.
        assertEquals(2, partial.size());
        assertTrue(GameDataParser.parsePayData("not json").isEmpty());
    }

    @Test
    public void roleDataRenamesTheTimeAndVipFields() {
        HashMap<String, String> role = GameDataParser.parseRoleData("{\"roleId\":\"r\",\"roleName\":\"n\",\"roleLevel\":\"3\","
                + "\"serverId\":\"s\",\"serverName\":\"S\",\"balance\":\"0\",\"vipLevel\":\"2\",\"partyName\":\"p\","
                + "\"timeRoleCreate\":\"100\",\"timeRoleUpgrade\":\"200\",\"extra\":\"\"}");
        // vipLevel, timeRoleCreate and timeRoleUpgrade are renamed, while the other role keys keep
        // their names.
        assertEquals("2", role.get("vip"));
        assertEquals("100", role.get("timeCreate"));
        assertEquals("200", role.get("timeLevelUp"));
    }

    @Test
    public void taskAndHonorFieldsGetTheirGamePrefix() {
        HashMap<String, String> task = GameDataParser.parseTaskData("{\"roleId\":\"r\",\"roleName\":\"n\",\"roleLevel\":\"3\","
                + "\"vipLevel\":\"2\",\"serverId\":\"s\",\"serverName\":\"S\",\"taskId\":\"t7\",\"taskName\":\"tn\","
                + "\"taskStatus\":\"1\",\"taskDetail\":\"d\"}");
        assertEquals("t7", task.get("gameTaskId"));
        assertEquals("1", task.get("gameTaskStatus"));
        HashMap<String, String> honor = GameDataParser.parseHonorData("{\"roleId\":\"r\",\"roleName\":\"n\",\"roleLevel\":\"3\","
                + "\"vipLevel\":\"2\",\"serverId\":\"s\",\"serverName\":\"S\",\"honorId\":\"h1\"}");
        // honorName is missing: the keys before it stay
        assertEquals("h1", honor.get("gameHonorId"));
        // Six role and server keys plus honorId give 7 entries; the missing honorName stops the
        // read before anything after it.
        assertEquals(7, honor.size());
    }
}
