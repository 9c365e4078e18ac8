/*
 * Exercises RYIM's blacklist, friend, friend-application and friend-group methods by signing in as
 * several users in turn and checking how one user's setting changes what another's calls answer.
 * Two helpers reduce a call to the one number under test: addFriend's resultCode and checkFriend's
 * relationType. Listener checks count keepAlive events captured for setFriendListener. In the
 * application tests, index points into the list returned by the latest getFriendApplicationList.
 */
package com.garviren.tencentim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** Jobs 17-20: blacklist, friends, friend applications and friend groups. */
public class FriendJobsTest extends ModuleTestBase {

    /**
     * Returns only result.resultCode; in friendsFollowEachAllowType, 0 comes from a target with
     * the default allowType, 30539 from allowType 1, 30516 from allowType 2, and 30001 from self
     * or an unknown id.
     */
    private int addFriend(String user, int addType) {
        return call("addFriend", "{userId:'" + user + "',addType:" + addType + ",addWording:'hi',friendRemark:'r'}").getJSONObject("result").getInteger("resultCode");
    }

    /**
     * checkType is fixed at 0; the relationType values seen in these tests are 0, 2 and 3,
     * depending on how the friendship was made or removed.
     */
    private int relation(String user) {
        return call("checkFriend", "{userId:'" + user + "',checkType:0}").getJSONObject("result").getInteger("relationType");
    }

    @Test
    public void blacklistAddDeleteAndList() {
        String bob = login("bob");
        login("alice");
        call("setFriendListener", "{}");
        // resultList keeps the order of userIdList, so entry 0 is bob with 0 and entry 1 is the
        // unknown id with a non-zero code, while the call as a whole still succeeds.
        JSONArray added = call("addToBlackList", "{userIdList:['" + bob + "','nobody']}").getJSONArray("resultList");
        assertEquals(0, (int) added.getJSONObject(0).getInteger("resultCode"));
        assertTrue(added.getJSONObject(1).getIntValue("resultCode") != 0);
        assertEquals(bob, call("getBlackList", "{}").getJSONArray("infoList").getJSONObject(0).getString("userId"));
        login("bob");
        // id("alice") rebuilds alice's id because the login at 233 did not keep it; with bob on
        // alice's blacklist, his friend request gets 30525 and his message gets 10016.
        assertEquals(30525, addFriend(id("alice"), 1));
        assertEquals(10016, (int) call("sendC2CTextMessage", "{userId:'" + id("alice") + "',text:'x'}").getInteger("code"));
        login("alice");
        call("deleteFromBlackList", "{userIdList:['" + bob + "']}");
        assertTrue(call("getBlackList", "{}").getJSONArray("infoList").isEmpty());
        // The listener was set while alice was signed in, and it still counts one
        // onBlackListDeleted after the switches to bob and back.
        assertEquals(1, events("setFriendListener", "keepAlive", "onBlackListDeleted").size());
    }

    @Test
    public void friendsFollowEachAllowType() {
        String any = login("any");
        String confirm = login("confirm");
        call("setSelfInfo", "{allowType:1}");
        String deny = login("deny");
        call("setSelfInfo", "{allowType:2}");
        String alice = login("alice");
        call("setFriendListener", "{}");
        assertEquals(0, addFriend(any, 0));
        // confirm and deny set their allowType while signed in as themselves, so each request
        // takes its outcome from the target's own profile.
        assertEquals(30539, addFriend(confirm, 0));
        assertEquals(30516, addFriend(deny, 0));
        assertEquals(30001, addFriend(alice, 0));
        assertEquals(30001, addFriend("nobody", 0));
        // Only the default-allowType target lands in the friend list; the request to confirm shows
        // up as one onFriendApplicationListAdded instead.
        assertEquals(1, call("getFriendList", "{}").getJSONArray("infoList").size());
        assertEquals(0, relation(any));
        assertEquals(1, events("setFriendListener", "keepAlive", "onFriendListAdded").size());
        assertEquals(1, events("setFriendListener", "keepAlive", "onFriendApplicationListAdded").size());

        call("setFriendInfo", "{userId:'" + any + "',friendRemark:'pal'}");
        JSONObject info = call("getFriendsInfo", "{userIdList:['" + any + "']}").getJSONArray("resultList").getJSONObject(0);
        assertEquals("pal", info.getJSONObject("friendInfo").getString("friendRemark"));
        // Setting friend info for a user who is not a friend gives 31704, the same code
        // createFriendGroup reports per entry for a non-friend.
        assertEquals(31704, (int) call("setFriendInfo", "{userId:'" + deny + "',friendRemark:'x'}").getInteger("code"));

        call("deleteFromFriendList", "{userIdList:['" + any + "'],deleteType:1}");
        // deleteType 1 leaves any at relation 2; only deleteType 0 at 276 takes it to 3, the value
        // deny had all along.
        assertEquals(2, relation(any));
        assertEquals(3, relation(deny));
        call("removeFriendListener", "{}");
        call("deleteFromFriendList", "{userIdList:['" + any + "'],deleteType:0}");
        assertEquals(3, relation(any));
        // The second deletion comes after removeFriendListener, so onFriendListDeleted stays at
        // one.
        assertEquals(1, events("setFriendListener", "keepAlive", "onFriendListDeleted").size());
    }

