// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The one client of the in-process server: start/stop, sign-in, profiles, simple messages, groups. */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private final IMServer server = IMServer.get();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return V2TIMMessageManager.INSTANCE;
    }

    public static V2TIMGroupManager getGroupManager() {
        return V2TIMGroupManager.INSTANCE;
    }

    public static V2TIMConversationManager getConversationManager() {
        return V2TIMConversationManager.INSTANCE;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return V2TIMFriendshipManager.INSTANCE;
    }

    public static V2TIMSignalingManager getSignalingManager() {
        return V2TIMSignalingManager.INSTANCE;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return V2TIMOfflinePushManager.INSTANCE;
    }

    /** Fails for a non-positive sdkAppId; otherwise connects, telling the listener. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (sdkAppID <= 0) return false;
        server.initialized = true;
        server.sdkListener = listener;
        if (listener != null) {
            // The listener hears onConnecting and then onConnectSuccess at once, inside this call,
            // and never onConnectFailed; the real SDK connects over the network and reports the
            // outcome later.
            listener.onConnecting();
            listener.onConnectSuccess();
        }
        return true;
    }

    public void unInitSDK() {
        server.initialized = false;
        server.current = null;
        server.sdkListener = null;
    }

    /** Sign-in is not verified: any non-empty userSig is taken. A user exists once it has logged in. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            if (!server.initialized) throw IMServer.error(IMServer.ERR_NOT_INITIALIZED, "sdk not initialized");
            if (userID == null || userID.isEmpty()) throw IMServer.error(IMServer.ERR_INVALID, "userID is empty");
            if (userSig == null || userSig.isEmpty()) throw IMServer.error(IMServer.ERR_INVALID, "userSig is empty");
            server.accounts.computeIfAbsent(userID, IMServer.Account::new);
            server.current = userID;
            if (server.conversationListener != null) {
                server.conversationListener.onSyncServerStart();
                server.conversationListener.onSyncServerFinish();
            }
        });
    }

    public void logout(V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            server.me();
            server.current = null;
        });
    }

    public String getLoginUser() {
        return server.current == null ? "" : server.current;
    }

    public int getLoginStatus() {
        // Only two states come out here; the real SDK also reports V2TIM_STATUS_LOGINING (2) while
        // a login is still under way.
        return server.current == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        IMServer.get(callback, () -> {
            server.me();
            List<V2TIMUserFullInfo> list = new ArrayList<>();
            for (String id : userIDList) list.add(server.account(id).profile.copy());
            return list;
        });
    }

    /** Changes the fields that info sets, and tells the SDK listener. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            V2TIMUserFullInfo p = server.self().profile;
            if (info.nickName != null) p.nickName = info.nickName;
            if (info.faceUrl != null) p.faceUrl = info.faceUrl;
            if (info.selfSignature != null) p.selfSignature = info.selfSignature;
            if (info.gender != null) p.gender = info.gender;
            if (info.allowType != null) p.allowType = info.allowType;
            if (server.sdkListener != null) server.sdkListener.onSelfInfoUpdated(p.copy());
        });
    }

    // Simple messages.

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        server.simpleListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        server.simpleListeners.remove(listener);
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(new V2TIMMessage(1, new V2TIMTextElem(text)), userID, null, 0, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(new V2TIMMessage(2, new V2TIMCustomElem(customData)), userID, null, 0, callback);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(new V2TIMMessage(1, new V2TIMTextElem(text)), null, groupID, priority, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(new V2TIMMessage(2, new V2TIMCustomElem(customData)), null, groupID, priority, callback);
    }

    private String send(V2TIMMessage msg, String userID, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessageManager.INSTANCE.sendMessage(msg, userID, groupID, priority, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
                callback.onSuccess(message);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
        return msg.msgID;
    }

    // Groups.

    public void setGroupListener(V2TIMGroupListener listener) {
        server.groupListener = listener;
    }

    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.groupType = groupType;
        info.groupID = groupID;
        info.groupName = groupName;
        V2TIMGroupManager.INSTANCE.createGroup(info, null, callback);
    }

    /**
     * Anyone-groups admit at once; approval groups file an application for the owner and admins;
     * invite-only groups refuse.
     */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            IMServer.Group g = server.group(groupID);
            if (g.members.containsKey(me)) throw IMServer.error(IMServer.ERR_EXISTS, me + " is already a member");
            int opt = g.info.getGroupAddOpt();
            if (opt == 0) throw IMServer.error(IMServer.ERR_REFUSED, "group " + groupID + " admits by invitation only");
            if (opt == 2) {
                V2TIMGroupManager.INSTANCE.admit(g, me, me, 1);
                return;
            }
            V2TIMGroupApplication a = new V2TIMGroupApplication();
            a.groupID = groupID;
            a.fromUser = me;
            V2TIMUserFullInfo p = server.profile(me);
            a.fromUserNickName = p.nickName;
            a.fromUserFaceUrl = p.faceUrl;
            a.toUser = g.info.owner;
            a.addTime = IMServer.now();
            a.requestMsg = message;
            g.applications.add(a);
        });
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            IMServer.Group g = server.group(groupID);
            if (server.member(g, me).role == IMServer.ROLE_OWNER) {
                throw IMServer.error(IMServer.ERR_NO_RIGHT, "the owner cannot quit; transfer or dismiss the group");
            }
            g.members.remove(me);
            server.tips(g, 3, me, Collections.singletonList(me), null, null);
            if (server.groupListener != null) server.groupListener.onQuitFromGroup(groupID);
        });
    }

    public void dismissGroup(String groupID, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            IMServer.Group g = server.group(groupID);
            server.requireRole(g, me, false);
            V2TIMGroupMemberInfo op = server.memberInfo(g, me);
            server.groupEvent(g, l -> l.onGroupDismissed(groupID, op));
            server.groups.remove(groupID);
        });
    }
}
