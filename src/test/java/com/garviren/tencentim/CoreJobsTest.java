/*
 * Drives RYIM's start and stop, SDK listener, sign-in and profile methods through the base class's
 * call, init and login helpers, and checks each answer's status, code or payload field. The tests
 * pass the id that login returns back in as userId, so signing in as another name switches whom
 * later calls act for. Error cases are checked by the code field alone.
 */
package com.garviren.tencentim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.io.File;

/** Jobs 1-3 and 16: start/stop, SDK events, sign-in and profiles. */
public class CoreJobsTest extends ModuleTestBase {

    @Test
    public void initAsksForPermissionsAndMakesTheDownloadDirThenDestroyStops() {
        assertEquals(true, init().getBoolean("status"));
        // assertArrayEquals compares position by position, so the module must request these five
        // permissions in exactly this order.
        assertArrayEquals(new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(new File(docPath, "tencentIM/download").isDirectory());

        // After destroy, login answers 6013 instead of signing in, so init must run again before
        // any sign-in.
        assertEquals(true, call("destroy", "{}").getBoolean("status"));
        assertEquals(6013, (int) call("login", "{userId:'a',userSig:'s'}").getInteger("code"));
    }

    @Test
    public void initRefusesMissingParametersAndAFailedStart() {
        assertEquals(110, (int) call("init", "{sdkAppId:1}").getInteger("code"));
        assertEquals(110, (int) call("init", "{docPath:'" + docPath + "'}").getInteger("code"));
        // With both parameters present but sdkAppId 0, the call gets past the check for missing
        // fields and fails in the start itself, giving 911 rather than 110.
        assertEquals(911, (int) call("init", "{docPath:'" + docPath + "',sdkAppId:0}").getInteger("code"));
    }

    @Test
    public void sdkListenerKeepsDeliveringUntilRemoved() {
        // Sign-in comes before setSDKListener and init, yet the listener still gets exactly one
        // onConnectSuccess once init runs.
        String alice = login("alice");
        call("setSDKListener", "{}");
        init();
        assertEquals(1, events("setSDKListener", "keepAlive", "onConnectSuccess").size());
        call("login", "{userId:'" + alice + "',userSig:'sig'}");
        call("setSelfInfo", "{nickName:'Alice'}");
        call("setSelfInfo", "{faceUrl:'http://face/a'}");
        // Element 1 is the second update, yet it still carries the nickName from the first, so
        // each setSelfInfo merges into the stored profile.
        JSONObject info = events("setSDKListener", "keepAlive", "onSelfInfoUpdated").get(1).getJSONObject("userFullInfo");
        assertEquals("Alice", info.getString("nickName"));
        assertEquals("http://face/a", info.getString("faceUrl"));

        call("removeSDKListener", "{}");
        call("setSelfInfo", "{nickName:'Al'}");
        assertEquals(2, events("setSDKListener", "keepAlive", "onSelfInfoUpdated").size());
        // No dropped lines means the module stops calling the callback after removal, rather than
        // calling one that was released.
        assertTrue(events("setSDKListener", "dropped", "onSelfInfoUpdated").isEmpty());
    }

    @Test
    public void loginLogoutAndStatus() {
        init();
        call("destroy", "{}");
        init();
        // A missing userSig gives 110, while an empty one at 186 gives 6017; loginStatus is 2
        // while signed out and 0 after login.
        assertEquals(110, (int) call("login", "{userId:'x'}").getInteger("code"));
        assertEquals(911, (int) call("getLoginUser", "{}").getInteger("code"));
        assertEquals(2, (int) call("getLoginStatus", "{}").getInteger("loginStatus"));
        assertEquals(6017, (int) call("login", "{userId:'x',userSig:''}").getInteger("code"));

        String alice = login("alice");
        assertEquals(alice, call("getLoginUser", "{}").getString("userId"));
        assertEquals(0, (int) call("getLoginStatus", "{}").getInteger("loginStatus"));
        assertEquals(true, call("logout", "{}").getBoolean("status"));
        assertEquals(6014, (int) call("logout", "{}").getInteger("code"));
    }

    @Test
    public void aProfileSetByOneUserIsWhatAnotherReads() {
        String alice = login("alice");
        call("setSelfInfo", "{nickName:'Alice',gender:2,allowType:1,selfSignature:'hi'}");
        login("bob");
        JSONObject info = call("getUsersInfo", "{userIdList:['" + alice + "']}").getJSONArray("infoList").getJSONObject(0);
        assertEquals("Alice", info.getString("nickName"));
        assertEquals(2, (int) info.getInteger("gender"));
        assertEquals(1, (int) info.getInteger("allowType"));
        assertEquals("hi", info.getString("selfSignature"));
        // An unknown id in userIdList fails the whole call with 6011.
        assertEquals(6011, (int) call("getUsersInfo", "{userIdList:['nobody']}").getInteger("code"));
    }
}
