/*
 * Drives RYIM's signalling, offline-push and conversation methods against the shared in-memory
 * server, switching the current user with login and asserting on each call's last JSON answer.
 * Listener events are read back from the recorded keepAlive lines by method and eventType, so
 * their counts grow over a whole test. Failures show as the answer's code, matching IMServer
 * constants such as ERR_INVALID (6017), ERR_NOT_FOUND (6011), ERR_NO_RIGHT (10007) and
 * ERR_NOT_LOGGED_IN (6014).
 */
package com.garviren.tencentim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

/** Jobs 8, 14 and 15: call signalling, offline push and conversations. */
public class SignalingConversationPushTest extends ModuleTestBase {

    /**
     * Every signalling event recorded so far in this test, oldest first.
     */
    private List<JSONObject> signals(String eventType) {
        return events("setSignalingListener", "keepAlive", eventType);
    }

    @Test
    public void invitationsAreCancelledAcceptedRejectedAndReadBack() {
        // Bob logs in only so his account exists; alice logs in last and stays current, so she
        // invites herself and receives every signal.
        String bob = login("bob");
        String alice = login("alice");
        String group = call("createGroup", "{groupType:'Meeting',groupName:'G'}").getString("groupId");
        // If the removal left the first registration active, each signal would be recorded twice
        // and the count of one below would fail.
        call("setSignalingListener", "{}");
        call("removeSignalingListener", "{}");
        call("setSignalingListener", "{}");

        String first = call("invite", "{invitee:'" + alice + "',data:'call'}").getString("inviteId");
        assertEquals(1, signals("onReceiveNewInvitation").size());
        assertEquals(alice, signals("onReceiveNewInvitation").get(0).getString("inviter"));
        call("cancel", "{inviteId:'" + first + "',data:'bye'}");
        assertEquals(alice, signals("onInvitationCancelled").get(0).getString("inviter"));
        // Accepting a cancelled invitation fails with ERR_INVALID, as a timed-out one does in the
        // next test.
        assertEquals(6017, (int) call("accept", "{inviteId:'" + first + "',data:'x'}").getInteger("code"));

        String second = call("invite", "{invitee:'" + alice + "',data:'call 2'}").getString("inviteId");
        assertEquals(true, call("accept", "{inviteId:'" + second + "',data:'yes'}").getBoolean("status"));
        assertEquals("yes", signals("onInviteeAccepted").get(0).getString("data"));
        String inGroup = call("inviteInGroup", "{groupId:'" + group + "',inviteeList:['" + alice + "'],data:'g'}").getString("inviteId");
        assertEquals(true, call("reject", "{inviteId:'" + inGroup + "',data:'busy'}").getBoolean("status"));
        assertEquals(alice, signals("onInviteeRejected").get(0).getString("invitee"));

        // The newest message in alice's conversation with herself is expected to carry the second
        // invitation, with actionType 0.
        String msgId = call("getC2CHistoryMessageList", "{userId:'" + alice + "',count:1}").getJSONArray("messageList").getJSONObject(0).getString("msgId");
        JSONObject info = call("getSignalingInfo", "{msgId:'" + msgId + "'}").getJSONObject("signalingInfo");
        assertEquals(second, info.getString("inviteId"));
        assertEquals(0, (int) info.getInteger("actionType"));

        // Alice is not the invitee, so her accept fails with ERR_NO_RIGHT; the invitation still
        // exists for bob to reject after he logs in, despite onlineUserOnly.
        String toBob = call("invite", "{invitee:'" + bob + "',data:'call',onlineUserOnly:true}").getString("inviteId");
        assertEquals(10007, (int) call("accept", "{inviteId:'" + toBob + "',data:'x'}").getInteger("code"));
        login("bob");
        assertEquals(true, call("reject", "{inviteId:'" + toBob + "',data:'no'}").getBoolean("status"));
        // Unlike the invites above, this one has no data field and is answered with code 110.
        assertEquals(110, (int) call("invite", "{invitee:'" + alice + "'}").getInteger("code"));
    }

    @Test
    public void addedInvitationsCanBeAnsweredAndUnansweredOnesTimeOut() throws Exception {
        String alice = login("alice");
        call("setSignalingListener", "{}");
        // id keeps this external invite id unique per test, since the in-memory server outlives a
        // test.
        call("addInvitedSignaling", "{inviteId:'" + id("ext") + "',groupId:'',inviter:'x',inviteeList:['" + alice + "'],data:'d',timeout:0,actionType:0}");
        assertEquals(true, call("accept", "{inviteId:'" + id("ext") + "',data:'ok'}").getBoolean("status"));
        assertEquals(6011, (int) call("reject", "{inviteId:'unknown',data:'ok'}").getInteger("code"));

        String invite = call("invite", "{invitee:'" + alice + "',data:'ring',timeout:1}").getString("inviteId");
        // Polls at most 50 times 100 ms, five seconds in all, for the one-second timeout, stopping
        // once the event is recorded.
        for (int i = 0; i < 50 && signals("onInvitationTimeout").isEmpty(); i++) Thread.sleep(100);
        JSONObject timeout = signals("onInvitationTimeout").get(0);
        assertEquals(invite, timeout.getString("inviteId"));
        assertEquals(alice, timeout.getJSONArray("inviteeList").getString(0));
        assertEquals(6017, (int) call("accept", "{inviteId:'" + invite + "',data:'late'}").getInteger("code"));
    }

