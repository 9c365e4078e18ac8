/*
 * Covers RYIM's group methods: creating, joining and dismissing groups, group info and attributes,
 * member lists, roles, muting, kicking, ownership transfer, join applications and group listener
 * events. Each test signs in several users, makes the group as one of them, and checks what the
 * others can and cannot do. Two helpers read the groupInfo of a single group and one page of its
 * member list starting from nextSeq 0.
 */
package com.garviren.tencentim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** Jobs 9-13: groups, group attributes, members, join applications and group events. */
public class GroupJobsTest extends ModuleTestBase {

    /**
     * groupResultList holds an entry per requested id, and this reads only the first entry's
     * groupInfo; a failing id shows as that entry's resultCode, as at 390, not as a code on the
     * answer.
     */
    private JSONObject info(String group) {
        return call("getGroupsInfo", "{groupIdList:['" + group + "']}").getJSONArray("groupResultList").getJSONObject(0).getJSONObject("groupInfo");
    }

    /**
     * filter is passed through unchanged; in these tests filter 0 lists every member, filter 1
     * lists the two invited members at 437, and filter 3 starts with the owner.
     */
    private JSONArray members(String group, int filter) {
        return call("getGroupMemberList", "{groupId:'" + group + "',filter:" + filter + ",nextSeq:0}").getJSONArray("memberList");
    }

    @Test
    public void createJoinQuitDismissAndInfo() {
        String bob = login("bob");
        String alice = login("alice");
        // createGroup makes up the groupId itself, while createGroupWithMemberList below takes the
        // id the caller picks.
        String club = call("createGroup", "{groupType:'Meeting',groupName:'Club'}").getString("groupId");
        String team = id("team");
        call("createGroupWithMemberList", "{groupInfo:{groupId:'" + team + "',groupType:'Work',groupName:'Team',introduction:'intro'},"
                + "memberList:[{userId:'" + bob + "',role:1}]}");
        assertEquals(2, call("getJoinedGroupList", "{}").getJSONArray("groupList").size());
        assertEquals(alice, info(team).getString("owner"));
        // memberCount 2 counts the creator, alice, plus bob from memberList.
        assertEquals(2, (int) info(team).getInteger("memberCount"));

        call("setGroupInfo", "{groupId:'" + team + "',groupName:'Team 2',notification:'n',isAllMuted:true}");
        call("setReceiveMessageOpt", "{groupId:'" + team + "',opt:1}");
        assertEquals("Team 2", info(team).getString("groupName"));
        assertEquals(1, (int) info(team).getInteger("recvOpt"));
        // isAllMuted set through setGroupInfo reads back under the name allMuted, and recvOpt
        // reflects setReceiveMessageOpt.
        assertEquals(true, info(team).getBoolean("allMuted"));

        login("bob");
        // bob joins the Meeting group with status true and no approval step, unlike the Public
        // group in approvalApplicationsAcceptedAndRefused.
        assertEquals(true, call("joinGroup", "{groupId:'" + club + "',msg:'hi'}").getBoolean("status"));
        assertEquals(true, call("quitGroup", "{groupId:'" + club + "'}").getBoolean("status"));
        login("alice");
        assertEquals(true, call("dismissGroup", "{groupId:'" + club + "'}").getBoolean("status"));
        // After dismissGroup the group is gone, and getGroupsInfo reports 6011 inside the entry.
        assertEquals(6011, (int) call("getGroupsInfo", "{groupIdList:['" + club + "']}").getJSONArray("groupResultList").getJSONObject(0).getInteger("resultCode"));
    }

    @Test
    public void addOptionAndMemberRoleReadBackAsSet() {
        String bob = login("bob");
        login("alice");
        String group = call("createGroup", "{groupType:'Public',groupName:'G'}").getString("groupId");
        for (int opt = 0; opt <= 2; opt++) {
            call("setGroupInfo", "{groupId:'" + group + "',groupAddOpt:" + opt + "}");
            // Each groupAddOpt from 0 to 2 reads back unchanged right after it is set.
            assertEquals(opt, (int) info(group).getInteger("groupAddOpt"));
        }
        call("inviteUserToGroup", "{groupId:'" + group + "',userIdList:['" + bob + "']}");
        call("setGroupMemberRole", "{groupId:'" + group + "',userId:'" + bob + "',role:1}");
        assertEquals(1, (int) call("getGroupMembersInfo", "{groupId:'" + group + "',memberList:['" + bob + "']}")
                .getJSONArray("memberList").getJSONObject(0).getInteger("role"));
        // The role in groupInfo belongs to the signed-in user: it is 2 for alice as creator here,
        // and 0 at 451 once she has handed ownership to bob.
        assertEquals(2, (int) info(group).getInteger("role"));
        call("setGroupMemberRole", "{groupId:'" + group + "',userId:'" + bob + "',role:0}");
        // Once his role is set back to 0, bob is first in the filter-1 list with role 0.
        assertEquals(0, (int) members(group, 1).getJSONObject(0).getInteger("role"));
    }

