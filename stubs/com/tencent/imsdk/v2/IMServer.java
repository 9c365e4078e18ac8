// Stand-in for the Tencent IM SDK V2 and its cloud (its native libraries and servers cannot be had
// here): the one in-process "server" that holds every user's data, and the state of the one client.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Holds every account, group and message in one process-wide instance and raises listener
 * callbacks and message deliveries only for the single current user, unlike the real service,
 * where each logged-in client receives its own events.
 */
final class IMServer {
    static final int ERR_IO = 6004;
    static final int ERR_NOT_FOUND = 6011;
    static final int ERR_NOT_INITIALIZED = 6013;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID = 6017;
    static final int ERR_NO_RIGHT = 10007;
    static final int ERR_REFUSED = 10016;
    static final int ERR_EXISTS = 10021;

    static final int MSG_SENDING = 1;
    static final int MSG_SENT = 2;
    static final int MSG_REVOKED = 6;

    static final int ROLE_MEMBER = 200;
    static final int ROLE_ADMIN = 300;
    static final int ROLE_OWNER = 400;

    /** The marker a text-at message lists to @ everyone in the group. */
    static final String AT_ALL = "__kImSDK_MesssageAtALL__";

    /** A failed call: ends the call through onError(code, message). */
    static final class IMError extends RuntimeException {
        final int code;

