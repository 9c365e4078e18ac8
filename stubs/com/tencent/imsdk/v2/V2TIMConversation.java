// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMConversation {
    int type;
    String conversationID;
    String userID;
    String groupID;
    String showName;
    String faceUrl;
    int unreadCount;
    V2TIMMessage lastMessage;
    int recvOpt;
    List<V2TIMGroupAtInfo> groupAtInfoList;
    String draftText;
    long draftTimestamp;

    public int getType() {
        return type;
    }

    public String getConversationID() {
        return conversationID;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public int getRecvOpt() {
        return recvOpt;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return groupAtInfoList;
    }

    public String getDraftText() {
        return draftText;
    }

    public long getDraftTimestamp() {
        return draftTimestamp;
    }
}
