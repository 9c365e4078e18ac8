// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {}

    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {}

    public void onRecvMessageRevoked(String msgID) {}
}
