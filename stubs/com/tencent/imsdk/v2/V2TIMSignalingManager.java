// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/** Call signalling: invitations, answered by the invitees, cancelled by the inviter, or timed out. */
public class V2TIMSignalingManager {
    static final V2TIMSignalingManager INSTANCE = new V2TIMSignalingManager();
    private static final int ACTION_INVITE = 1;
    private final IMServer server = IMServer.get();
    private final Map<String, Invitation> invitations = new HashMap<>();
    private Timer timer;

    private static final class Invitation {
        final V2TIMSignalingInfo info;
        /** Invitees who have not answered yet. */
        final Set<String> pending;
        boolean finished;

        Invitation(V2TIMSignalingInfo info) {
            this.info = info;
            this.pending = new LinkedHashSet<>(info.inviteeList);
        }
    }

    public void addSignalingListener(V2TIMSignalingListener listener) {
        server.signalingListeners.add(listener);
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
        server.signalingListeners.remove(listener);
    }

    private List<V2TIMSignalingListener> listeners() {
        return new ArrayList<>(server.signalingListeners);
    }

    /**
     * The offlinePushInfo argument is ignored in this stub, whereas the SDK uses it for the
     * offline push that reaches invitees who are not online.
     */
    public synchronized String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                                      int timeout, V2TIMCallback callback) {
        List<String> invitees = new ArrayList<>();
        invitees.add(invitee);
        return start(null, invitees, data, onlineUserOnly, timeout, callback);
    }

    public synchronized String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly,
                                             int timeout, V2TIMCallback callback) {
        return start(groupID, inviteeList, data, onlineUserOnly, timeout, callback);
    }

    /**
     * Creates the invitation and, unless online-only, its signalling message in the C2C or group
     * history; invitees hear of it, and a timeout above 0 ends it unanswered after that many seconds.
     */
    private String start(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly, int timeout, V2TIMCallback callback) {
        V2TIMSignalingInfo info = new V2TIMSignalingInfo();
        IMServer.run(callback, () -> {
            String me = server.me();
            if (inviteeList == null || inviteeList.isEmpty()) throw IMServer.error(IMServer.ERR_INVALID, "nobody to invite");
            IMServer.Group g = groupID == null ? null : server.group(groupID);
            if (g != null) server.member(g, me);
            for (String id : inviteeList) {
                if (g != null) server.member(g, id);
                else server.account(id);
            }
            info.inviteID = IMServer.newId();
            info.groupID = groupID;
            info.inviter = me;
            info.inviteeList = new ArrayList<>(inviteeList);
            info.data = data;
            info.timeout = timeout;
            info.actionType = ACTION_INVITE;
            info.businessID = 1;
            Invitation invitation = new Invitation(info);
            invitations.put(info.inviteID, invitation);
            if (!onlineUserOnly) {
                Map<String, Object> content = new LinkedHashMap<>();
                content.put("businessID", info.businessID);
                content.put("inviteID", info.inviteID);
                content.put("inviter", me);
                content.put("groupID", groupID);
                content.put("inviteeList", info.inviteeList);
                content.put("actionType", info.actionType);
                content.put("data", data);
                content.put("timeout", timeout);
                V2TIMMessage msg = new V2TIMMessage(2, new V2TIMCustomElem(JSON.toJSONString(content).getBytes()));
                msg.sender = me;
                msg.groupID = groupID;
                msg.receiver = groupID == null ? inviteeList.get(0) : null;
                msg.signalingInfo = info;
                server.store(msg, false);
            }
            if (invitation.pending.contains(server.current)) {
                for (V2TIMSignalingListener l : listeners()) l.onReceiveNewInvitation(info.inviteID, me, groupID, info.inviteeList, data);
            }
            if (timeout > 0) schedule(invitation, timeout);
        });
        return info.inviteID;
    }

    private void schedule(Invitation invitation, int timeout) {
        if (timer == null) timer = new Timer("signaling-timeout", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (V2TIMSignalingManager.this) {
                    if (invitation.finished) return;
                    invitation.finished = true;
                    List<String> unanswered = new ArrayList<>(invitation.pending);
                    String current = server.current;
                    if (current != null && (current.equals(invitation.info.inviter) || unanswered.contains(current))) {
                        for (V2TIMSignalingListener l : listeners()) l.onInvitationTimeout(invitation.info.inviteID, unanswered);
                    }
                }
            }
        }, timeout * 1000L);
    }

    private Invitation open(String inviteID) {
        Invitation invitation = invitations.get(inviteID);
        if (invitation == null) throw IMServer.error(IMServer.ERR_NOT_FOUND, "unknown invitation: " + inviteID);
        if (invitation.finished) throw IMServer.error(IMServer.ERR_INVALID, "invitation " + inviteID + " has ended");
        return invitation;
    }

    /** The inviter calls the invitation off; the invitees who have not answered hear of it. */
    public synchronized void cancel(String inviteID, String data, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            Invitation invitation = open(inviteID);
            if (!me.equals(invitation.info.inviter)) throw IMServer.error(IMServer.ERR_NO_RIGHT, "only the inviter may cancel");
            invitation.finished = true;
            if (invitation.pending.contains(me)) {
                for (V2TIMSignalingListener l : listeners()) l.onInvitationCancelled(inviteID, me, data);
            }
        });
    }

    public synchronized void accept(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, true, callback);
    }

    public synchronized void reject(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, false, callback);
    }

    /** An invitee answers once; the inviter hears of it. */
    private void answer(String inviteID, String data, boolean accept, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            String me = server.me();
            Invitation invitation = open(inviteID);
            if (!invitation.pending.remove(me)) throw IMServer.error(IMServer.ERR_NO_RIGHT, me + " is not invited or has answered");
            invitation.finished = invitation.pending.isEmpty();
            if (me.equals(invitation.info.inviter)) {
                for (V2TIMSignalingListener l : listeners()) {
                    if (accept) l.onInviteeAccepted(inviteID, me, data);
                    else l.onInviteeRejected(inviteID, me, data);
                }
            }
        });
    }

    /** The invitation a signalling message carries; null for any other message. */
    public V2TIMSignalingInfo getSignalingInfo(V2TIMMessage msg) {
        V2TIMMessage r = msg == null ? null : server.messages.get(msg.msgID);
        return r == null ? null : r.signalingInfo;
    }

    /** Registers an invitation received elsewhere, so that it can be accepted or rejected here. */
    public synchronized void addInvitedSignaling(V2TIMSignalingInfo info, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            server.me();
            if (info.inviteID == null || info.inviteID.isEmpty()) throw IMServer.error(IMServer.ERR_INVALID, "no invite id");
            if (invitations.containsKey(info.inviteID)) throw IMServer.error(IMServer.ERR_EXISTS, "invitation " + info.inviteID + " is known");
            Invitation invitation = new Invitation(info);
            invitation.finished = info.actionType != ACTION_INVITE;
            invitations.put(info.inviteID, invitation);
        });
    }
}
