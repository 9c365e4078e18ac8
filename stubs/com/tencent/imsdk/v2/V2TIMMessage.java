// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A message. The server keeps one record a message; each reader gets a copy whose reader-dependent
 * fields (isSelf, isRead, isPeerRead, friendRemark, nameCard, userID) are filled for that reader.
 */
public class V2TIMMessage {
    String msgID;
    long timestamp;
    String sender;
    String nickName;
    String friendRemark;
    String nameCard;
    String faceUrl;
    String groupID;
    String userID;
    int status = IMServer.MSG_SENDING;
    boolean self;
    boolean read;
    boolean peerRead;
    String localCustomData;
    int localCustomInt;
    final int elemType;
    final V2TIMElem elem;
    List<String> groupAtUserList = new ArrayList<>();
    // Server side only.
    long seq;
    int priority;
    String receiver;
    /** Set for a message inserted into one user's local store: only that user sees it. */
    String localOwner;
    V2TIMSignalingInfo signalingInfo;
    final Set<String> readBy = new HashSet<>();

    V2TIMMessage(int elemType, V2TIMElem elem) {
        this.elemType = elemType;
        this.elem = elem;
        this.msgID = IMServer.newId();
        this.timestamp = IMServer.now();
    }

    /** A copy that shares the elem: a stored record, or a reader's view of one. */
    V2TIMMessage copy() {
        V2TIMMessage c = new V2TIMMessage(elemType, elem);
        c.msgID = msgID;
        c.timestamp = timestamp;
        c.sender = sender;
        c.nickName = nickName;
        c.faceUrl = faceUrl;
        c.groupID = groupID;
        c.userID = userID;
        c.status = status;
        c.localCustomData = localCustomData;
        c.localCustomInt = localCustomInt;
        c.groupAtUserList = groupAtUserList;
        c.seq = seq;
        c.priority = priority;
        c.receiver = receiver;
        c.localOwner = localOwner;
        c.signalingInfo = signalingInfo;
        return c;
    }

    public String getMsgID() {
        return msgID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public String getNameCard() {
        return nameCard;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getUserID() {
        return userID;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isPeerRead() {
        return peerRead;
    }

    public String getLocalCustomData() {
        return localCustomData;
    }

    public int getLocalCustomInt() {
        return localCustomInt;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return (V2TIMTextElem) elem;
    }

    public V2TIMCustomElem getCustomElem() {
        return (V2TIMCustomElem) elem;
    }

    public V2TIMImageElem getImageElem() {
        return (V2TIMImageElem) elem;
    }

    public V2TIMSoundElem getSoundElem() {
        return (V2TIMSoundElem) elem;
    }

    public V2TIMVideoElem getVideoElem() {
        return (V2TIMVideoElem) elem;
    }

    public V2TIMFileElem getFileElem() {
        return (V2TIMFileElem) elem;
    }

    public V2TIMLocationElem getLocationElem() {
        return (V2TIMLocationElem) elem;
    }

    public V2TIMFaceElem getFaceElem() {
        return (V2TIMFaceElem) elem;
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return (V2TIMGroupTipsElem) elem;
    }
}
