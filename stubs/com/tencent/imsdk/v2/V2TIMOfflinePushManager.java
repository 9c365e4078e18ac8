// Stand-in for the Tencent IM SDK V2 offline push service (not rebuilt: it delivers nothing to
// devices); it keeps what the current user sets, and fails when nobody is logged in.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    static final V2TIMOfflinePushManager INSTANCE = new V2TIMOfflinePushManager();
    private final IMServer server = IMServer.get();

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        IMServer.run(callback, () -> server.self().pushConfig = config);
    }

    public void doBackground(int unreadCount, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            IMServer.Account me = server.self();
            me.background = true;
            me.badge = unreadCount;
        });
    }

    public void doForeground(V2TIMCallback callback) {
        IMServer.run(callback, () -> server.self().background = false);
    }
}
