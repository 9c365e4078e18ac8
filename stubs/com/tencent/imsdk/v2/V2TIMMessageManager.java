// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Messages: creating, sending, history and each user's local store on the in-process server. */
public class V2TIMMessageManager {
    static final V2TIMMessageManager INSTANCE = new V2TIMMessageManager();
    private final IMServer server = IMServer.get();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        server.advancedListeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        server.advancedListeners.remove(listener);
    }

    private V2TIMMessage created(int elemType, V2TIMElem elem) {
        V2TIMMessage msg = new V2TIMMessage(elemType, elem);
        msg.sender = server.current;
        msg.self = true;
        return msg;
    }

    public V2TIMMessage createTextMessage(String text) {
        return created(1, new V2TIMTextElem(text));
    }

    /** A text message that @s the listed users; list IMServer.AT_ALL to @ everyone. */
    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        V2TIMMessage msg = createTextMessage(text);
        msg.groupAtUserList = new ArrayList<>(atUserList);
        return msg;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return created(2, new V2TIMCustomElem(data));
    }

    /** Reads the local file; null when it cannot be read. */
    public V2TIMMessage createImageMessage(String imagePath) {
        byte[] data = V2TIMElem.read(imagePath);
        return data == null ? null : created(3, new V2TIMImageElem(imagePath, data));
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        byte[] data = V2TIMElem.read(soundPath);
        return data == null ? null : created(4, new V2TIMSoundElem(soundPath, data, duration));
    }

    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        byte[] video = V2TIMElem.read(videoFilePath);
        byte[] snapshot = V2TIMElem.read(snapshotPath);
        if (video == null || snapshot == null) return null;
        return created(5, new V2TIMVideoElem(videoFilePath, video, type, duration, snapshotPath, snapshot));
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        byte[] data = V2TIMElem.read(filePath);
        return data == null ? null : created(6, new V2TIMFileElem(filePath, fileName, data));
    }

    public V2TIMMessage createLocationMessage(String desc, double longitude, double latitude) {
        return created(7, new V2TIMLocationElem(desc, longitude, latitude));
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        return created(8, new V2TIMFaceElem(index, data));
    }

    /** A copy of a created message to be stored, under a new id once its own id is taken. */
    private V2TIMMessage record(V2TIMMessage msg, String sender) {
        if (msg == null) throw IMServer.error(IMServer.ERR_INVALID, "no message");
        V2TIMMessage r = msg.copy();
        if (server.messages.containsKey(r.msgID)) r.msgID = IMServer.newId();
        r.timestamp = IMServer.now();
        r.sender = sender;
        return r;
    }

    /**
     * Sends to a user or, when groupID is given, to a group one is in. Media are uploaded first.
     * Fails for an unknown user, a user who blacklisted the sender, or a sender who is muted.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        IMServer.get(callback, () -> {
            String me = server.me();
            V2TIMMessage r = record(message, me);
            if (groupID != null && !groupID.isEmpty()) {
                IMServer.Group g = server.group(groupID);
                IMServer.Member m = server.member(g, me);
                if (m.muteUntil > IMServer.now() || g.info.isAllMuted() && m.role == IMServer.ROLE_MEMBER) {
                    throw IMServer.error(IMServer.ERR_REFUSED, me + " is muted in " + groupID);
                }
                r.groupID = groupID;
            } else {
                if (server.account(receiver).blackList.contains(me)) {
                    throw IMServer.error(IMServer.ERR_REFUSED, receiver + " has blacklisted " + me);
                }
                r.receiver = receiver;
            }
            r.priority = priority;
            if (r.elemType >= 3 && r.elemType <= 6) {
                r.elem.upload();
                callback.onProgress(100);
            }
            return server.view(server.store(r, onlineUserOnly), me);
        });
        return message == null ? null : message.msgID;
    }

    // History and local store.

    private List<V2TIMMessage> history(String conversationId, int count, V2TIMMessage lastMsg) {
        String me = server.me();
        long before = lastMsg == null ? Long.MAX_VALUE : server.record(lastMsg).seq;
        List<V2TIMMessage> all = new ArrayList<>(server.messages.values());
        Collections.reverse(all);
        List<V2TIMMessage> page = new ArrayList<>();
        for (V2TIMMessage r : all) {
            if (page.size() >= count) break;
            if (r.seq < before && server.visible(r, me) && conversationId.equals(server.conversationId(r, me))) {
                page.add(server.view(r, me));
            }
        }
        return page;
    }

    /** Newest first, count a page, before lastMsg when given. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        IMServer.get(callback, () -> {
            server.account(userID);
            return history("c2c_" + userID, count, lastMsg);
        });
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        IMServer.get(callback, () -> {
            server.group(groupID);
            return history("group_" + groupID, count, lastMsg);
        });
    }

    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        IMServer.get(callback, () -> {
            String me = server.me();
            List<V2TIMMessage> list = new ArrayList<>();
            for (String id : messageIDList) {
                V2TIMMessage r = server.messages.get(id);
                if (r != null && server.visible(r, me)) list.add(server.view(r, me));
            }
            return list;
        });
    }

    /** Only the sender may revoke; receivers are told. */
    public void revokeMessage(V2TIMMessage msg, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            V2TIMMessage r = server.record(msg);
            if (!me.equals(r.sender)) throw IMServer.error(IMServer.ERR_NO_RIGHT, me + " cannot revoke a message of " + r.sender);
            r.status = IMServer.MSG_REVOKED;
            if (server.receivers(r).contains(me)) {
                for (V2TIMAdvancedMsgListener l : new ArrayList<>(server.advancedListeners)) l.onRecvMessageRevoked(r.msgID);
            }
            server.conversationEvent(server.self(), server.conversationId(r, me), false);
        });
    }

    /** Marks what userID sent the current user as read; userID gets a read receipt. */
    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            server.account(userID);
            for (V2TIMMessage r : server.messages.values()) {
                if (r.groupID == null && userID.equals(r.sender) && me.equals(r.receiver)) r.readBy.add(me);
            }
            if (userID.equals(me)) {
                List<V2TIMMessageReceipt> receipts = Collections.singletonList(new V2TIMMessageReceipt(me, IMServer.now()));
                for (V2TIMAdvancedMsgListener l : new ArrayList<>(server.advancedListeners)) l.onRecvC2CReadReceipt(receipts);
            }
            server.conversationEvent(server.self(), "c2c_" + userID, false);
        });
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            server.member(server.group(groupID), me);
            for (V2TIMMessage r : server.messages.values()) if (groupID.equals(r.groupID)) r.readBy.add(me);
            server.conversationEvent(server.self(), "group_" + groupID, false);
        });
    }

    public void deleteMessageFromLocalStorage(V2TIMMessage msg, V2TIMCallback callback) {
        deleteMessages(Collections.singletonList(msg), callback);
    }

    /** Removes the messages from the current user's local store only. */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            IMServer.Account me = server.self();
            for (V2TIMMessage m : messages) {
                if (!server.visible(server.record(m), me.id)) throw IMServer.error(IMServer.ERR_NOT_FOUND, "unknown message");
            }
            for (V2TIMMessage m : messages) me.deleted.add(m.msgID);
        });
    }

    /** Stores a message in a group's local history of the current user, from sender, without sending it. */
    public void insertGroupMessageToLocalStorage(V2TIMMessage msg, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        IMServer.get(callback, () -> {
            String me = server.me();
            server.member(server.group(groupID), me);
            V2TIMMessage r = record(msg, sender);
            r.groupID = groupID;
            r.localOwner = me;
            return server.view(server.store(r, false), me);
        });
    }
}