    @Test
    public void offlinePushConfigSettingsAndAppState() {
        login("alice");
        assertEquals(true, call("setOfflinePushConfig", "{businessId:1,deviceToken:'t'}").getBoolean("status"));
        assertEquals(true, call("setOfflinePushSettings", "{businessId:2,deviceToken:'u'}").getBoolean("status"));
        assertEquals(110, (int) call("setOfflinePushSettings", "{}").getInteger("code"));
        assertEquals(true, call("doBackground", "{unreadCount:3}").getBoolean("status"));
        assertEquals(true, call("doForground", "{}").getBoolean("status"));
        // Logout leaves the SDK initialized, so IMServer.me fails on the login check:
        // ERR_NOT_LOGGED_IN, not ERR_NOT_INITIALIZED.
        call("logout", "{}");
        assertEquals(6014, (int) call("doBackground", "{unreadCount:1}").getInteger("code"));
    }

    @Test
    public void conversationsPageDraftAndDelete() {
        // Only alice, logged in last, sends, so only her conversations raise listener events.
        String bob = login("bob");
        String carol = login("carol");
        String alice = login("alice");
        call("setConversationListener", "{}");
        call("sendC2CTextMessage", "{userId:'" + bob + "',text:'1'}");
        call("sendC2CTextMessage", "{userId:'" + carol + "',text:'2'}");
        call("sendC2CTextMessage", "{userId:'" + bob + "',text:'3'}");
        // Traced through IMServer.store: texts 1 and 2 create c2c_bob and c2c_carol (two
        // onNewConversation); text 3 finds c2c_bob already present (one onConversationChanged).
        assertEquals(2, events("setConversationListener", "keepAlive", "onNewConversation").size());
        assertEquals(1, events("setConversationListener", "keepAlive", "onConversationChanged").size());

        // One of two conversations leaves the page unfinished; its nextSeq fetches the rest, whose
        // last page reports nextSeq 0.
        JSONObject page = call("getConversationList", "{nextSeq:0,count:1}");
        assertEquals("c2c_" + bob, page.getJSONArray("conversationList").getJSONObject(0).getString("conversationId"));
        assertEquals(false, page.getBoolean("isFinished"));
        JSONObject rest = call("getConversationList", "{nextSeq:" + page.getLong("nextSeq") + ",count:5}");
        assertEquals(true, rest.getBoolean("isFinished"));
        assertEquals(0, (long) rest.getLong("nextSeq"));
        assertEquals("c2c_" + carol, rest.getJSONArray("conversationList").getJSONObject(0).getString("conversationId"));

        // Deleting carol's only message keeps her conversation listed second, with its draft but
        // no lastMessage, as IMServer.conversation does for any conversation entry.
        call("setConversationDraft", "{conversationId:'c2c_" + carol + "',draftText:'later'}");
        String two = call("getC2CHistoryMessageList", "{userId:'" + carol + "',count:5}").getJSONArray("messageList").getJSONObject(0).getString("msgId");
        call("deleteMessages", "{msgIdList:['" + two + "']}");
        JSONObject emptied = call("getConversationList", "{nextSeq:0,count:5}").getJSONArray("conversationList").getJSONObject(1);
        assertEquals("later", emptied.getString("draftText"));
        assertNull(emptied.get("lastMessage"));
        call("deleteConversation", "{conversationId:'c2c_" + bob + "'}");
        JSONArray left = call("getConversationList", "{nextSeq:0,count:5}").getJSONArray("conversationList");
        assertEquals(1, left.size());
        assertTrue(call("getC2CHistoryMessageList", "{userId:'" + bob + "',count:5}").getJSONArray("messageList").isEmpty());
        assertEquals(6011, (int) call("deleteConversation", "{conversationId:'c2c_" + bob + "'}").getInteger("code"));

        // Alice's deletion was only on her side: bob still has both texts 1 and 3 from her unread.
        login("bob");
        JSONObject fromAlice = call("getConversationList", "{nextSeq:0,count:5}").getJSONArray("conversationList").getJSONObject(0);
        assertEquals(2, (int) fromAlice.getInteger("unreadCount"));
        assertEquals(alice, fromAlice.getString("userId"));
        login("alice");
        // Text 4 goes to carol, whose conversation alice still has, so a remaining listener would
        // add an onConversationChanged event and break the equal count.
        int changes = events("setConversationListener", "keepAlive", "onConversationChanged").size();
        call("removeConversationListener", "{}");
        call("sendC2CTextMessage", "{userId:'" + carol + "',text:'4'}");
        assertEquals(changes, events("setConversationListener", "keepAlive", "onConversationChanged").size());
    }
}