        IMError(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    interface Body<T> {
        T run();
    }

    static void run(V2TIMCallback callback, Runnable body) {
        try {
            body.run();
        } catch (IMError e) {
            callback.onError(e.code, e.getMessage());
            return;
        }
        callback.onSuccess();
    }

    static <T> void get(V2TIMValueCallback<T> callback, Body<T> body) {
        T value;
        try {
            value = body.run();
        } catch (IMError e) {
            callback.onError(e.code, e.getMessage());
            return;
        }
        callback.onSuccess(value);
    }

    static IMError error(int code, String desc) {
        return new IMError(code, desc);
    }

    static final class Account {
        final String id;
        final V2TIMUserFullInfo profile = new V2TIMUserFullInfo();
        /** Friend id to remark. */
        final Map<String, String> friends = new LinkedHashMap<>();
        final Map<String, List<String>> friendGroups = new LinkedHashMap<>();
        final List<V2TIMFriendApplication> friendApplications = new ArrayList<>();
        final Set<String> blackList = new LinkedHashSet<>();
        /** Messages deleted from this user's local store. */
        final Set<String> deleted = new HashSet<>();
        /** Conversation id to its draft: [text, timestamp]. */
        final Map<String, Object[]> conversations = new LinkedHashMap<>();
        final Set<V2TIMGroupApplication> readGroupApplications = new HashSet<>();
        V2TIMOfflinePushConfig pushConfig;
        boolean background;
        int badge;

        Account(String id) {
            this.id = id;
            profile.userID = id;
        }
    }

    static final class Member {
        int role = ROLE_MEMBER;
        String nameCard;
        long joinTime = now();
        long muteUntil;
        int recvOpt;
    }

    static final class Group {
        final V2TIMGroupInfo info;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, String> attributes = new LinkedHashMap<>();
        final List<V2TIMGroupApplication> applications = new ArrayList<>();

        Group(V2TIMGroupInfo info) {
            this.info = info;
        }
    }

    private static final IMServer INSTANCE = new IMServer();
    private static final AtomicLong SEQ = new AtomicLong();

    boolean initialized;
    String current;
    V2TIMSDKListener sdkListener;
    final List<V2TIMSimpleMsgListener> simpleListeners = new ArrayList<>();
    final List<V2TIMAdvancedMsgListener> advancedListeners = new ArrayList<>();
    final List<V2TIMSignalingListener> signalingListeners = new ArrayList<>();
    V2TIMGroupListener groupListener;
    V2TIMConversationListener conversationListener;
    V2TIMFriendshipListener friendshipListener;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, V2TIMMessage> messages = new LinkedHashMap<>();
    final Map<String, byte[]> blobs = new LinkedHashMap<>();

    static IMServer get() {
        return INSTANCE;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The logged-in user; fails when the SDK is not initialized or nobody is logged in. */
    String me() {
        if (!initialized) throw error(ERR_NOT_INITIALIZED, "sdk not initialized");
        if (current == null) throw error(ERR_NOT_LOGGED_IN, "not logged in");
        return current;
    }

    Account self() {
        return account(me());
    }

    Account account(String id) {
        Account a = id == null ? null : accounts.get(id);
        if (a == null) throw error(ERR_NOT_FOUND, "unknown user: " + id);
        return a;
    }

    Group group(String id) {
        Group g = id == null ? null : groups.get(id);
        if (g == null) throw error(ERR_NOT_FOUND, "unknown group: " + id);
        return g;
    }

    Member member(Group g, String userId) {
        Member m = g.members.get(userId);
        if (m == null) throw error(ERR_NOT_FOUND, userId + " is not a member of " + g.info.groupID);
        return m;
    }

    /** Fails unless userId is the owner, or (when admins may) an admin, of the group. */
    void requireRole(Group g, String userId, boolean adminMay) {
        int role = member(g, userId).role;
        if (role != ROLE_OWNER && !(adminMay && role == ROLE_ADMIN)) {
            throw error(ERR_NO_RIGHT, userId + " has no right to do this in " + g.info.groupID);
        }
    }

    V2TIMUserFullInfo profile(String id) {
        Account a = accounts.get(id);
        if (a != null) return a.profile.copy();
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.userID = id;
        return info;
    }

    /** The current user's remark for a friend, or null. */
    String remark(String userId) {
        Account a = current == null ? null : accounts.get(current);
        return a == null ? null : a.friends.get(userId);
    }

    V2TIMGroupMemberFullInfo memberInfo(Group g, String userId) {
        V2TIMUserFullInfo p = profile(userId);
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
        info.userID = userId;
        info.nickName = p.nickName;
        info.faceUrl = p.faceUrl;
        info.friendRemark = remark(userId);
        Member m = g.members.get(userId);
        if (m != null) {
            info.nameCard = m.nameCard;
            info.role = m.role;
            info.muteUntil = m.muteUntil;
        }
        return info;
    }

    List<V2TIMGroupMemberInfo> memberInfos(Group g, List<String> userIds) {
        List<V2TIMGroupMemberInfo> list = new ArrayList<>();
        for (String id : userIds) list.add(memberInfo(g, id));
        return list;
    }

    V2TIMGroupInfo groupInfo(Group g, String reader) {
        V2TIMGroupInfo i = g.info;
        V2TIMGroupInfo c = new V2TIMGroupInfo();
        c.groupID = i.groupID;
        c.groupType = i.groupType;
        c.groupName = i.groupName;
        c.notification = i.notification;
        c.introduction = i.introduction;
        c.faceUrl = i.faceUrl;
        c.allMuted = i.allMuted;
        c.groupAddOpt = i.groupAddOpt;
        c.owner = i.owner;
        c.createTime = i.createTime;
        c.lastInfoTime = i.lastInfoTime;
        c.lastMessageTime = i.lastMessageTime;
        c.memberCount = g.members.size();
        // The online count is 1 or 0 by whether the one current user is a member, since this stub
        // knows of no other online client, unlike the real service, which counts members online on
        // any device.
        c.onlineCount = current != null && g.members.containsKey(current) ? 1 : 0;
        Member m = g.members.get(reader);
        if (m != null) {
            c.role = m.role;
            c.recvOpt = m.recvOpt;
            c.joinTime = m.joinTime;
        }
        return c;
    }

    /** Fires a group event when the current user is in the group. */
    void groupEvent(Group g, Consumer<V2TIMGroupListener> event) {
        if (groupListener != null && current != null && g.members.containsKey(current)) event.accept(groupListener);
    }

    /** Puts a group-tips message into the group's history, as a server does for each change. */
    void tips(Group g, int type, String op, List<String> members, List<V2TIMGroupChangeInfo> changes,
              List<V2TIMGroupMemberChangeInfo> memberChanges) {
        V2TIMGroupTipsElem e = new V2TIMGroupTipsElem();
        e.groupID = g.info.groupID;
        e.type = type;
        e.opMember = memberInfo(g, op);
        e.memberList = memberInfos(g, members);
        if (changes != null) e.groupChangeInfoList = changes;
        if (memberChanges != null) e.memberChangeInfoList = memberChanges;
        e.memberCount = g.members.size();
        V2TIMMessage m = new V2TIMMessage(9, e);
        m.groupID = g.info.groupID;
        store(m, false);
    }

    // Messages.

    /** Who gets a stored message: the peer, the other members (all of them for tips), or the local owner. */
    List<String> receivers(V2TIMMessage r) {
        if (r.localOwner != null) return Collections.singletonList(r.localOwner);
        if (r.groupID == null) return Collections.singletonList(r.receiver);
        Group g = groups.get(r.groupID);
        List<String> list = new ArrayList<>();
        if (g != null) for (String id : g.members.keySet()) if (!id.equals(r.sender)) list.add(id);
        return list;
    }

    boolean visible(V2TIMMessage r, String reader) {
        Account a = accounts.get(reader);
        if (a == null || a.deleted.contains(r.msgID)) return false;
        if (r.localOwner != null) return r.localOwner.equals(reader);
        return r.groupID != null || reader.equals(r.sender) || reader.equals(r.receiver);
    }

    String conversationId(V2TIMMessage r, String reader) {
        if (r.groupID != null) return "group_" + r.groupID;
        return "c2c_" + (reader.equals(r.sender) ? r.receiver : r.sender);
    }

    /** The record a reader's copy came from. */
    V2TIMMessage record(V2TIMMessage m) {
        V2TIMMessage r = m == null ? null : messages.get(m.msgID);
        if (r == null) throw error(ERR_NOT_FOUND, "unknown message");
        return r;
    }

    V2TIMMessage view(V2TIMMessage r, String reader) {
        V2TIMMessage v = r.copy();
        v.self = reader.equals(r.sender);
        v.read = v.self || r.readBy.contains(reader);
        v.peerRead = r.groupID == null && r.readBy.contains(r.receiver);
        v.userID = r.groupID != null ? null : v.self ? r.receiver : r.sender;
        v.friendRemark = r.sender == null ? null : remark(r.sender);
        Group g = r.groupID == null ? null : groups.get(r.groupID);
        Member m = g == null || r.sender == null ? null : g.members.get(r.sender);
        v.nameCard = m == null ? null : m.nameCard;
        return v;
    }

    /**
     * Stores a message as sent (unless it is for online users only), updates the conversations of
     * everyone it concerns and delivers it to the current user when the current user receives it.
     */
    V2TIMMessage store(V2TIMMessage r, boolean onlineUserOnly) {
        r.seq = SEQ.incrementAndGet();
        r.status = MSG_SENT;
        if (r.sender != null) {
            V2TIMUserFullInfo p = profile(r.sender);
            r.nickName = p.nickName;
            r.faceUrl = p.faceUrl;
        }
        List<String> receivers = receivers(r);
        if (!onlineUserOnly) {
            messages.put(r.msgID, r);
            Group g = r.groupID == null ? null : groups.get(r.groupID);
            if (g != null) g.info.lastMessageTime = r.timestamp;
            Set<String> concerned = new LinkedHashSet<>(receivers);
            if (r.sender != null && r.localOwner == null) concerned.add(r.sender);
            for (String id : concerned) {
                Account a = accounts.get(id);
                if (a == null) continue;
                String cid = conversationId(r, id);
                conversationEvent(a, cid, a.conversations.putIfAbsent(cid, new Object[2]) == null);
            }
        }
        if (current != null && receivers.contains(current)) deliver(view(r, current));
        return r;
    }

    private void deliver(V2TIMMessage v) {
        if (v.elemType == 1 || v.elemType == 2) {
            for (V2TIMSimpleMsgListener l : new ArrayList<>(simpleListeners)) {
                if (v.groupID == null && v.elemType == 1) {
                    l.onRecvC2CTextMessage(v.msgID, profile(v.sender), v.getTextElem().getText());
                } else if (v.groupID == null) {
                    l.onRecvC2CCustomMessage(v.msgID, profile(v.sender), v.getCustomElem().getData());
                } else if (v.elemType == 1) {
                    l.onRecvGroupTextMessage(v.msgID, v.groupID, memberInfo(group(v.groupID), v.sender), v.getTextElem().getText());
                } else {
                    l.onRecvGroupCustomMessage(v.msgID, v.groupID, memberInfo(group(v.groupID), v.sender), v.getCustomElem().getData());
                }
            }
        }
        for (V2TIMAdvancedMsgListener l : new ArrayList<>(advancedListeners)) l.onRecvNewMessage(v);
    }

    // Conversations.

    /**
     * The reader's view of a conversation, null when the reader has none; its lastMessage is null
     * when it holds no message the reader can see.
     */
    V2TIMConversation conversation(Account a, String cid) {
        Object[] draft = a.conversations.get(cid);
        if (draft == null) return null;
        V2TIMConversation c = new V2TIMConversation();
        c.conversationID = cid;
        c.groupAtInfoList = new ArrayList<>();
        for (V2TIMMessage r : messages.values()) {
            if (!visible(r, a.id) || !cid.equals(conversationId(r, a.id))) continue;
            c.lastMessage = r;
            if (a.id.equals(r.sender) || r.readBy.contains(a.id)) continue;
            c.unreadCount++;
            boolean me = r.groupAtUserList.contains(a.id);
            boolean all = r.groupAtUserList.contains(AT_ALL);
            if (me || all) c.groupAtInfoList.add(new V2TIMGroupAtInfo(r.seq, me && all ? 3 : me ? 1 : 2));
        }
        if (c.lastMessage != null) c.lastMessage = view(c.lastMessage, a.id);
        c.draftText = (String) draft[0];
        c.draftTimestamp = draft[1] == null ? 0 : (Long) draft[1];
        if (cid.startsWith("group_")) {
            c.type = 2;
            c.groupID = cid.substring(6);
            Group g = groups.get(c.groupID);
            c.showName = g == null ? c.groupID : g.info.groupName;
            c.faceUrl = g == null ? null : g.info.faceUrl;
            Member m = g == null ? null : g.members.get(a.id);
            c.recvOpt = m == null ? 0 : m.recvOpt;
        } else {
            c.type = 1;
            c.userID = cid.substring(4);
            V2TIMUserFullInfo p = profile(c.userID);
            String remark = a.friends.get(c.userID);
            c.showName = remark != null && !remark.isEmpty() ? remark : p.nickName != null ? p.nickName : c.userID;
            c.faceUrl = p.faceUrl;
        }
        return c;
    }

    /** Tells the current user's conversation listener that one of its conversations is new or changed. */
    void conversationEvent(Account a, String cid, boolean isNew) {
        if (conversationListener == null || !a.id.equals(current)) return;
        V2TIMConversation c = conversation(a, cid);
        if (c == null) return;
        if (isNew) {
            conversationListener.onNewConversation(Collections.singletonList(c));
        } else {
            conversationListener.onConversationChanged(Collections.singletonList(c));
        }
    }
}
