// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {
    public void onSyncServerStart() {}

    public void onSyncServerFinish() {}

    public void onSyncServerFailed() {}

    public void onNewConversation(List<V2TIMConversation> conversationList) {}

    public void onConversationChanged(List<V2TIMConversation> conversationList) {}
}