    @Test
    public void groupAttributes() {
        login("alice");
        String group = call("createGroup", "{groupType:'AVChatRoom',groupName:'G'}").getString("groupId");
        // initGroupAttributes takes a key-to-value object, while setGroupAttributes takes a list
        // of key and value entries.
        call("initGroupAttributes", "{groupId:'" + group + "',attributeList:{a:'1',b:'2'}}");
        call("setGroupAttributes", "{groupId:'" + group + "',attributeList:[{key:'b',value:'3'},{key:'c',value:'4'}]}");
        call("deleteGroupAttributes", "{groupId:'" + group + "',keyList:['a']}");
        // Starting from a=1 and b=2, setting b=3 and c=4 and then deleting a leaves b and c: two
        // entries.
        JSONArray all = call("getGroupAttributes", "{groupId:'" + group + "'}").getJSONArray("attributeList");
        assertEquals(2, all.size());
        // keyList narrows the answer to b, whose value is now 3.
        JSONArray one = call("getGroupAttributes", "{groupId:'" + group + "',keyList:['b']}").getJSONArray("attributeList");
        assertEquals("3", one.getJSONObject(0).getString("value"));
        call("initGroupAttributes", "{groupId:'" + group + "',attributeList:{z:'9'}}");
        // A second initGroupAttributes replaces the whole set, leaving only z.
        assertEquals(1, call("getGroupAttributes", "{groupId:'" + group + "'}").getJSONArray("attributeList").size());
    }

    @Test
    public void membersListMuteInviteKickRoleAndTransfer() {
        String bob = login("bob");
        String carol = login("carol");
        String alice = login("alice");
        String group = call("createGroup", "{groupType:'Work',groupName:'G'}").getString("groupId");
        // resultList uses result rather than resultCode: bob's invite gives 1 and the unknown id
        // gives 2.
        JSONArray invited = call("inviteUserToGroup", "{groupId:'" + group + "',userIdList:['" + bob + "','" + carol + "','nobody']}").getJSONArray("resultList");
        assertEquals(1, (int) invited.getJSONObject(0).getInteger("result"));
        assertEquals(2, (int) invited.getJSONObject(2).getInteger("result"));
        // Only one member counts as online, although three are in the group.
        assertEquals(1, (int) call("getGroupOnlineMemberCount", "{groupId:'" + group + "'}").getInteger("count"));
        assertEquals(3, members(group, 0).size());
        assertEquals(2, members(group, 1).size());
        assertEquals(alice, members(group, 3).getJSONObject(0).getString("userId"));

        assertEquals(true, call("setGroupMemberInfo", "{groupId:'" + group + "',info:{userId:'" + bob + "',nameCard:'Bobby'}}").getBoolean("status"));
        // An info object without userId gives 110.
        assertEquals(110, (int) call("setGroupMemberInfo", "{groupId:'" + group + "',info:{nameCard:'x'}}").getInteger("code"));
        call("muteGroupMember", "{groupId:'" + group + "',userId:'" + bob + "',seconds:60}");
        JSONObject member = call("getGroupMembersInfo", "{groupId:'" + group + "',memberList:['" + bob + "']}").getJSONArray("memberList").getJSONObject(0);
        assertEquals("Bobby", member.getString("nameCard"));
        // muteGroupMember with seconds 60 shows on the member as a positive muteUntil.
        assertTrue(member.getLongValue("muteUntil") > 0);

        // Kicking carol gives result 1 for her entry, the same value a successful invite gives.
        assertEquals(1, (int) call("kickGroupMember", "{groupId:'" + group + "',memberList:['" + carol + "'],reason:'r'}")
                .getJSONArray("resultList").getJSONObject(0).getInteger("result"));
        call("transferGroupOwner", "{groupId:'" + group + "',userId:'" + bob + "'}");
        assertEquals(bob, info(group).getString("owner"));
        assertEquals(0, (int) info(group).getInteger("role"));
    }

    @Test
    public void memberListPages() {
        login("alice");
        String group = call("createGroup", "{groupType:'Work',groupName:'G'}").getString("groupId");
        StringBuilder ids = new StringBuilder();
        // Users m0 to m23 each sign in once so their ids can be collected; they are then invited
        // in one call, which makes 25 members counting alice.
        for (int i = 0; i < 24; i++) ids.append(i == 0 ? "'" : ",'").append(login("m" + i)).append("'");
        login("alice");
        call("inviteUserToGroup", "{groupId:'" + group + "',userIdList:[" + ids + "]}");
        JSONObject first = call("getGroupMemberList", "{groupId:'" + group + "',filter:0,nextSeq:0}");
        // A page holds at most 20 members, so the 25 members split into a page of 20 and a page of
        // 5.
        assertEquals(20, first.getJSONArray("memberList").size());
        JSONObject second = call("getGroupMemberList", "{groupId:'" + group + "',filter:0,nextSeq:" + first.getLong("nextSeq") + "}");
        assertEquals(5, second.getJSONArray("memberList").size());
        // The first page's nextSeq is fed back to get the second page, and nextSeq 0 on that page
        // marks the end of the list.
        assertEquals(0, (long) second.getLong("nextSeq"));
    }