    @Test
    public void applicationsAreAcceptedRefusedDeletedAndRead() {
        String bob = login("bob");
        call("setSelfInfo", "{allowType:1}");
        String carol = login("carol");
        addFriend(bob, 1);
        String dave = login("dave");
        addFriend(bob, 0);
        String alice = login("alice");
        addFriend(bob, 0);
        login("bob");
        call("setFriendListener", "{}");
        JSONObject list = call("getFriendApplicationList", "{}");
        // Three users applied to bob, who has allowType 1, and the list puts carol, the earliest
        // applicant, first.
        assertEquals(3, (int) list.getInteger("unreadCount"));
        assertEquals(carol, list.getJSONArray("applicationList").getJSONObject(0).getString("userId"));

        // Index 0 names carol from the list fetched at 293; accepting with type 0 gives relation 2
        // toward her, while type 1 at 302 gives relation 0 toward dave.
        assertEquals(0, (int) call("acceptFriendApplication", "{index:0,type:0}").getJSONObject("result").getInteger("resultCode"));
        assertEquals(2, relation(carol));
        assertEquals(2, (int) call("getFriendApplicationList", "{}").getInteger("unreadCount"));
        call("setFriendApplicationRead", "{}");
        assertEquals(1, events("setFriendListener", "keepAlive", "onFriendApplicationListRead").size());
        // There is no fetch in between, so index 0 refers to the list from 299, where dave's entry
        // is first.
        call("acceptFriendApplication", "{index:0,type:1}");
        assertEquals(0, relation(dave));
        call("getFriendApplicationList", "{}");
        // After the fetch at 304, index 0 names alice, whose request is refused, leaving relation
        // 3.
        call("refuseFriendApplication", "{index:0}");
        assertEquals(3, relation(alice));
        assertEquals(0, (int) call("getFriendApplicationList", "{}").getInteger("unreadCount"));
        // With the list empty, refuse, delete and accept on index 0 each answer 911.
        assertEquals(911, (int) call("refuseFriendApplication", "{index:0}").getInteger("code"));
        assertEquals(911, (int) call("deleteFriendApplication", "{index:0}").getInteger("code"));
        assertEquals(911, (int) call("acceptFriendApplication", "{index:0,type:0}").getInteger("code"));
        login("alice");
        // An applicant does not see her own outgoing request in her application list.
        assertTrue(call("getFriendApplicationList", "{}").getJSONArray("applicationList").isEmpty());

        login("carol");
        addFriend(bob, 0);
        call("getFriendApplicationList", "{}");
        // carol applies again after being accepted, and deleteFriendApplication removes that entry
        // without accepting or refusing it.
        assertEquals(true, call("deleteFriendApplication", "{index:0}").getBoolean("status"));
        assertTrue(call("getFriendApplicationList", "{}").getJSONArray("applicationList").isEmpty());
    }

    @Test
    public void friendGroups() {
        String bob = login("bob");
        String carol = login("carol");
        login("alice");
        addFriend(bob, 0);
        JSONArray created = call("createFriendGroup", "{groupName:'work',userIdList:['" + bob + "','" + carol + "']}").getJSONArray("resultList");
        assertEquals(0, (int) created.getJSONObject(0).getInteger("resultCode"));
        // Entries follow userIdList: bob is a friend and is added, while carol is not a friend and
        // gets 31704.
        assertEquals(31704, (int) created.getJSONObject(1).getInteger("resultCode"));
        call("createFriendGroup", "{groupName:'home',userIdList:[]}");
        // A second group named home fails as a whole with 10021.
        assertEquals(10021, (int) call("createFriendGroup", "{groupName:'home',userIdList:[]}").getInteger("code"));
        call("renameFriendGroup", "{oldName:'home',newName:'house'}");
        call("addFriendsToFriendGroup", "{groupName:'house',userIdList:['" + bob + "']}");
        JSONArray groups = call("getFriendGroupList", "{}").getJSONArray("groupList");
        // Groups come back in creation order, so index 1 is the renamed home group.
        assertEquals("house", groups.getJSONObject(1).getString("groupName"));
        assertEquals(1, (int) groups.getJSONObject(1).getInteger("userCount"));
        // bob belongs to both work and house, so his friendGroups has two entries.
        assertEquals(2, call("getFriendList", "{}").getJSONArray("infoList").getJSONObject(0).getJSONArray("friendGroups").size());
        call("deleteFriendsFromFriendGroup", "{groupName:'work',userIdList:['" + bob + "']}");
        // groupNameList narrows the answer to the named group; work still exists, but its
        // friendList is now empty.
        assertTrue(call("getFriendGroupList", "{groupNameList:['work']}").getJSONArray("groupList").getJSONObject(0).getJSONArray("friendList").isEmpty());
        call("deleteFriendGroup", "{groupNameList:['work']}");
        assertEquals(1, call("getFriendGroupList", "{}").getJSONArray("groupList").size());
        // Deleting a group that is already gone gives 6011.
        assertEquals(6011, (int) call("deleteFriendGroup", "{groupNameList:['work']}").getInteger("code"));
    }
}
