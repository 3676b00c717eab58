package com.torderen.xiaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.torderen.xiaoyuan.http.BaseRequestAsyncTask;
import com.torderen.xiaoyuan.http.RequestDataService;
import com.torderen.xiaoyuan.util.Date_Utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the screens rest on that no screen's test pins. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void dateUtilsReadAndWriteTheTwoSpaceForm() {
        String seconds = Date_Utils.dataOne("2026-03-05  08:07");
        long expected = LocalDateTime.of(2026, 3, 5, 8, 7).atZone(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(String.valueOf(expected), seconds);
        assertEquals("2026-03-05  08:07", Date_Utils.timet(seconds));
        assertEquals("03-05 08:07", Date_Utils.times(seconds));
    }

    @Test
    public void requestGivesNullWhenTheServerCannotBeReached() throws Exception {
        final List<Object> heard = new ArrayList<>();
        new RequestDataService(RuntimeEnvironment.getApplication(), new BaseRequestAsyncTask.RequestServerListener() {
            public void onRequestServerBegin() {
                heard.add("begin");
            }

            public void onRequestServerEnd(Object result) {
                heard.add(result);
            }
        }).setParams("http://localhost:1/do-login.html", false, -1).execute(new JSONObject().put("type", "login"));
        TestSupport.drain();
        assertEquals(2, heard.size());
        assertEquals("begin", heard.get(0));
        assertNull(heard.get(1));
    }
}