    @Test
    public void approvalApplicationsAcceptedAndRefused() {
        String bob = login("bob");
        String carol = login("carol");
        login("alice");
        String group = call("createGroup", "{groupType:'Public',groupName:'G'}").getString("groupId");
        login("bob");
        call("joinGroup", "{groupId:'" + group + "',msg:'me'}");
        login("carol");
        call("joinGroup", "{groupId:'" + group + "',msg:'me too'}");
        login("alice");
        JSONObject list = call("getGroupApplicationList", "{}");
        // Both join requests to the Public group reach the owner's application list unread, with
        // bob's earlier request first.
        assertEquals(2, (int) list.getInteger("unreadCount"));
        assertEquals(bob, list.getJSONArray("applicationList").getJSONObject(0).getString("fromUser"));
        call("setGroupApplicationRead", "{}");
        assertEquals(0, (int) call("getGroupApplicationList", "{}").getInteger("unreadCount"));
        assertEquals(true, call("acceptGroupApplication", "{index:0,reason:'ok'}").getBoolean("status"));
        assertEquals(true, call("refuseGroupApplication", "{index:1,reason:'no'}").getBoolean("status"));
        // Entry 1 was refused at 486, so accepting it now gives 6017.
        assertEquals(6017, (int) call("acceptGroupApplication", "{index:1,reason:'ok'}").getInteger("code"));
        // Only bob was admitted, so alice and bob make two members.
        assertEquals(2, members(group, 0).size());
        // The refused entry shows handleStatus 2.
        assertEquals(2, (int) call("getGroupApplicationList", "{}").getJSONArray("applicationList").getJSONObject(1).getInteger("handleStatus"));
        // carol is not a member, so getGroupMembersInfo answers an empty memberList rather than an
        // error.
        assertTrue(call("getGroupMembersInfo", "{groupId:'" + group + "',memberList:['" + carol + "']}").getJSONArray("memberList").isEmpty());
    }

    @Test
    public void rightsAreRefusedToAPlainMember() {
        String bob = login("bob");
        String carol = login("carol");
        login("alice");
        String group = call("createGroup", "{groupType:'Work',groupName:'G'}").getString("groupId");
        call("inviteUserToGroup", "{groupId:'" + group + "',userIdList:['" + bob + "','" + carol + "']}");
        login("bob");
        // bob was invited as a plain member, so kicking, muting, dismissing, transferring and
        // renaming each answer 10007.
        assertEquals(10007, (int) call("kickGroupMember", "{groupId:'" + group + "',memberList:['" + carol + "'],reason:'r'}").getInteger("code"));
        assertEquals(10007, (int) call("muteGroupMember", "{groupId:'" + group + "',userId:'" + carol + "',seconds:9}").getInteger("code"));
        assertEquals(10007, (int) call("dismissGroup", "{groupId:'" + group + "'}").getInteger("code"));
        assertEquals(10007, (int) call("transferGroupOwner", "{groupId:'" + group + "',userId:'" + bob + "'}").getInteger("code"));
        assertEquals(10007, (int) call("setGroupInfo", "{groupId:'" + group + "',groupName:'mine'}").getInteger("code"));
    }

    @Test
    public void groupListenerHearsChangesUntilRemoved() {
        String bob = login("bob");
        login("alice");
        call("setGroupListener", "{}");
        String group = call("createGroup", "{groupType:'Work',groupName:'G'}").getString("groupId");
        call("inviteUserToGroup", "{groupId:'" + group + "',userIdList:['" + bob + "']}");
        call("muteGroupMember", "{groupId:'" + group + "',userId:'" + bob + "',seconds:30}");
        // The listener is set before createGroup, so it hears the group being created by its own
        // user.
        assertEquals(1, events("setGroupListener", "keepAlive", "onGroupCreated").size());
        assertEquals(bob, events("setGroupListener", "keepAlive", "onMemberInvited").get(0).getJSONArray("memberList").getJSONObject(0).getString("userId"));
        JSONObject changed = events("setGroupListener", "keepAlive", "onMemberInfoChanged").get(0);
        assertEquals(group, changed.getString("groupId"));
        // muteTime in onMemberInfoChanged is the seconds value given to muteGroupMember.
        assertEquals(30, (int) changed.getJSONArray("infoList").getJSONObject(0).getInteger("muteTime"));
        // The newest group message, fetched with count 1, has an elem with memberCount 2 after
        // bob's invite.
        JSONObject tips = call("getGroupHistoryMessageList", "{groupId:'" + group + "',count:1}").getJSONArray("messageList").getJSONObject(0).getJSONObject("elem");
        assertEquals(2, (int) tips.getInteger("memberCount"));

        call("removeGroupListener", "{}");
        call("setGroupInfo", "{groupId:'" + group + "',groupName:'H'}");
        // After removeGroupListener, the rename produces no onGroupInfoChanged event.
        assertTrue(events("setGroupListener", "keepAlive", "onGroupInfoChanged").isEmpty());
    }
}
