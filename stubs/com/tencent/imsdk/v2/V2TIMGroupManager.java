// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Groups on the in-process server: info, members, attributes and join applications. */
public class V2TIMGroupManager {
    static final V2TIMGroupManager INSTANCE = new V2TIMGroupManager();
    /** How many members one getGroupMemberList page holds. */
    static final int MEMBER_PAGE = 20;
    private static final List<String> TYPES = Arrays.asList("Work", "Public", "Meeting", "AVChatRoom");
    private static final int[] DEFAULT_ADD_OPT = {0, 1, 2, 2};
    private final IMServer server = IMServer.get();

    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        IMServer.get(callback, () -> {
            String me = server.me();
            int type = TYPES.indexOf(info.groupType);
            if (type < 0) throw IMServer.error(IMServer.ERR_INVALID, "unknown group type: " + info.groupType);
            String id = info.groupID == null || info.groupID.isEmpty() ? "@TGS#" + IMServer.newId().substring(0, 10) : info.groupID;
            if (server.groups.containsKey(id)) throw IMServer.error(IMServer.ERR_EXISTS, "group " + id + " exists");
            if (memberList != null) {
                for (V2TIMCreateGroupMemberInfo m : memberList) {
                    server.account(m.userID);
                    if (m.userID.equals(me) || m.role == IMServer.ROLE_OWNER) {
                        throw IMServer.error(IMServer.ERR_INVALID, "the creator is the only owner");
                    }
                }
            }
            V2TIMGroupInfo stored = new V2TIMGroupInfo();
            stored.groupID = id;
            stored.groupType = info.groupType;
            stored.groupName = info.groupName;
            stored.notification = info.notification;
            stored.introduction = info.introduction;
            stored.faceUrl = info.faceUrl;
            stored.allMuted = info.isAllMuted();
            stored.groupAddOpt = info.groupAddOpt != null ? info.groupAddOpt : DEFAULT_ADD_OPT[type];
            stored.owner = me;
            stored.createTime = stored.lastInfoTime = IMServer.now();
            IMServer.Group g = new IMServer.Group(stored);
            server.groups.put(id, g);
            g.members.computeIfAbsent(me, k -> new IMServer.Member()).role = IMServer.ROLE_OWNER;
            if (memberList != null) {
                for (V2TIMCreateGroupMemberInfo m : memberList) {
                    g.members.computeIfAbsent(m.userID, k -> new IMServer.Member()).role = m.role == IMServer.ROLE_ADMIN ? IMServer.ROLE_ADMIN : IMServer.ROLE_MEMBER;
                }
            }
            server.groupEvent(g, l -> l.onGroupCreated(id));
            return id;
        });
    }

    /** Makes users members: tips type 1 (joined) or 2 (invited by op), and the matching event. */
    void admit(IMServer.Group g, String userId, String op, int tipsType) {
        g.members.put(userId, new IMServer.Member());
        List<String> ids = Collections.singletonList(userId);
        server.tips(g, tipsType, op, ids, null, null);
        List<V2TIMGroupMemberInfo> infos = server.memberInfos(g, ids);
        String gid = g.info.groupID;
        if (tipsType == 1) {
            server.groupEvent(g, l -> l.onMemberEnter(gid, infos));
        } else {
            server.groupEvent(g, l -> l.onMemberInvited(gid, server.memberInfo(g, op), infos));
        }
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        IMServer.get(callback, () -> {
            String me = server.me();
            List<V2TIMGroupInfo> list = new ArrayList<>();
            for (IMServer.Group g : server.groups.values()) {
                if (g.members.containsKey(me)) list.add(server.groupInfo(g, me));
            }
            return list;
        });
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        IMServer.get(callback, () -> {
            String me = server.me();
            List<V2TIMGroupInfoResult> list = new ArrayList<>();
            for (String id : groupIDList) {
                IMServer.Group g = server.groups.get(id);
                if (g != null) {
                    list.add(new V2TIMGroupInfoResult(0, "", server.groupInfo(g, me)));
                } else {
                    V2TIMGroupInfo empty = new V2TIMGroupInfo();
                    empty.groupID = id;
                    list.add(new V2TIMGroupInfoResult(IMServer.ERR_NOT_FOUND, "unknown group: " + id, empty));
                }
            }
            return list;
        });
    }

    /** Owner or admin: changes the fields info sets; name, introduction, notification and face are told. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            IMServer.Group g = server.group(info.groupID);
            server.requireRole(g, me, true);
            V2TIMGroupInfo s = g.info;
            List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
            if (info.groupName != null) changes.add(new V2TIMGroupChangeInfo(1, null, s.groupName = info.groupName));
            if (info.introduction != null) changes.add(new V2TIMGroupChangeInfo(2, null, s.introduction = info.introduction));
            if (info.notification != null) changes.add(new V2TIMGroupChangeInfo(3, null, s.notification = info.notification));
            if (info.faceUrl != null) changes.add(new V2TIMGroupChangeInfo(4, null, s.faceUrl = info.faceUrl));
            if (info.allMuted != null) s.allMuted = info.allMuted;
            if (info.groupAddOpt != null) s.groupAddOpt = info.groupAddOpt;
            s.lastInfoTime = IMServer.now();
            server.tips(g, 7, me, Collections.emptyList(), changes, null);
            server.groupEvent(g, l -> l.onGroupInfoChanged(s.groupID, changes));
        });
    }

    public void setReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            if (opt < 0 || opt > 2) throw IMServer.error(IMServer.ERR_INVALID, "unknown receive option: " + opt);
            IMServer.Group g = server.group(groupID);
            server.member(g, server.me()).recvOpt = opt;
        });
    }

    // Attributes.

    private void changeAttributes(String groupID, V2TIMCallback callback, java.util.function.Consumer<Map<String, String>> change) {
        IMServer.run(callback, () -> {
            IMServer.Group g = server.group(groupID);
            server.member(g, server.me());
            change.accept(g.attributes);
            Map<String, String> copy = new HashMap<>(g.attributes);
            server.groupEvent(g, l -> l.onGroupAttributeChanged(groupID, copy));
        });
    }

    public void initGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        changeAttributes(groupID, callback, map -> {
            map.clear();
            map.putAll(attributes);
        });
    }

    public void setGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        changeAttributes(groupID, callback, map -> map.putAll(attributes));
    }

    public void deleteGroupAttributes(String groupID, List<String> keys, V2TIMCallback callback) {
        changeAttributes(groupID, callback, map -> map.keySet().removeAll(keys));
    }

    /** The given keys, or all attributes when no key is given. */
    public void getGroupAttributes(String groupID, List<String> keys, V2TIMValueCallback<Map<String, String>> callback) {
        IMServer.get(callback, () -> {
            IMServer.Group g = server.group(groupID);
            server.member(g, server.me());
            Map<String, String> map = new HashMap<>(g.attributes);
            if (keys != null && !keys.isEmpty()) map.keySet().retainAll(keys);
            return map;
        });
    }

    // Members.

    /** Members who are logged in: in this one-client world, the current user when a member. */
    public void getGroupOnlineMemberCount(String groupID, V2TIMValueCallback<Integer> callback) {
        IMServer.get(callback, () -> {
            IMServer.Group g = server.group(groupID);
            return g.members.containsKey(server.me()) ? 1 : 0;
        });
    }

    /** One page of members that pass the filter (all 0, owner 1, admin 2, common 4); nextSeq 0 at the end. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        IMServer.get(callback, () -> {
            server.me();
            IMServer.Group g = server.group(groupID);
            int role = filter == 1 ? IMServer.ROLE_OWNER : filter == 2 ? IMServer.ROLE_ADMIN : filter == 4 ? IMServer.ROLE_MEMBER : 0;
            if (role == 0 && filter != 0) throw IMServer.error(IMServer.ERR_INVALID, "unknown member filter: " + filter);
            List<V2TIMGroupMemberFullInfo> all = new ArrayList<>();
            for (Map.Entry<String, IMServer.Member> e : g.members.entrySet()) {
                if (role == 0 || e.getValue().role == role) all.add(server.memberInfo(g, e.getKey()));
            }
            // nextSeq is only a plain offset into the member list built on this call, not an
            // opaque cursor from the server as in the SDK. For example, with 45 members, seq 0
            // gives members 0 to 19 and nextSeq 20, and seq 40 gives members 40 to 44 and nextSeq
            // 0. The list follows the member map's iteration order, so members who join or leave
            // between calls can shift the pages.
            int from = (int) Math.min(Math.max(nextSeq, 0), all.size());
            int to = Math.min(from + MEMBER_PAGE, all.size());
            return new V2TIMGroupMemberInfoResult(to < all.size() ? to : 0, new ArrayList<>(all.subList(from, to)));
        });
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        IMServer.get(callback, () -> {
            server.me();
            IMServer.Group g = server.group(groupID);
            List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
            for (String id : memberList) if (g.members.containsKey(id)) list.add(server.memberInfo(g, id));
            return list;
        });
    }

    /** A member may change its own name card; the owner and admins anyone's. */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            IMServer.Group g = server.group(groupID);
            IMServer.Member target = server.member(g, info.userID);
            if (!me.equals(info.userID)) server.requireRole(g, me, true);
            if (info.nameCard != null) target.nameCard = info.nameCard;
            memberChanged(g, me, info.userID, Math.max(0, target.muteUntil - IMServer.now()));
        });
    }

    private void memberChanged(IMServer.Group g, String op, String userId, long muteTime) {
        List<V2TIMGroupMemberChangeInfo> changes = Collections.singletonList(new V2TIMGroupMemberChangeInfo(userId, muteTime));
        server.tips(g, 8, op, Collections.singletonList(userId), null, changes);
        server.groupEvent(g, l -> l.onMemberInfoChanged(g.info.groupID, changes));
    }

    /** Owner or admin, on a member of lower role; 0 seconds lifts the mute. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            IMServer.Group g = server.group(groupID);
            server.requireRole(g, me, true);
            IMServer.Member target = server.member(g, userID);
            if (target.role >= g.members.get(me).role) throw IMServer.error(IMServer.ERR_NO_RIGHT, me + " cannot mute " + userID);
            target.muteUntil = seconds > 0 ? IMServer.now() + seconds : 0;
            memberChanged(g, me, userID, Math.max(seconds, 0));
        });
    }

    /** Any member may invite: unknown users are invalid, members already in fail. */
    public void inviteUserToGroup(String groupID, List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        IMServer.get(callback, () -> {
            String me = server.me();
            IMServer.Group g = server.group(groupID);
            server.member(g, me);
            List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
            for (String id : userList) {
                int result = !server.accounts.containsKey(id) ? V2TIMGroupMemberOperationResult.OPERATION_RESULT_INVALID
                        : g.members.containsKey(id) ? V2TIMGroupMemberOperationResult.OPERATION_RESULT_FAIL
                        : V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC;
                if (result == V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC) admit(g, id, me, 2);
                results.add(new V2TIMGroupMemberOperationResult(id, result));
            }
            return results;
        });
    }

    /** Owner or admin, on members of lower role. */
    public void kickGroupMember(String groupID, List<String> memberList, String reason, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        IMServer.get(callback, () -> {
            String me = server.me();
            IMServer.Group g = server.group(groupID);
            server.requireRole(g, me, true);
            int myRole = g.members.get(me).role;
            List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
            List<String> kicked = new ArrayList<>();
            List<V2TIMGroupMemberInfo> infos = new ArrayList<>();
            for (String id : memberList) {
                IMServer.Member m = g.members.get(id);
                int result = m == null ? V2TIMGroupMemberOperationResult.OPERATION_RESULT_INVALID
                        : m.role >= myRole ? V2TIMGroupMemberOperationResult.OPERATION_RESULT_FAIL
                        : V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC;
                if (result == V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC) {
                    infos.add(server.memberInfo(g, id));
                    g.members.remove(id);
                    kicked.add(id);
                }
                results.add(new V2TIMGroupMemberOperationResult(id, result));
            }
            if (!kicked.isEmpty()) {
                server.tips(g, 4, me, kicked, null, null);
                server.groupEvent(g, l -> l.onMemberKicked(groupID, server.memberInfo(g, me), infos));
            }
            return results;
        });
    }

    /** Owner only: makes a member an admin (300) or an admin a member (200). */
    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            IMServer.Group g = server.group(groupID);
            server.requireRole(g, me, false);
            IMServer.Member target = server.member(g, userID);
            if (role != IMServer.ROLE_ADMIN && role != IMServer.ROLE_MEMBER || target.role == IMServer.ROLE_OWNER) {
                throw IMServer.error(IMServer.ERR_INVALID, "cannot give " + userID + " role " + role);
            }
            if (target.role == role) return;
            target.role = role;
            boolean grant = role == IMServer.ROLE_ADMIN;
            List<String> ids = Collections.singletonList(userID);
            server.tips(g, grant ? 5 : 6, me, ids, null, null);
            List<V2TIMGroupMemberInfo> infos = server.memberInfos(g, ids);
            V2TIMGroupMemberInfo op = server.memberInfo(g, me);
            server.groupEvent(g, l -> {
                if (grant) l.onGrantAdministrator(groupID, op, infos);
                else l.onRevokeAdministrator(groupID, op, infos);
            });
        });
    }

    /** Owner only; the old owner becomes a member. */
    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            IMServer.Group g = server.group(groupID);
            server.requireRole(g, me, false);
            IMServer.Member target = server.member(g, userID);
            if (userID.equals(me)) throw IMServer.error(IMServer.ERR_INVALID, me + " owns the group already");
            target.role = IMServer.ROLE_OWNER;
            g.members.get(me).role = IMServer.ROLE_MEMBER;
            g.info.owner = userID;
            g.info.lastInfoTime = IMServer.now();
            List<V2TIMGroupChangeInfo> changes = Collections.singletonList(new V2TIMGroupChangeInfo(5, null, userID));
            server.tips(g, 7, me, Collections.emptyList(), changes, null);
            server.groupEvent(g, l -> l.onGroupInfoChanged(groupID, changes));
        });
    }

    // Join applications.

    /** Applications to the groups the current user owns or administers. */
    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            List<V2TIMGroupApplication> list = new ArrayList<>();
            int unread = 0;
            for (IMServer.Group g : server.groups.values()) {
                IMServer.Member m = g.members.get(me.id);
                if (m == null || m.role == IMServer.ROLE_MEMBER) continue;
                for (V2TIMGroupApplication a : g.applications) {
                    V2TIMGroupApplication v = new V2TIMGroupApplication();
                    v.source = a;
                    v.groupID = a.groupID;
                    v.fromUser = a.fromUser;
                    v.fromUserNickName = a.fromUserNickName;
                    v.fromUserFaceUrl = a.fromUserFaceUrl;
                    v.toUser = a.toUser;
                    v.addTime = a.addTime;
                    v.requestMsg = a.requestMsg;
                    v.handledMsg = a.handledMsg;
                    v.type = a.type;
                    v.handleResult = a.handleResult;
                    v.handleStatus = a.handledBy == null ? 0 : a.handledBy.equals(me.id) ? 2 : 1;
                    if (a.handledBy == null && !me.readGroupApplications.contains(a)) unread++;
                    list.add(v);
                }
            }
            return new V2TIMGroupApplicationResult(unread, list);
        });
    }

    private void handle(V2TIMGroupApplication application, String reason, boolean agree, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            V2TIMGroupApplication a = application.source != null ? application.source : application;
            IMServer.Group g = server.group(a.groupID);
            server.requireRole(g, me, true);
            if (a.handledBy != null || !g.applications.contains(a)) throw IMServer.error(IMServer.ERR_INVALID, "the application is handled already");
            a.handledBy = me;
            a.handledMsg = reason;
            a.handleResult = agree ? 1 : 0;
            if (agree && !g.members.containsKey(a.fromUser)) admit(g, a.fromUser, a.fromUser, 1);
            if (server.groupListener != null && a.fromUser.equals(server.current)) {
                server.groupListener.onApplicationProcessed(a.groupID, server.memberInfo(g, me), agree, reason);
            }
        });
    }

    public void acceptGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        handle(application, reason, true, callback);
    }

    public void refuseGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        handle(application, reason, false, callback);
    }

    public void setGroupApplicationRead(V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            IMServer.Account me = server.self();
            for (IMServer.Group g : server.groups.values()) {
                IMServer.Member m = g.members.get(me.id);
                if (m != null && m.role != IMServer.ROLE_MEMBER) me.readGroupApplications.addAll(g.applications);
            }
        });
    }
}
