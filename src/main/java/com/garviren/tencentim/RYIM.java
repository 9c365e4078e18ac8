/*
 * Bridges a Weex JavaScript front end to the V2TIM instant-messaging SDK. Each @JSMethod reads a
 * fastjson params object, checks its required keys, calls an SDK manager and answers through the
 * JSCallback it was given. init must run first, because it builds the data model and the
 * pending-message map, and it fetches the manager fields that later methods dereference only when
 * initSDK succeeds. Success replies carry status true plus results. Failures carry code and msg:
 * 110 from callbackParam, 911 from callbackFail, or the SDK's own code on SDK errors. Listener
 * methods store a JS callback in a field that SDK listener objects read at event time, so a null
 * field drops events even while a listener stays registered. Created messages wait in a map under
 * random keys until a send succeeds, and fetched group and friend application lists are cached so
 * that later calls can pick entries by index.
 */
package com.garviren.tencentim;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationManager;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMOfflinePushManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RYIM extends WXModule {

    /**
     * Assigned in init right after the docPath check passes and before sdkAppId is checked. It is
     * therefore non-null after any init call that got past docPath, even when sdkAppId is missing
     * or initSDK returns false.
     */
    private V2TIMManager mTIMManager;
    /**
     * A fresh config object on each init call. Only the log level is ever set on it here, and only
     * when logLevel is present in params.
     */
    private V2TIMSDKConfig mTIMSDKConfig;
    /**
     * Read at event time by the SDK listener that init hands to initSDK. A null value makes that
     * listener drop the event instead of sending it to JS.
     */
    private JSCallback sdkListenCallback;
    /**
     * JS target of the simple message listener. Each handler checks it before building an event,
     * and removeSimpleMsgListener sets it to null.
     */
    private JSCallback simpleMsgListenCallback;
    /**
     * Holds only the listener built by the most recent setSimpleMsgListener call, which is the one
     * removeSimpleMsgListener passes to the SDK for removal.
     */
    private V2TIMSimpleMsgListener simpleMsgListener;
    /**
     * Holds the newest advanced listener, which removeAdvancedMsgListener detaches. Download
     * callbacks started by an older listener keep reading advancedMsgListenCallback after it is
     * replaced.
     */
    private V2TIMAdvancedMsgListener advancedMsgListener;
    /**
     * JS target of signaling events. Every signaling handler returns early while it is null.
     */
    private JSCallback signalingListenCallback;
    /**
     * The newest signaling listener object, kept so removeSignalingListener can detach it from
     * mSignalingManager.
     */
    private V2TIMSignalingListener signalingListener;
    /**
     * Fetched only after initSDK returns true. Every signaling method dereferences it without a
     * null check, so those methods need a successful init first.
     */
    private V2TIMSignalingManager mSignalingManager;
    /**
     * Fetched on a successful init. The create, send, history, find and delete methods all go
     * through it.
     */
    private V2TIMMessageManager mTIMMessageManager;
    /**
     * Receives new-message, receipt and revoke events, plus the follow-up events produced by
     * attachment downloads.
     */
    private JSCallback advancedMsgListenCallback;
    /**
     * Set by setGroupListener and cleared by removeGroupListener. Group handlers read it at event
     * time.
     */
    private JSCallback groupListenCallback;
    /**
     * Group manager fetched on a successful init. The group-info, attribute, member and
     * application methods use it, while create, join, quit and dismiss go through mTIMManager.
     */
    private V2TIMGroupManager mTIMGroupManager;
    /**
     * JS callback for conversation sync and change events. A null value silences the listener set
     * on the conversation manager.
     */
    private JSCallback conversationListenerContext;
    /**
     * Conversation manager fetched on a successful init. It is used for the listener, paging,
     * deletion and drafts.
     */
    private V2TIMConversationManager mTIMConversationManager;
    /**
     * Friendship manager fetched on a successful init. It covers the blacklist, friends, friend
     * applications and friend groups.
     */
    private V2TIMFriendshipManager mTIMFriendshipManager;
    /**
     * JS callback for friendship events. A null value silences the friendship listener.
     */
    private JSCallback friendListenerContext;
    /**
     * Offline push manager fetched on a successful init. It is used for the push config and for
     * background and foreground reports.
     */
    private V2TIMOfflinePushManager mTIMOfflinePushManager;
    /**
     * Messages built by the create methods but not yet sent, keyed by a random UUID string that is
     * returned to JS as messageKey. sendMessage removes an entry only when the send succeeds.
     * insertGroupMessageToLocalStorage reads an entry without removing it. The map is created in
     * init, so the create methods need init to have run.
     */
    private HashMap<String, V2TIMMessage> messageList;
    /**
     * Snapshot of the list from the last successful getGroupApplicationList.
     * acceptGroupApplication and refuseGroupApplication index into it, so the index JS sends must
     * come from that same fetch.
     */
    private List<V2TIMGroupApplication> mGroupApplicationList;
    /**
     * Snapshot of the list from the last successful getFriendApplicationList. The accept, refuse
     * and delete friend-application methods pick entries from it by index.
     */
    private List<V2TIMFriendApplication> mTimFriendApplicationList;
    /**
     * Shared converter taken from RYIMDataModel.getInstance. Every JS-to-SDK value mapping and
     * every SDK-to-JSON conversion in this class goes through it, and it also supplies the
     * download directory and file names.
     */
    private RYIMDataModel dataModel;
    /**
     * Base directory for downloaded attachments, read back from the data model after setPath. The
     * advanced listener builds every attachment path under it.
     */
    private String downloadDir;
    /**
     * Document directory passed in init. It is kept here and handed to the data model with
     * setPath.
     */
    private String docPath;

    @JSMethod(uiThread = false)
    public void init(JSONObject params, JSCallback callback) {
        // The boolean result is not used. The permission request is asynchronous, so init
        // continues at once without waiting for the user's answer.
        checkPermissions();

        // Same instance on every call. Its path is replaced further down by the docPath of this
        // call.
        dataModel = RYIMDataModel.getInstance();

        // A new map on each init call, so keys returned by create methods before a repeated init
        // no longer resolve in sendMessage.
        messageList = new HashMap<>();

        // docPath is checked before any SDK work because the download directory derives from it.
        // Without it, received attachments would have no target folder.
        if (params.containsKey("docPath")) {
            docPath = params.getString("docPath");
            // The path reaches the model first, and downloadDir is then read back from the model.
            // The advanced listener builds file names from that value.
            dataModel.setPath(docPath);
            downloadDir = dataModel.txDownloadDir();
        } else {
            // Code 110 reply. No field other than dataModel and messageList has been touched at
            // this point.
            callbackParam(callback, "docPath参数为必填, 并且值必须为plus.io.convertLocalFileSystemURL('_doc')");
            return;
        }

        // 获取SDK实例
        mTIMManager = V2TIMManager.getInstance();

        // 初使化SDK配置项
        mTIMSDKConfig = new V2TIMSDKConfig();
        // Optional. Without logLevel the config keeps its own default. The JS value passes through
        // dataModel.txLogLevel, and setLogLevel receives the result.
        if (params.containsKey("logLevel")) {
            int logLevel = params.getIntValue("logLevel");
            logLevel = dataModel.txLogLevel(logLevel);
            mTIMSDKConfig.setLogLevel(logLevel);
        }
        // Checked after the config is built but before initSDK, so an init call missing only
        // sdkAppId still leaves mTIMManager assigned and the config prepared.
        if (!params.containsKey("sdkAppId")) {
            callbackParam(callback, "sdkAppId为必填参数");
            return;
        }

        // getIntValue gives 0 for an absent key, but the check above has already rejected that
        // case.
        int sdkAppId = params.getIntValue("sdkAppId");
        // The listener built here is the only SDK-level listener this class installs for
        // connection events. setSDKListener and removeSDKListener only change the JS callback it
        // reads. The Boolean result is auto-unboxed by the if below.
        Boolean ret = mTIMManager.initSDK(mWXSDKInstance.getContext(), sdkAppId, mTIMSDKConfig, getSDKListener());

        // The six managers are fetched only in this branch. Methods that use them assume a
        // successful init.
        if (ret) {
            mSignalingManager = V2TIMManager.getSignalingManager();
            mTIMMessageManager = V2TIMManager.getMessageManager();
            mTIMGroupManager = V2TIMManager.getGroupManager();
            mTIMConversationManager = V2TIMManager.getConversationManager();
            mTIMFriendshipManager = V2TIMManager.getFriendshipManager();
            mTIMOfflinePushManager = V2TIMManager.getOfflinePushManager();

            // Reply is {status: true}. No instance or version data is returned.
            callbackSucc(callback, ret);
        } else {
            // Code 911 with a fixed message. The SDK gives no error detail here, because initSDK
            // only reports a boolean.
            callbackFail(callback, "初始化失败");
        }
    }

    /**
     * Only stores the callback. The listener itself went to initSDK in init, so events reach JS
     * once both calls have run, in either order. The acknowledgement uses invokeAndKeepAlive so
     * the same JS function can later receive connection events.
     */
    @JSMethod(uiThread = false)
    public void setSDKListener(JSONObject params, JSCallback sdkListenCallback)
    {
        this.sdkListenCallback = sdkListenCallback;
        callbackSucc(sdkListenCallback, true, true);
    }

    /**
     * Builds the listener passed to initSDK. Each handler reads sdkListenCallback at the moment of
     * the event, so replacing or clearing that field takes effect without touching the SDK.
     */
    private V2TIMSDKListener getSDKListener()
    {
        return new V2TIMSDKListener() {
            // Each handler calls the base implementation first, then returns early when no JS
            // callback is registered. Otherwise it sends an object whose eventType is the
            // handler's name.
            @Override
            public void onConnecting() {
                super.onConnecting();

                // A null callback means JS never called setSDKListener or has called
                // removeSDKListener. The event is dropped and not queued.
                if (sdkListenCallback == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onConnecting");

                // invokeAndKeepAlive keeps the JS function registered, so later connection events
                // can reach it.
                sdkListenCallback.invokeAndKeepAlive(jsonRet);
            }

            @Override
            public void onConnectSuccess() {
                super.onConnectSuccess();

                if (sdkListenCallback == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onConnectSuccess");

                sdkListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // The SDK's code and message go out under code and msg, the same keys that failure
            // replies use. JS must therefore check eventType to tell this event apart from a
            // failed call.
            @Override
            public void onConnectFailed(int code, String error) {
                super.onConnectFailed(code, error);

                if (sdkListenCallback == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onConnectFailed");
                jsonRet.put("code", code);
                jsonRet.put("msg", error);

                sdkListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Kick and signature-expiry events carry no payload beyond eventType. JS has to decide
            // on re-login itself.
            @Override
            public void onKickedOffline() {
                super.onKickedOffline();

                if (sdkListenCallback == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onKickedOffline");

                sdkListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Same bare event shape as onKickedOffline. Only eventType differs.
            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();

                if (sdkListenCallback == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onUserSigExpired");

                sdkListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // The updated profile is converted by dataModel.jsUserFullInfo and nested under
            // userFullInfo. The event is sent only while a JS callback is set.
            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                super.onSelfInfoUpdated(info);

                if (sdkListenCallback == null) return;

                JSONObject info_ret = dataModel.jsUserFullInfo(info);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onSelfInfoUpdated");
                jsonRet.put("userFullInfo", info_ret);

                sdkListenCallback.invokeAndKeepAlive(jsonRet);
            }
        };
    }

    /**
     * Clears only the JS callback. The SDK listener from init stays installed and keeps firing,
     * and its handlers stop at the null check.
     */
    @JSMethod(uiThread = false)
    public void removeSDKListener(JSONObject params, JSCallback callback)
    {
        if (this.sdkListenCallback != null) {
            this.sdkListenCallback = null;
        }

        callbackSucc(callback);
    }

    /**
     * Calls unInitSDK but leaves manager fields, JS callbacks, cached lists and pending messages
     * in place. A later init assigns the managers again. It needs mTIMManager, which exists only
     * after an init that passed the docPath check.
     */
    @JSMethod(uiThread = false)
    public void destroy(JSONObject params, JSCallback callback)
    {
        // 反初始化 SDK
        mTIMManager.unInitSDK();

        // The reply does not wait on the SDK, because unInitSDK takes no callback here.
        callbackSucc(callback);
    }

    /**
     * Both userId and userSig must be present, or the reply is code 110. The result arrives from
     * the SDK callback: {status: true}, or the SDK's code and message.
     */
    @JSMethod(uiThread = false)
    public void login(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("userId") || !params.containsKey("userSig")) {
            callbackParam(callback, "userId和userSig参数为必填");
            return;
        }

        String userId = params.getString("userId");
        String userSig = params.getString("userSig");

        // The JS callback is captured by the anonymous SDK callback and invoked exactly once, from
        // onSuccess or from onError.
        mTIMManager.login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String error) {
                callbackFail(callback, code, error);
            }
        });
    }

    /**
     * Reads no parameters. The reply comes from the SDK callback in the same success and failure
     * shapes as login.
     */
    @JSMethod(uiThread = false)
    public void logout(JSONObject params, JSCallback callback)
    {
        mTIMManager.logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String error) {
                callbackFail(callback, code, error);
            }
        });
    }

    /**
     * An empty user id is taken to mean nobody is logged in and is answered with code 911.
     * Otherwise the reply adds userId beside status.
     */
    @JSMethod(uiThread = false)
    public void getLoginUser(JSONObject params, JSCallback callback)
    {
        // Synchronous query. No SDK callback is involved.
        String userId = mTIMManager.getLoginUser();
        if (userId.length() != 0) {
            JSONObject ret = new JSONObject();
            ret.put("status", true);
            ret.put("userId", userId);
            callback.invoke(ret);
            return;
        }
        
        callbackFail(callback, "获取登录用户失败");
    }

    /**
     * The SDK's status code passes through dataModel.jsLoginStatus. Only results of zero or above
     * are returned, so a mapped value of -1, for example, becomes a 911 reply.
     */
    @JSMethod(uiThread = false)
    public void getLoginStatus(JSONObject params, JSCallback callback)
    {
        int status = mTIMManager.getLoginStatus();
        status = dataModel.jsLoginStatus(status);
        if (status > -1) {
            JSONObject ret = new JSONObject();
            ret.put("status", true);
            ret.put("loginStatus", status);
            callback.invoke(ret);
            return;
        }

        callbackFail(callback, "获取登录状态失败");
    }

    /**
     * Each call builds and adds a new listener and overwrites simpleMsgListener. A second call
     * without a remove in between leaves the earlier listener registered as well, and
     * removeSimpleMsgListener can then detach only the newest one. Pair every set with a remove.
     */
    @JSMethod(uiThread = false)
    public void setSimpleMsgListener(JSONObject params, JSCallback simpleMsgListenCallback)
    {
        this.simpleMsgListenCallback = simpleMsgListenCallback;
        simpleMsgListener = getSimpleMsgListener();
        mTIMManager.addSimpleMsgListener(simpleMsgListener);

        // Acknowledges with keepAlive so the same JS function stays available for message events.
        callbackSucc(this.simpleMsgListenCallback, true, true);
    }

    /**
     * Each handler reads simpleMsgListenCallback when a message arrives and sends msgId, the
     * converted sender and the payload under an eventType that names the handler.
     */
    private V2TIMSimpleMsgListener getSimpleMsgListener()
    {
        V2TIMSimpleMsgListener simpleMsgListener = new V2TIMSimpleMsgListener() {
            // Text messages from one user. The sender is converted with jsUserInfo, and the text
            // is forwarded unchanged.
            @Override
            public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
                super.onRecvC2CTextMessage(msgID, sender, text);

                if (simpleMsgListenCallback == null) return;

                JSONObject sender_ret = dataModel.jsUserInfo(sender);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onRecvC2CTextMessage");
                jsonRet.put("msgId", msgID);
                jsonRet.put("sender", sender_ret);
                jsonRet.put("text", text);
                simpleMsgListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // customData is decoded with new String(byte[]), which uses the platform default
            // charset. On Android that is UTF-8, matching the explicit UTF-8 encoding the send
            // methods use.
            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
                super.onRecvC2CCustomMessage(msgID, sender, customData);

                if (simpleMsgListenCallback == null) return;

                JSONObject sender_ret = dataModel.jsUserInfo(sender);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onRecvC2CCustomMessage");
                jsonRet.put("msgId", msgID);
                jsonRet.put("customData", new String(customData));
                jsonRet.put("sender", sender_ret);
                simpleMsgListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Group handlers add groupId and convert the sender with jsGroupMemberInfo instead of
            // jsUserInfo, because the SDK gives a group member here.
            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                super.onRecvGroupTextMessage(msgID, groupID, sender, text);

                if (simpleMsgListenCallback == null) return;

                JSONObject sender_ret = dataModel.jsGroupMemberInfo(sender);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onRecvGroupTextMessage");
                jsonRet.put("msgId", msgID);
                jsonRet.put("groupId", groupID);
                jsonRet.put("text", text);
                jsonRet.put("sender", sender_ret);
                simpleMsgListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Same decoding as onRecvC2CCustomMessage. The bytes become a string with the default
            // charset before they go to JS.
            @Override
            public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] data) {
                super.onRecvGroupCustomMessage(msgID, groupID, sender, data);

                if (simpleMsgListenCallback == null) return;

                JSONObject sender_ret = dataModel.jsGroupMemberInfo(sender);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onRecvGroupCustomMessage");
                jsonRet.put("msgId", msgID);
                jsonRet.put("groupId", groupID);
                jsonRet.put("sender", sender_ret);
                jsonRet.put("customData", new String(data));
                simpleMsgListenCallback.invokeAndKeepAlive(jsonRet);
            }
        };

        return simpleMsgListener;
    }

    /**
     * Nulls the callback first, so an event that arrives before the SDK finishes the removal is
     * dropped. It then detaches the listener kept from the last setSimpleMsgListener call.
     */
    @JSMethod(uiThread = false)
    public void removeSimpleMsgListener(JSONObject params, JSCallback callback)
    {
        if (simpleMsgListenCallback != null) {
            simpleMsgListenCallback = null;
        }

        mTIMManager.removeSimpleMsgListener(simpleMsgListener);

        callbackSucc(callback);
    }

    /**
     * Sends without going through the created-message map. The SDK's message object is not
     * converted or returned, so success is just {status: true}.
     */
    @JSMethod(uiThread = false)
    public void sendC2CTextMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("text") || !params.containsKey("userId")) {
            callbackParam(callback, "text和userId为必填参数");
            return;
        }

        String text = params.getString("text");
        String userId = params.getString("userId");
        
        // Text comes first and the receiver second in this SDK call.
        mTIMManager.sendC2CTextMessage(text, userId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * customMsg is sent as its UTF-8 bytes. Receivers in the simple listener decode with the
     * default charset.
     */
    @JSMethod(uiThread = false)
    public void sendC2CCustomMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("customMsg") || !params.containsKey("userId")) {
            callbackParam(callback, "customMsg和userId参数为必填");
            return;
        }

        String customMsg = params.getString("customMsg");
        byte[] msgBytes = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this encoding does not throw
            // in practice.
            msgBytes = customMsg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            callbackFail(callback, e.getLocalizedMessage());
        }
        String userId = params.getString("userId");

        mTIMManager.sendC2CCustomMessage(msgBytes, userId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * priority is optional. It starts at 0 and always passes through dataModel.txMessagePriority,
     * so the SDK receives the mapped value even for the default.
     */
    @JSMethod(uiThread = false)
    public void sendGroupTextMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("text") || !params.containsKey("groupId")) {
            callbackParam(callback, "text和groupId参数为必填");
            return;
        }

        String text = params.getString("text");
        String groupId = params.getString("groupId");
        int priority = 0;

        if (params.containsKey("priority")) {
            priority = params.getIntValue("priority");
        }

        // Mapping runs for both supplied and default values. JS can therefore send the same
        // priority numbers it uses for sendMessage.
        priority = dataModel.txMessagePriority(priority);

        mTIMManager.sendGroupTextMessage(text, groupId, priority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Group custom send. customMsg is encoded as UTF-8, and priority is handled as in
     * sendGroupTextMessage.
     */
    @JSMethod(uiThread = false)
    public void sendGroupCustomMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("customMsg") || !params.containsKey("groupId")) {
            callbackParam(callback, "customMsg和groupId参数为必填");
            return;
        }

        String customMsg = params.getString("customMsg");
        byte[] customData = null;

        try {
            customData = customMsg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            callbackFail(callback, e.getLocalizedMessage());
        }

        String groupId = params.getString("groupId");
        int priority = 0;

        if (params.containsKey("priority")) {
            priority = params.getIntValue("priority");
        }

        // Same mapping as sendGroupTextMessage. An absent priority reaches the mapper as 0.
        priority = dataModel.txMessagePriority(priority);

        mTIMManager.sendGroupCustomMessage(customData, groupId, priority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Needs a successful init, since mSignalingManager is fetched only then. It uses the same
     * add-and-overwrite pattern as setSimpleMsgListener, so repeated calls without removal leave
     * earlier listeners registered.
     */
    @JSMethod(uiThread = false)
    public void setSignalingListener(JSONObject params, JSCallback signalingListenCallback) {
        this.signalingListenCallback = signalingListenCallback;
        signalingListener = getSignalingListener();
        mSignalingManager.addSignalingListener(signalingListener);

        callbackSucc(this.signalingListenCallback, true, true);
    }

    /**
     * Each handler copies the SDK's lists into a JSONArray so JS receives plain arrays, then sends
     * inviteId plus the party and data fields that the event carries.
     */
    private V2TIMSignalingListener getSignalingListener()
    {
        // 实现信令回调监听
        V2TIMSignalingListener signalingListener = new V2TIMSignalingListener() {

            // New invitation event. It carries inviter, groupId, the invitee array and the
            // free-form data string that the inviter attached.
            @Override
            public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data)
            {
                super.onReceiveNewInvitation(inviteID, inviter, groupID, inviteeList, data);

                if (signalingListenCallback == null) return;

                // Copies invitee ids one by one, in the SDK's order, into a fastjson array.
                JSONArray inviteeList_ret = new JSONArray();
                for (int i = 0; i < inviteeList.size(); i ++) {
                    inviteeList_ret.add(inviteeList.get(i));
                }

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onReceiveNewInvitation");
                jsonRet.put("inviteId", inviteID);
                jsonRet.put("inviter", inviter);
                jsonRet.put("groupId", groupID);
                jsonRet.put("inviteeList", inviteeList_ret);
                jsonRet.put("data", data);
                signalingListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Accept and reject events name the single invitee who answered, together with the
            // data string that invitee sent back.
            @Override
            public void onInviteeAccepted(String inviteID, String invitee, String data)
            {
                super.onInviteeAccepted(inviteID, invitee, data);

                if (signalingListenCallback == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onInviteeAccepted");
                jsonRet.put("inviteId", inviteID);
                jsonRet.put("invitee", invitee);
                jsonRet.put("data", data);
                signalingListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Mirrors onInviteeAccepted. Only eventType differs.
            @Override
            public void onInviteeRejected(String inviteID, String invitee, String data)
            {
                super.onInviteeRejected(inviteID, invitee, data);

                if (signalingListenCallback == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onInviteeRejected");
                jsonRet.put("inviteId", inviteID);
                jsonRet.put("invitee", invitee);
                jsonRet.put("data", data);
                signalingListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Cancel event. It names the inviter who cancelled and passes the cancel data.
            @Override
            public void onInvitationCancelled(String inviteID, String inviter, String data)
            {
                super.onInvitationCancelled(inviteID, inviter, data);

                if (signalingListenCallback == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onInvitationCancelled");
                jsonRet.put("inviteId", inviteID);
                jsonRet.put("inviter", inviter);
                jsonRet.put("data", data);
                signalingListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Timeout event. It lists the invitees who did not answer, copied the same way as in
            // onReceiveNewInvitation.
            @Override
            public void onInvitationTimeout(String inviteID, List<String> inviteeList)
            {
                super.onInvitationTimeout(inviteID, inviteeList);

                if (signalingListenCallback == null) return;

                JSONArray inviteeList_ret = new JSONArray();
                for (int i = 0; i < inviteeList.size(); i ++) {
                    inviteeList_ret.add(inviteeList.get(i));
                }
                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onInvitationTimeout");
                jsonRet.put("inviteId", inviteID);
                jsonRet.put("inviteeList", inviteeList_ret);
                signalingListenCallback.invokeAndKeepAlive(jsonRet);
            }

        };

        return signalingListener;
    }

    /**
     * Clears the callback, then detaches the newest signaling listener. Older listeners left by
     * repeated set calls stay attached but read the now-null field.
     */
    @JSMethod(uiThread = false)
    public void removeSignalingListener(JSONObject params, JSCallback callback)
    {
        if (signalingListenCallback != null) {
            signalingListenCallback = null;
        }

        mSignalingManager.removeSignalingListener(signalingListener);
        callbackSucc(callback);
    }

    /**
     * Invites one user. onlineUserOnly reads as false when absent. In that case a push info object
     * is always created and filled only when offlinePushInfo is present, while with onlineUserOnly
     * true the SDK gets null. The reply with inviteId goes out as soon as invite returns, before
     * the SDK reports the outcome. onSuccess adds nothing, and onError answers through the same
     * callback.
     */
    @JSMethod(uiThread = false)
    public void invite(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("invitee") || !params.containsKey("data")) {
            callbackParam(callback, "invitee和data为必填参数");
            return;
        }

        String invitee = params.getString("invitee");
        String data = params.getString("data");
        Boolean onlineUserOnly = params.getBooleanValue("onlineUserOnly");
        V2TIMOfflinePushInfo offlinePushInfo = null;
        if (!onlineUserOnly) {
            offlinePushInfo = new V2TIMOfflinePushInfo();
            if (params.containsKey("offlinePushInfo")) {
                JSONObject offlinePushInfo_json = params.getJSONObject("offlinePushInfo");
                // title and desc are both required once offlinePushInfo is given. Missing either
                // aborts with code 110 before anything is sent.
                if (!offlinePushInfo_json.containsKey("title") || !offlinePushInfo_json.containsKey("desc")) {
                    callbackParam(callback, "offlinePushInfo的title和desc参数为必填");
                    return;
                }

                String title = offlinePushInfo_json.getString("title");
                String desc = offlinePushInfo_json.getString("desc");
                offlinePushInfo.setTitle(title);
                offlinePushInfo.setDesc(desc);

                if (offlinePushInfo_json.containsKey("ext")) {
                    // ext is encoded with String.getBytes() in the platform default charset, not
                    // the explicit UTF-8 call used for custom message bodies.
                    byte[] ext = offlinePushInfo_json.getString("ext").getBytes();
                    offlinePushInfo.setExt(ext);
                }

                // Applied only when the key is present. Otherwise the push info keeps its own
                // default.
                if (offlinePushInfo_json.containsKey("disablePush")) {
                    boolean disablePush = offlinePushInfo_json.getBoolean("disablePush");
                    offlinePushInfo.disablePush(disablePush);
                }

                // channelId goes to the push info's Android channel-ID setter and is not used
                // anywhere else.
                if (offlinePushInfo_json.containsKey("channelId")) {
                    String channelId = offlinePushInfo_json.getString("channelId");
                    offlinePushInfo.setAndroidOPPOChannelID(channelId);
                }
            }
        }

        // timeout is 0 when absent and is passed to the SDK unchanged, with no unit conversion.
        int timeout = 0;
        if (params.containsKey("timeout")) {
            timeout = params.getIntValue("timeout");
        }

        // invite returns the new invitation's id at once. The callback only reports the later
        // delivery result.
        String inviteId = mSignalingManager.invite(invitee, data, onlineUserOnly, offlinePushInfo, timeout, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });

        // Built from the synchronous return value. This reply does not depend on the SDK callback
        // having fired.
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("inviteId", inviteId);
        callback.invoke(ret);
    }

    /**
     * Group variant. Invitees come from a JSON array of user ids, copied in order, and no offline
     * push info is built here. As in invite, the inviteId reply goes out before the SDK reports
     * the outcome.
     */
    @JSMethod(uiThread = false)
    public void inviteInGroup(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("inviteeList") || !params.containsKey("data")) {
            callbackParam(callback, "groupId、inviteeList和data为必填参数");
            return;
        }

        String groupId = params.getString("groupId");
        JSONArray inviteeList_json = params.getJSONArray("inviteeList");
        String data = params.getString("data");

        List<String> inviteeList = new ArrayList<>();
        for (int i = 0; i < inviteeList_json.size(); i ++) {
            inviteeList.add(inviteeList_json.getString(i));
        }

        // Absent onlineUserOnly reads as false through getBooleanValue.
        Boolean onlineUserOnly = params.getBooleanValue("onlineUserOnly");
        int timeout = 0;
        if (params.containsKey("timeout")) {
            timeout = params.getIntValue("timeout");
        }

        // 邀请群内用户参与群聊
        String inviteId = mSignalingManager.inviteInGroup(groupId, inviteeList, data, onlineUserOnly, timeout, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("inviteId", inviteId);
        callback.invoke(ret);
    }

    /**
     * Missing parameters here go through callbackFail, so JS sees code 911 instead of the 110 that
     * most other checks use.
     */
    @JSMethod(uiThread = false)
    public void cancel(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("inviteId") || !params.containsKey("data")) {
            callbackFail(callback, "inviteId和data为必填参数");
            return;
        }

        String inviteId = params.getString("inviteId");
        String data = params.getString("data");

        // The inviteId must come from an earlier invite or inviteInGroup reply, or from a received
        // invitation event.
        mSignalingManager.cancel(inviteId, data, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Answers an invitation received through the signaling listener. Parameter errors use code
     * 911, as in cancel.
     */
    @JSMethod(uiThread = false)
    public void accept(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("inviteId") || !params.containsKey("data")) {
            callbackFail(callback, "inviteId和data为必填参数");
            return;
        }

        String inviteId = params.getString("inviteId");
        String data = params.getString("data");

        mSignalingManager.accept(inviteId, data, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Rejects an invitation. Parameter errors use 911, and the SDK result is passed through
     * unchanged.
     */
    @JSMethod(uiThread = false)
    public void reject(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("inviteId") || !params.containsKey("data")) {
            callbackFail(callback, "inviteId和data为必填参数");
            return;
        }

        String inviteId = params.getString("inviteId");
        String data = params.getString("data");

        mSignalingManager.reject(inviteId, data, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Looks the message up by id first, because the signaling manager needs a message object and
     * not an id. An empty result is treated as an invalid msgId and answered with 911. Only the
     * first found message is used.
     */
    @JSMethod(uiThread = false)
    public void getSignalingInfo(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("msgId")) {
            callbackParam(callback, "msgId为必填参数");
            return;
        }

        String msgId = params.getString("msgId");
        List<String> list = new ArrayList<>();
        list.add(msgId);

        mTIMMessageManager.findMessages(list, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callbackFail(callback, "msgId参数值非法");
                    return;
                }
                V2TIMMessage msg = v2TIMMessages.get(0);

                // Decodes the message's signaling payload. The converted result is nested under
                // signalingInfo.
                V2TIMSignalingInfo info = mSignalingManager.getSignalingInfo(msg);
                JSONObject ret_info = dataModel.jsSignalingInfo(info);

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("signalingInfo", ret_info);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * All seven fields are required and businessId is the only optional one. actionType passes
     * through dataModel.txSingalingActionType before it is set, and timeout is used as given.
     */
    @JSMethod(uiThread = false)
    public void addInvitedSignaling(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("inviteId") || !params.containsKey("groupId") ||
            !params.containsKey("inviter") || !params.containsKey("inviteeList") ||
            !params.containsKey("data") || !params.containsKey("timeout") ||
            !params.containsKey("actionType")) {
            callbackParam(callback,  "inviteId、groupId、inviter、inviteeList、data、timeout、actionType参数为必填");
            return;
        }

        String inviteId = params.getString("inviteId");
        String groupId = params.getString("groupId");
        String inviter = params.getString("inviter");
        JSONArray inviteeList_json = params.getJSONArray("inviteeList");
        List<String> inviteeList = new ArrayList<>();
        // Invitee ids are copied in order from the JSON array into the list stored on the
        // signaling info.
        for (int i = 0; i < inviteeList_json.size(); i ++) {
            inviteeList.add(inviteeList_json.getString(i));
        }
        String data = params.getString("data");
        int timeout = params.getIntValue("timeout");
        int actionType = params.getIntValue("actionType");
        // The JS action value is mapped before it reaches setActionType, so JS uses the same
        // numbering that the data model defines.
        actionType = dataModel.txSingalingActionType(actionType);

        V2TIMSignalingInfo signalingInfo = new V2TIMSignalingInfo();
        signalingInfo.setInviteID(inviteId);
        signalingInfo.setGroupID(groupId);
        signalingInfo.setInviter(inviter);
        signalingInfo.setInviteeList(inviteeList);
        signalingInfo.setData(data);
        signalingInfo.setTimeout(timeout);
        signalingInfo.setActionType(actionType);

        // businessId is set only when supplied. Otherwise the signaling info keeps its default.
        if (params.containsKey("businessId")) {
            int businessId = params.getIntValue("businessId");
            signalingInfo.setBusinessID(businessId);
        }

        mSignalingManager.addInvitedSignaling(signalingInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Registers a new advanced listener on each call. The acknowledgement is built inline but has
     * the same shape as callbackSucc with keepAlive, so the JS function keeps receiving events.
     */
    @JSMethod(uiThread = false)
    public void setAdvancedMsgListener(JSONObject params, JSCallback advancedMsgListenCallback)
    {
        this.advancedMsgListenCallback = advancedMsgListenCallback;
        advancedMsgListener = getAdvancedMsgListener();
        mTIMMessageManager.addAdvancedMsgListener(advancedMsgListener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        this.advancedMsgListenCallback.invokeAndKeepAlive(ret);
    }

    /**
     * Turns each new message into one or more JS events. Messages without an attachment are sent
     * once. Image, sound, video and file messages first check whether the attachment already
     * exists under downloadDir; if it does not, they download it and re-send the same event
     * object, with a download field added, on each progress, error and success callback. One
     * message can therefore reach JS several times, and JS must treat later sends as updates of
     * the first.
     */
    private V2TIMAdvancedMsgListener getAdvancedMsgListener()
    {
        V2TIMAdvancedMsgListener advancedMsgListener = new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);

                if (advancedMsgListenCallback == null) return;

                // The SDK's element type is mapped by dataModel.jsElemType. The switch below
                // branches on the mapped value, which is also the elemType JS receives.
                int elemType = msg.getElemType();
                elemType = dataModel.jsElemType(elemType);
                // Converted once and shared by every event that this message produces, including
                // the download updates.
                JSONObject msg_ret = dataModel.jsMessage(msg, false);

                // Shared by every download callback of this message. For images and video, each
                // entry stays under its own key while the same object is re-sent. The sound and
                // file cases replace download directly and do not use this map.
                JSONObject download = new JSONObject();
                switch (elemType) {
                    // Cases 1 and 2 carry no attachment, so one event with the converted message
                    // is all that is sent.
                    case 1: {
                        JSONObject jsonRet = new JSONObject();
                        jsonRet.put("eventType", "onRecvNewMessage");
                        jsonRet.put("elemType", elemType);
                        jsonRet.put("message", msg_ret);
                        advancedMsgListenCallback.invokeAndKeepAlive(jsonRet);
                        break;
                    }
                    case 2: {
                        JSONObject jsonRet = new JSONObject();
                        jsonRet.put("eventType", "onRecvNewMessage");
                        jsonRet.put("elemType", elemType);
                        jsonRet.put("message", msg_ret);
                        advancedMsgListenCallback.invokeAndKeepAlive(jsonRet);
                        break;
                    }
                    case 3: {
                        // An image element can hold several images. Each one is checked and
                        // downloaded on its own, and all of them report into the same finalRet.
                        V2TIMImageElem image = msg.getImageElem();
                        List<V2TIMImageElem.V2TIMImage> imageList = image.getImageList();
                        JSONObject finalRet = new JSONObject();
                        finalRet.put("eventType", "onRecvNewMessage");
                        finalRet.put("elemType", elemType);
                        finalRet.put("message", msg_ret);
                        for (final V2TIMImageElem.V2TIMImage img : imageList) {

                            int imgType = dataModel.jsImageType(img.getType());
                            // The file name is downloadDir plus the UUID, with a prefix chosen
                            // from the mapped type. UUID "abc" with mapped type 1 gives
                            // downloadDir + "/1_abc", type 2 gives "/2_abc", and any other type
                            // keeps "/abc". Two images with the same UUID but different mapped
                            // types therefore land in separate files.
                            String imgPath = downloadDir + "/" + img.getUUID();
                            if (imgType == 1) {
                                imgPath = downloadDir + "/1_" + img.getUUID();
                            }
                            if (imgType == 2) {
                                imgPath = downloadDir + "/2_" + img.getUUID();
                            }

                            // An image already on disk sends the base event, without a download
                            // entry for it, and moves on to the next image. With several images
                            // already present, the same object is sent once per image.
                            if (new File(imgPath).exists()) {
                                advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                                continue;
                            }

                            // The download runs asynchronously, so the loop starts every missing
                            // image's download without waiting.
                            img.downloadImage(imgPath, new V2TIMDownloadCallback() {

                                @Override
                                public void onProgress(V2TIMElem.V2ProgressInfo progress) {
                                    // Checked again at callback time, because downloads finish
                                    // later and JS may have removed the listener in the meantime.
                                    if (advancedMsgListenCallback == null) return;

                                    JSONObject info_ret = dataModel.jsProgressInfo(progress);

                                    JSONObject jsonRet = new JSONObject();
                                    jsonRet.put("eventType", "onProgress");
                                    jsonRet.put("progressInfo", info_ret);

                                    // The key uses the raw SDK type from img.getType, not the
                                    // mapped imgType. JS therefore sees the SDK's own numbers as
                                    // keys inside download.
                                    int type = img.getType();
                                    download.put(String.valueOf(type), jsonRet);
                                    // Re-putting download on each callback is harmless, since it
                                    // is the same object. The put makes sure the key exists from
                                    // the first callback on.
                                    finalRet.put("download", download);

                                    advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    if (advancedMsgListenCallback == null) return;

                                    JSONObject jsonRet = new JSONObject();
                                    jsonRet.put("eventType", "onError");
                                    jsonRet.put("code", code);
                                    jsonRet.put("msg", msg);

                                    int type = img.getType();
                                    // An error for one image replaces only that image's entry.
                                    // Entries of other images in the same message stay as they
                                    // were.
                                    download.put(String.valueOf(type), jsonRet);
                                    finalRet.put("download", download);

                                    advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                                }

                                @Override
                                public void onSuccess() {
                                    if (advancedMsgListenCallback == null) return;

                                    JSONObject jsonRet = new JSONObject();
                                    jsonRet.put("eventType", "onSuccess");

                                    int type = img.getType();
                                    // Success leaves an entry without progressInfo. JS can read
                                    // the file from the same path this listener built.
                                    download.put(String.valueOf(type), jsonRet);
                                    finalRet.put("download", download);

                                    advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                                }
                            });
                        }

                        break;
                    }
                    case 4: {
                        V2TIMSoundElem sound = msg.getSoundElem();
                        JSONObject finalRet = new JSONObject();
                        finalRet.put("eventType", "onRecvNewMessage");
                        finalRet.put("elemType", elemType);
                        finalRet.put("message", msg_ret);
                        // Sound files use the bare UUID as the file name, with no type prefix.
                        String soundPath = downloadDir + "/" + sound.getUUID();
                        // When the file exists, one event without a download field is sent and no
                        // download starts.
                        if (new File(soundPath).exists()) {
                            advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                            break;
                        }
                        sound.downloadSound(soundPath, new V2TIMDownloadCallback() {

                            @Override
                            public void onProgress(V2TIMElem.V2ProgressInfo progress) {
                                if (advancedMsgListenCallback == null) return;

                                JSONObject info_ret = dataModel.jsProgressInfo(progress);

                                JSONObject jsonRet = new JSONObject();
                                jsonRet.put("eventType", "onProgress");
                                jsonRet.put("progressInfo", info_ret);

                                // Replaces any previous download value instead of merging into the
                                // shared map, so JS sees only the latest state of the single sound
                                // file.
                                finalRet.put("download", jsonRet);

                                advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if (advancedMsgListenCallback == null) return;

                                JSONObject jsonRet = new JSONObject();
                                jsonRet.put("eventType", "onError");
                                jsonRet.put("code", code);
                                jsonRet.put("msg", msg);

                                finalRet.put("download", jsonRet);

                                advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                            }

                            @Override
                            public void onSuccess() {
                                if (advancedMsgListenCallback == null) return;

                                JSONObject jsonRet = new JSONObject();
                                jsonRet.put("eventType", "onSuccess");

                                finalRet.put("download", jsonRet);

                                advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                            }

                        });
                        // Breaks right after starting the download. JS first hears of a sound
                        // message that needs downloading through its progress callbacks.
                        break;
                    }
                    case 5: {
                        V2TIMVideoElem videoElem = msg.getVideoElem();
                        JSONObject finalRet = new JSONObject();
                        finalRet.put("eventType", "onRecvNewMessage");
                        finalRet.put("elemType", elemType);
                        finalRet.put("message", msg_ret);
                        // Snapshot and video are handled independently. Each is stored under its
                        // own UUID and reported under the snapshot or video key of the shared
                        // download map.
                        String snapshotPath = downloadDir + "/" + videoElem.getSnapshotUUID();
                        // The snapshot download starts only when the snapshot is missing. Nothing
                        // is sent for it here when it already exists.
                        if (!new File(snapshotPath).exists()) {
                            videoElem.downloadSnapshot(snapshotPath, new V2TIMDownloadCallback() {

                                @Override
                                public void onProgress(V2TIMElem.V2ProgressInfo progress) {
                                    if (advancedMsgListenCallback == null) return;

                                    JSONObject snapshotProgress = dataModel.jsProgressInfo(progress);

                                    JSONObject jsonRet = new JSONObject();
                                    jsonRet.put("eventType", "onProgress");
                                    jsonRet.put("progressInfo", snapshotProgress);

                                    // Only the snapshot entry changes. A video entry written by
                                    // the other download stays in the same object.
                                    download.put("snapshot", jsonRet);
                                    finalRet.put("download", download);

                                    advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    if (advancedMsgListenCallback == null) return;

                                    JSONObject jsonRet = new JSONObject();
                                    jsonRet.put("eventType", "onError");
                                    jsonRet.put("code", code);
                                    jsonRet.put("msg", msg);

                                    download.put("snapshot", jsonRet);
                                    finalRet.put("download", download);

                                    advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                                }

                                @Override
                                public void onSuccess() {
                                    if (advancedMsgListenCallback == null) return;

                                    JSONObject jsonRet = new JSONObject();
                                    jsonRet.put("eventType", "onSuccess");

                                    download.put("snapshot", jsonRet);
                                    finalRet.put("download", download);

                                    advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                                }

                            });
                        }
                        String videoPath = downloadDir + "/" + videoElem.getVideoUUID();
                        // When the video must be downloaded, the switch breaks right after
                        // starting it, so JS learns of the message only through download
                        // callbacks. When the video is already on disk, the base event is sent
                        // below, even while a snapshot download may still be running.
                        if (!new File(videoPath).exists()) {
                            videoElem.downloadVideo(videoPath, new V2TIMDownloadCallback() {

                                @Override
                                public void onProgress(V2TIMElem.V2ProgressInfo progress) {
                                    if (advancedMsgListenCallback == null) return;

                                    JSONObject videoProgress = dataModel.jsProgressInfo(progress);

                                    JSONObject jsonRet = new JSONObject();
                                    jsonRet.put("eventType", "onProgress");
                                    jsonRet.put("progressInfo", videoProgress);

                                    // Progress for the video lives under the video key, next to
                                    // any snapshot entry, in one re-sent object.
                                    download.put("video", jsonRet);
                                    finalRet.put("download", download);

                                    advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    if (advancedMsgListenCallback == null) return;

                                    JSONObject jsonRet = new JSONObject();
                                    jsonRet.put("eventType", "onError");
                                    jsonRet.put("code", code);
                                    jsonRet.put("msg", msg);

                                    download.put("video", jsonRet);
                                    finalRet.put("download", download);

                                    advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                                }

                                @Override
                                public void onSuccess() {
                                    if (advancedMsgListenCallback == null) return;

                                    JSONObject jsonRet = new JSONObject();
                                    jsonRet.put("eventType", "onSuccess");

                                    download.put("video", jsonRet);
                                    finalRet.put("download", download);

                                    advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                                }
                            });
                            break;
                        }

                        // Reached only when the video file already existed. The event may carry a
                        // snapshot entry if that download has already reported.
                        advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                        break;
                    }
                    case 6: {
                        V2TIMFileElem fileElem = msg.getFileElem();
                        JSONObject finalRet = new JSONObject();
                        finalRet.put("eventType", "onRecvNewMessage");
                        finalRet.put("elemType", elemType);
                        finalRet.put("message", msg_ret);
                        // UUID and the last path component of the name form the target. For
                        // example, uuid "u1" and name "a.pdf" give downloadDir + "/u1_a.pdf".
                        String filePath = downloadDir + "/" + dataModel.txFileSaveName(fileElem);
                        // An existing file means a single event and no download.
                        if (new File(filePath).exists()) {
                            advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                            break;
                        }
                        fileElem.downloadFile(filePath, new V2TIMDownloadCallback() {

                            @Override
                            public void onProgress(V2TIMElem.V2ProgressInfo progress) {
                                if (advancedMsgListenCallback == null) return;

                                JSONObject info_ret = dataModel.jsProgressInfo(progress);

                                JSONObject jsonRet = new JSONObject();
                                jsonRet.put("eventType", "onProgress");
                                jsonRet.put("progressInfo", info_ret);

                                // As with sound, download holds only the latest event for this one
                                // file and not the shared map.
                                finalRet.put("download", jsonRet);

                                advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if (advancedMsgListenCallback == null) return;

                                JSONObject jsonRet = new JSONObject();
                                jsonRet.put("eventType", "onError");
                                jsonRet.put("code", code);
                                jsonRet.put("msg", msg);

                                finalRet.put("download", jsonRet);

                                advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                            }

                            @Override
                            public void onSuccess() {
                                if (advancedMsgListenCallback == null) return;

                                JSONObject jsonRet = new JSONObject();
                                jsonRet.put("eventType", "onSuccess");

                                finalRet.put("download", jsonRet);

                                advancedMsgListenCallback.invokeAndKeepAlive(finalRet);
                            }
                        });
                        break;
                    }
                    // Location, face and group-tips elements are converted by the data model and
                    // sent under elem in addition to message. No download is involved.
                    case 7: {
                        JSONObject locationElem = dataModel.jsLocationMsg(msg.getLocationElem());
                        JSONObject jsonRet = new JSONObject();
                        jsonRet.put("eventType", "onRecvNewMessage");
                        jsonRet.put("elemType", elemType);
                        jsonRet.put("elem", locationElem);
                        jsonRet.put("message", msg_ret);
                        advancedMsgListenCallback.invokeAndKeepAlive(jsonRet);
                        break;
                    }
                    // The face element is converted by jsFaceMsg and sent once, with the same keys
                    // as the location case.
                    case 8: {
                        JSONObject faceElem = dataModel.jsFaceMsg(msg.getFaceElem());
                        JSONObject jsonRet = new JSONObject();
                        jsonRet.put("eventType", "onRecvNewMessage");
                        jsonRet.put("elemType", elemType);
                        jsonRet.put("elem", faceElem);
                        jsonRet.put("message", msg_ret);
                        advancedMsgListenCallback.invokeAndKeepAlive(jsonRet);
                        break;
                    }
                    // Group tips are converted by jsGroupTipsMsg. They arrive through this
                    // listener like any other new message.
                    case 9: {
                        JSONObject groupTipsElem = dataModel.jsGroupTipsMsg(msg.getGroupTipsElem());
                        JSONObject jsonRet = new JSONObject();
                        jsonRet.put("eventType", "onRecvNewMessage");
                        jsonRet.put("elemType", elemType);
                        jsonRet.put("elem", groupTipsElem);
                        jsonRet.put("message", msg_ret);
                        advancedMsgListenCallback.invokeAndKeepAlive(jsonRet);
                        break;
                    }
                    // Mapped types outside 1 to 9 produce no event at all, so such messages never
                    // reach JS through this listener.
                    default:
                        break;
                }
            }

            // The whole receipt list goes out as one event, converted by jsMessageReceiptList.
            @Override
            public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
                super.onRecvC2CReadReceipt(receiptList);

                if (advancedMsgListenCallback == null) return;

                JSONArray msg_ret = dataModel.jsMessageReceiptList(receiptList);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onRecvC2CReadReceipt");
                jsonRet.put("receiptList", msg_ret);
                advancedMsgListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Only the id is sent. The map of created messages is not touched.
            @Override
            public void onRecvMessageRevoked(String msgID) {
                super.onRecvMessageRevoked(msgID);

                if (advancedMsgListenCallback == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onRecvMessageRevoked");
                jsonRet.put("msgId", msgID);
                advancedMsgListenCallback.invokeAndKeepAlive(jsonRet);
            }
        };

        return advancedMsgListener;
    }

    /**
     * Detaches first, then clears the callback. Download callbacks that have already started still
     * run and stop at their null checks.
     */
    @JSMethod(uiThread = false)
    public void removeAdvancedMsgListener(JSONObject params, JSCallback callback)
    {
        mTIMMessageManager.removeAdvancedMsgListener(advancedMsgListener);
        if (advancedMsgListenCallback != null) {
            advancedMsgListenCallback = null;
        }

        callbackSucc(callback);
    }

    /**
     * Builds a message without sending it. The message is stored in messageList under a new random
     * UUID, and the key is returned with the converted message so JS can later pass it to
     * sendMessage.
     */
    @JSMethod(uiThread = false)
    public void createTextMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("text")) {
            callbackParam(callback, "text为必填字段");
            return;
        }

        String text = params.getString("text");
        V2TIMMessage msg = mTIMMessageManager.createTextMessage(text);
        // UUID.randomUUID gives a fresh key on each call, so creating the same text twice yields
        // two independent entries.
        String messageKey = UUID.randomUUID().toString();
        messageList.put(messageKey, msg);

        if (msg == null) {
            callbackFail(callback, "创建消息失败");
            return;
        }

        // jsMessage receives false here, as in the advanced listener. Send success and local
        // insert pass true.
        JSONObject msg_ret = dataModel.jsMessage(msg, false);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("messageKey", messageKey);
        ret.put("message", msg_ret);
        callback.invoke(ret);
    }

    /**
     * userIdList is copied in order from the JSON array. Storing and replying follow
     * createTextMessage.
     */
    @JSMethod(uiThread = false)
    public void createTextAtMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("text") || !params.containsKey("userIdList")) {
            callbackParam(callback, "text和userIdList参数为必填");
            return;
        }

        String text = params.getString("text");

        JSONArray userIdList_json = params.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();
        for (int i = 0; i < userIdList_json.size(); i ++) {
            userIdList.add(userIdList_json.getString(i));
        }

        // The at-list and the text go to the SDK together. The returned message is then keyed like
        // any other created message.
        V2TIMMessage msg = mTIMMessageManager.createTextAtMessage(text, userIdList);

        String messageKey = UUID.randomUUID().toString();
        messageList.put(messageKey, msg);

        if (msg == null) {
            callbackFail(callback, "创建消息失败");
            return;
        }

        JSONObject msg_ret = dataModel.jsMessage(msg, false);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("messageKey", messageKey);
        ret.put("message", msg_ret);
        callback.invoke(ret);
    }

    /**
     * customMsg becomes UTF-8 bytes before the message is built, the same encoding
     * sendC2CCustomMessage uses.
     */
    @JSMethod(uiThread = false)
    public void createCustomMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("customMsg")) {
            callbackParam(callback, "customMsg为必填字段");
            return;
        }

        String customMsg = params.getString("customMsg");
        byte[] msgBytes = null;
        try {
            msgBytes = customMsg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            callbackFail(callback, e.getLocalizedMessage());
        }
        V2TIMMessage msg = mTIMMessageManager.createCustomMessage(msgBytes);

        String messageKey = UUID.randomUUID().toString();
        messageList.put(messageKey, msg);

        if (msg == null) {
            callbackFail(callback, "创建消息失败");
            return;
        }

        JSONObject msg_ret = dataModel.jsMessage(msg, false);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("messageKey", messageKey);
        ret.put("message", msg_ret);
        callback.invoke(ret);
    }

    /**
     * img is passed to the SDK as given, with no path conversion here.
     */
    @JSMethod(uiThread = false)
    public void createImageMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("img")) {
            callbackParam(callback, "img为必填字段");
            return;
        }

        String img = params.getString("img");

        V2TIMMessage msg = mTIMMessageManager.createImageMessage(img);

        String messageKey = UUID.randomUUID().toString();
        messageList.put(messageKey, msg);

        if (msg == null) {
            callbackFail(callback, "创建消息失败");
            return;
        }

        JSONObject msg_ret = dataModel.jsMessage(msg, false);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("messageKey", messageKey);
        ret.put("message", msg_ret);
        callback.invoke(ret);
    }

    /**
     * path and duration are both required. duration is read as an int and handed to the SDK
     * unchanged.
     */
    @JSMethod(uiThread = false)
    public void createSoundMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("path") || !params.containsKey("duration")) {
            callbackParam(callback, "path和duration为必填字段");
            return;
        }

        String path = params.getString("path");
        int duration = params.getIntValue("duration");

        V2TIMMessage msg = mTIMMessageManager.createSoundMessage(path, duration);
        String messageKey = UUID.randomUUID().toString();
        messageList.put(messageKey, msg);

        if (msg == null) {
            callbackFail(callback, "创建消息失败");
            return;
        }

        JSONObject msg_ret = dataModel.jsMessage(msg, false);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("messageKey", messageKey);
        ret.put("message", msg_ret);
        callback.invoke(ret);
    }

    @JSMethod(uiThread = false)
    public void createVideoMessage(JSONObject params, JSCallback callback)
    {
        // All four fields are required. The reply shape matches the other create methods.
        if (!params.containsKey("videoFilePath") || !params.containsKey("type") ||
            !params.containsKey("duration") || !params.containsKey("snapshotPath")) {
            callbackParam(callback, "videoFilePath、type、duration和snapshotPath参数为必填项");
            return;
        }

        String videoFilePath = params.getString("videoFilePath");
        String type = params.getString("type");
        // duration is read as a float and then cast, so 12.9 becomes 12, because the cast
        // truncates toward zero.
        int duration = (int) params.getFloatValue("duration");
        String snapshotPath = params.getString("snapshotPath");

        V2TIMMessage msg = mTIMMessageManager.createVideoMessage(videoFilePath, type, duration, snapshotPath);

        String messageKey = UUID.randomUUID().toString();
        messageList.put(messageKey, msg);

        if (msg == null) {
            callbackFail(callback, "创建消息失败");
            return;
        }

        JSONObject msg_ret = dataModel.jsMessage(msg, false);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("messageKey", messageKey);
        ret.put("message", msg_ret);
        callback.invoke(ret);
    }

    /**
     * filePath and fileName are both required. fileName is passed separately from the path, so it
     * need not match the path's last component.
     */
    @JSMethod(uiThread = false)
    public void createFileMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("filePath") || !params.containsKey("fileName")) {
            callbackParam(callback, "filePath和fileName参数为必填项");
            return;
        }

        String filePath = params.getString("filePath");
        String fileName = params.getString("fileName");

        // 创建文件消息
        V2TIMMessage msg = mTIMMessageManager.createFileMessage(filePath, fileName);

        String messageKey = UUID.randomUUID().toString();
        messageList.put(messageKey, msg);

        if (msg == null) {
            callbackFail(callback, "创建消息失败");
            return;
        }

        JSONObject msg_ret = dataModel.jsMessage(msg, false);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("messageKey", messageKey);
        ret.put("message", msg_ret);
        callback.invoke(ret);
    }

    /**
     * All three fields are required. The message is stored and returned like the other created
     * messages.
     */
    @JSMethod(uiThread = false)
    public void createLocationMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("desc") || !params.containsKey("longitude") || !params.containsKey("latitude")) {
            callbackParam(callback, "desc、longitude和latitude为必填项");
            return;
        }

        String desc = params.getString("desc");
        // Both coordinates are read with getDouble and unboxed into double. The presence check
        // above keeps absent keys out.
        double longitude = params.getDouble("longitude");
        double latitude = params.getDouble("latitude");

        V2TIMMessage msg = mTIMMessageManager.createLocationMessage(desc, longitude, latitude);

        String messageKey = UUID.randomUUID().toString();
        messageList.put(messageKey, msg);

        if (msg == null) {
            callbackFail(callback, "创建消息失败");
            return;
        }

        JSONObject msg_ret = dataModel.jsMessage(msg, false);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("messageKey", messageKey);
        ret.put("message", msg_ret);
        callback.invoke(ret);
    }

    /**
     * index and the UTF-8 bytes of dataMsg together form the face element.
     */
    @JSMethod(uiThread = false)
    public void createFaceMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("index") || !params.containsKey("dataMsg")) {
            callbackParam(callback, "index和dataMsg参数为必填项");
            return;
        }

        int index = params.getIntValue("index");
        String dataMsg = params.getString("dataMsg");
        byte[] dataBytes = null;
        try {
            dataBytes = dataMsg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            callbackFail(callback, e.getLocalizedMessage());
        }

        V2TIMMessage msg = mTIMMessageManager.createFaceMessage(index, dataBytes);

        String messageKey = UUID.randomUUID().toString();
        messageList.put(messageKey, msg);

        if (msg == null) {
            callbackFail(callback, "创建消息失败");
            return;
        }

        JSONObject msg_ret = dataModel.jsMessage(msg, false);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("messageKey", messageKey);
        ret.put("message", msg_ret);
        callback.invoke(ret);
    }

    /**
     * Sends a message created earlier, identified by messageKey. Progress events keep the callback
     * alive, while onError or onSuccess ends the exchange. A failed send leaves the entry in the
     * map, so the same key can be retried.
     */
    @JSMethod(uiThread = false)
    public void sendMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("messageKey")) {
            callbackParam(callback, "messageKey参数为必填");
            return;
        }

        String messageKey = params.getString("messageKey");

        // At least one of receiver and groupId must be present. The absent one is read as null by
        // getString and passed to the SDK that way.
        if (!params.containsKey("receiver") && !params.containsKey("groupId")) {
            callbackParam(callback, "receiver和groupId参数必须一个不为空");
            return;
        }

        // Looked up without removal. The entry is deleted only in onSuccess.
        V2TIMMessage msg = messageList.get(messageKey);

        String receiver = params.getString("receiver");
        String groupId = params.getString("groupId");
        // getIntValue gives 0 when priority is absent, and that 0 is then mapped like any supplied
        // value.
        int priority = 0;
        priority = params.getIntValue("priority");
        priority = dataModel.txMessagePriority(priority);
        // An absent onlineUserOnly reads as false, which means offline push info is built.
        Boolean onlineUserOnly = params.getBooleanValue("onlineUserOnly");

        V2TIMOfflinePushInfo offlinePushInfo = null;
        if (!onlineUserOnly) {
            offlinePushInfo = new V2TIMOfflinePushInfo();
            if (params.containsKey("offlinePushInfo")) {
                JSONObject offlinePushInfo_json = params.getJSONObject("offlinePushInfo");
                if (!offlinePushInfo_json.containsKey("title") || !offlinePushInfo_json.containsKey("desc")) {
                    // A missing title or desc is answered with code 911 built inline, in the shape
                    // callbackFail produces. invite uses code 110 for the same check.
                    JSONObject ret = new JSONObject();
                    ret.put("code", 911);
                    ret.put("msg", "offlinePushInfo的title和desc参数为必填");
                    callback.invoke(ret);
                    return;
                }

                String title = offlinePushInfo_json.getString("title");
                String desc = offlinePushInfo_json.getString("desc");
                offlinePushInfo.setTitle(title);
                offlinePushInfo.setDesc(desc);

                if (offlinePushInfo_json.containsKey("ext")) {
                    // ext uses the default charset, as in invite.
                    byte[] ext = offlinePushInfo_json.getString("ext").getBytes();
                    offlinePushInfo.setExt(ext);
                }

                if (offlinePushInfo_json.containsKey("disablePush")) {
                    boolean disablePush = offlinePushInfo_json.getBoolean("disablePush");
                    offlinePushInfo.disablePush(disablePush);
                }

                if (offlinePushInfo_json.containsKey("channelId")) {
                    offlinePushInfo.setAndroidOPPOChannelID(offlinePushInfo_json.getString("channelId"));
                }
            }
        }

        // One callback serves progress, error and success for this send.
        mTIMMessageManager.sendMessage(msg, receiver, groupId, priority, onlineUserOnly, offlinePushInfo, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                // Progress uses invokeAndKeepAlive so the JS function stays callable for the final
                // event.
                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onProgress");
                jsonRet.put("progress", progress);
                callback.invokeAndKeepAlive(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onError");
                jsonRet.put("code", code);
                jsonRet.put("msg", desc);
                // invoke here is final. No further event follows an error.
                callback.invoke(jsonRet);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // The key becomes invalid after a successful send. Sending again needs a new
                // create call.
                messageList.remove(messageKey);

                // The sent message is converted with the flag set to true, the same value used for
                // locally inserted messages.
                JSONObject msg_ret = dataModel.jsMessage(v2TIMMessage, true);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onSuccess");
                jsonRet.put("message", msg_ret);
                jsonRet.put("status", true);
                callback.invoke(jsonRet);
            }

        });
    }

    /**
     * With a non-empty msgId, the message is looked up first and passed as the paging anchor.
     * Without one, the SDK gets null as the anchor. count passes through unchanged.
     */
    @JSMethod(uiThread = false)
    public void getC2CHistoryMessageList(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("userId") || !params.containsKey("count")) {
            callbackParam(callback, "userId和count参数为必填");
            return;
        }

        String userId = params.getString("userId");
        int count = params.getIntValue("count");

        // getString gives null for an absent key, so an absent msgId and an empty one both take
        // the unanchored path below.
        if (params.getString("msgId") != null && params.getString("msgId").length() > 0) {

            String msgId = params.getString("msgId");
            List<String> list = new ArrayList<>();
            list.add(msgId);

            mTIMMessageManager.findMessages(list, new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                    // An id that matches nothing is answered with 911, with no fallback to a null
                    // anchor.
                    if (v2TIMMessages.size() == 0) {
                        callbackFail(callback, "msgId参数值非法");
                        return;
                    }
                    V2TIMMessage msg = v2TIMMessages.get(0);


                    // The inner call reuses the outer userId and count. Results are converted in
                    // the SDK's order.
                    mTIMMessageManager.getC2CHistoryMessageList(userId, count, msg, new V2TIMValueCallback<List<V2TIMMessage>>() {
                        @Override
                        public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                            JSONArray msg_ret = dataModel.jsMessageList(v2TIMMessages);

                            JSONObject ret = new JSONObject();
                            ret.put("status", true);
                            ret.put("messageList", msg_ret);
                            callback.invoke(ret);
                        }

                        @Override
                        public void onError(int code, String desc) {
                            callbackFail(callback, code, desc);
                        }
                    });
                }

                @Override
                public void onError(int code, String desc) {
                    callbackFail(callback, code, desc);
                }
            });

            // Returns so that the unanchored request below does not also run.
            return;
        }

        mTIMMessageManager.getC2CHistoryMessageList(userId, count, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                JSONArray msg_ret = dataModel.jsMessageList(v2TIMMessages);

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("messageList", msg_ret);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Same two-path structure as getC2CHistoryMessageList, keyed by groupId instead of userId.
     */
    @JSMethod(uiThread = false)
    public void getGroupHistoryMessageList(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("count")) {
            callbackParam(callback, "groupId和count为必填参数");
            return;
        }

        String groupId = params.getString("groupId");
        int count = params.getIntValue("count");

        // Absent and empty msgId both lead to a null anchor.
        if (params.getString("msgId") != null && params.getString("msgId").length() > 0) {

            String msgId = params.getString("msgId");
            List<String> list = new ArrayList<>();
            list.add(msgId);

            mTIMMessageManager.findMessages(list, new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                    if (v2TIMMessages.size() == 0) {
                        callbackFail(callback, "msgId参数值非法");
                        return;
                    }
                    V2TIMMessage msg = v2TIMMessages.get(0);


                    // The anchor found by id bounds the page. The reply shape matches the C2C
                    // variant.
                    mTIMMessageManager.getGroupHistoryMessageList(groupId, count, msg, new V2TIMValueCallback<List<V2TIMMessage>>() {
                        @Override
                        public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                            JSONArray msg_ret = dataModel.jsMessageList(v2TIMMessages);

                            JSONObject ret = new JSONObject();
                            ret.put("status", true);
                            ret.put("messageList", msg_ret);
                            callback.invoke(ret);
                        }

                        @Override
                        public void onError(int code, String desc) {
                            callbackFail(callback, code, desc);
                        }
                    });
                }

                @Override
                public void onError(int code, String desc) {
                    callbackFail(callback, code, desc);
                }
            });

            return;
        }

        mTIMMessageManager.getGroupHistoryMessageList(groupId, count, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                JSONArray msg_ret = dataModel.jsMessageList(v2TIMMessages);

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("messageList", msg_ret);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Revocation needs a message object, so the id is resolved first. A missing message gives code
     * 911 with a revoke-specific message.
     */
    @JSMethod(uiThread = false)
    public void revokeMessage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("msgId")) {
            callbackParam(callback, "msgId为必填参数");
            return;
        }

        String msgId = params.getString("msgId");
        List<String> list = new ArrayList<>();
        list.add(msgId);

        mTIMMessageManager.findMessages(list, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callbackFail(callback, "撤回消息不存在");
                    return;
                }
                V2TIMMessage msg = v2TIMMessages.get(0);

                // The SDK's answer is passed through. Receivers learn of the revocation through
                // onRecvMessageRevoked.
                mTIMMessageManager.revokeMessage(msg, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        callbackSucc(callback);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callbackFail(callback, code, desc);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Marks every message with that user as read. Only userId is read from params.
     */
    @JSMethod(uiThread = false)
    public void markC2CMessageAsRead(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("userId")) {
            callbackParam(callback, "userId为必填参数");
            return;
        }

        String userId = params.getString("userId");

        mTIMMessageManager.markC2CMessageAsRead(userId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Group counterpart of markC2CMessageAsRead. Only groupId is read from params.
     */
    @JSMethod(uiThread = false)
    public void markGroupMessageAsRead(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId")) {
            callbackParam(callback, "groupId为必填参数");
            return;
        }

        String groupId = params.getString("groupId");

        mTIMMessageManager.markGroupMessageAsRead(groupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Resolves the id to a message, then deletes only the local copy.
     */
    @JSMethod(uiThread = false)
    public void deleteMessageFromLocalStorage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("msgId")) {
            callbackParam(callback, "msgId为必填参数");
            return;
        }

        String msgId = params.getString("msgId");
        List<String> list = new ArrayList<>();
        list.add(msgId);

        mTIMMessageManager.findMessages(list, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callbackFail(callback, "msgId参数值非法");
                    return;
                }
                V2TIMMessage msg = v2TIMMessages.get(0);

                mTIMMessageManager.deleteMessageFromLocalStorage(msg, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        callbackSucc(callback);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callbackFail(callback, code, desc);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Ids are resolved to messages first. The call fails with 911 only when none resolve, and
     * otherwise deletes whatever subset was found, so JS is not told which ids matched nothing.
     */
    @JSMethod(uiThread = false)
    public void deleteMessages(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("msgIdList")) {
            callbackParam(callback, "msgIdList参数为必填");
            return;
        }

        JSONArray msgIdList_json = params.getJSONArray("msgIdList");
        List<String> msgIdList = new ArrayList<>();
        // Ids are copied in order. Duplicates are passed on as they are.
        for (int i = 0; i < msgIdList_json.size(); i ++) {
            msgIdList.add(msgIdList_json.getString(i));
        }

        mTIMMessageManager.findMessages(msgIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callbackFail(callback, "msgIdList参数值非法");
                    return;
                }

                mTIMMessageManager.deleteMessages(v2TIMMessages, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        callbackSucc(callback);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callbackFail(callback, code, desc);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * The message comes from messageList by key and stays there afterwards, so the same created
     * message can still be sent or inserted again.
     */
    @JSMethod(uiThread = false)
    public void insertGroupMessageToLocalStorage(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("messageKey") || !params.containsKey("groupId") || !params.containsKey("sender")) {
            callbackParam(callback, "messageKey、groupId和sender为必填参数");
            return;
        }

        String messageKey = params.getString("messageKey");
        V2TIMMessage msg = messageList.get(messageKey);
        String groupId = params.getString("groupId");
        String sender = params.getString("sender");

        // The SDK's copy of the inserted message is converted with true and returned, while
        // messageList keeps the original object.
        mTIMMessageManager.insertGroupMessageToLocalStorage(msg, groupId, sender, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                JSONObject msg_ret = dataModel.jsMessage(v2TIMMessage, true);

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("message", msg_ret);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * An empty result is a 911 failure and not an empty list.
     */
    @JSMethod(uiThread = false)
    public void findMessages(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("msgIdList")) {
            callbackParam(callback, "msgIdList参数为必填");
            return;
        }

        JSONArray msgIdList_json = params.getJSONArray("msgIdList");
        List<String> msgIdList = new ArrayList<>();
        for (int i = 0; i < msgIdList_json.size(); i ++) {
            msgIdList.add(msgIdList_json.getString(i));
        }

        // Results are converted in the order the SDK returns them, which may differ from the id
        // order.
        mTIMMessageManager.findMessages(msgIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callbackFail(callback, "查找消息不存在");
                    return;
                }
                JSONArray msg_ret = dataModel.jsMessageList(v2TIMMessages);

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("messageList", msg_ret);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Unlike the simple and signaling listeners, the group listener is built inline and set on
     * mTIMManager. The JS callback is acknowledged with keepAlive so it can receive group events.
     */
    @JSMethod(uiThread = false)
    public void setGroupListener(JSONObject params, JSCallback callback)
    {
        groupListenCallback = callback;
        mTIMManager.setGroupListener(new V2TIMGroupListener() {
            // Each group handler calls the base implementation, checks groupListenCallback,
            // converts member objects through the data model and sends groupId with an eventType
            // that names the handler.
            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberEnter(groupID, memberList);

                if (groupListenCallback == null) return;

                // Several members can enter in one event, so the list is converted as a whole.
                JSONArray memberList_ret = dataModel.jsGroupMemberInfoList(memberList);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onMemberEnter");
                jsonRet.put("groupId", groupID);
                jsonRet.put("memberList", memberList_ret);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // A single member leaving is converted alone, under member and not memberList.
            @Override
            public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
                super.onMemberLeave(groupID, member);

                if (groupListenCallback == null) return;

                JSONObject member_ret = dataModel.jsGroupMemberInfo(member);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onMemberLeave");
                jsonRet.put("groupId", groupID);
                jsonRet.put("member", member_ret);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Invite, kick, grant and revoke events carry the operator as opUser and the affected
            // members as a converted list.
            @Override
            public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberInvited(groupID, opUser, memberList);

                if (groupListenCallback == null) return;

                JSONObject opUser_ret = dataModel.jsGroupMemberInfo(opUser);
                JSONArray memberList_ret = dataModel.jsGroupMemberInfoList(memberList);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onMemberInvited");
                jsonRet.put("groupId", groupID);
                jsonRet.put("opUser", opUser_ret);
                jsonRet.put("memberList", memberList_ret);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            @Override
            public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberKicked(groupID, opUser, memberList);

                if (groupListenCallback == null) return;

                JSONObject opUser_ret = dataModel.jsGroupMemberInfo(opUser);
                JSONArray memberList_ret = dataModel.jsGroupMemberInfoList(memberList);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onMemberKicked");
                jsonRet.put("groupId", groupID);
                jsonRet.put("opUser", opUser_ret);
                jsonRet.put("memberList", memberList_ret);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Member change details are converted by jsGroupMemberChangeInfoList and sent as
            // infoList.
            @Override
            public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> v2TIMGroupMemberChangeInfoList) {
                super.onMemberInfoChanged(groupID, v2TIMGroupMemberChangeInfoList);

                if (groupListenCallback == null) return;

                JSONArray infoList_ret = dataModel.jsGroupMemberChangeInfoList(v2TIMGroupMemberChangeInfoList);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onMemberInfoChanged");
                jsonRet.put("groupId", groupID);
                jsonRet.put("infoList", infoList_ret);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Creation events carry only the group id.
            @Override
            public void onGroupCreated(String groupID) {
                super.onGroupCreated(groupID);

                if (groupListenCallback == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onGroupCreated");
                jsonRet.put("groupId", groupID);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Dismissal and recycling both name the operator as opUser.
            @Override
            public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
                super.onGroupDismissed(groupID, opUser);

                if (groupListenCallback == null) return;

                JSONObject opUser_ret = dataModel.jsGroupMemberInfo(opUser);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onGroupDismissed");
                jsonRet.put("groupId", groupID);
                jsonRet.put("opUser", opUser_ret);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            @Override
            public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
                super.onGroupRecycled(groupID, opUser);

                if (groupListenCallback == null) return;

                JSONObject opUser_ret = dataModel.jsGroupMemberInfo(opUser);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onGroupRecycled");
                jsonRet.put("groupId", groupID);
                jsonRet.put("opUser", opUser_ret);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Group info changes are converted as a list under infoList, the same key that member
            // changes use.
            @Override
            public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
                super.onGroupInfoChanged(groupID, changeInfos);

                if (groupListenCallback == null) return;

                JSONArray infoList_ret = dataModel.jsGroupChangeInfoList(changeInfos);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onGroupInfoChanged");
                jsonRet.put("groupId", groupID);
                jsonRet.put("infoList", infoList_ret);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // A join request carries the applicant as member and the applicant's reason as
            // opReason.
            @Override
            public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
                super.onReceiveJoinApplication(groupID, member, opReason);

                if (groupListenCallback == null) return;

                JSONObject member_ret = dataModel.jsGroupMemberInfo(member);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onReceiveJoinApplication");
                jsonRet.put("groupId", groupID);
                jsonRet.put("member", member_ret);
                jsonRet.put("opReason", opReason);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Reports the decision on an application as isAgreeJoin, together with the operator
            // and reason.
            @Override
            public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
                super.onApplicationProcessed(groupID, opUser, isAgreeJoin, opReason);

                if (groupListenCallback == null) return;

                JSONObject opUser_ret = dataModel.jsGroupMemberInfo(opUser);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onApplicationProcessed");
                jsonRet.put("opUser", opUser_ret);
                jsonRet.put("groupId", groupID);
                jsonRet.put("isAgreeJoin", isAgreeJoin);
                jsonRet.put("opReason", opReason);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // The operator and the promoted members are sent together in one event.
            @Override
            public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onGrantAdministrator(groupID, opUser, memberList);

                if (groupListenCallback == null) return;

                JSONObject opUser_ret = dataModel.jsGroupMemberInfo(opUser);
                JSONArray memberList_ret = dataModel.jsGroupMemberInfoList(memberList);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onGrantAdministrator");
                jsonRet.put("groupId", groupID);
                jsonRet.put("opUser", opUser_ret);
                jsonRet.put("opUser", opUser_ret);
                jsonRet.put("memberList", memberList_ret);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Same shape as onGrantAdministrator. Only eventType differs.
            @Override
            public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onRevokeAdministrator(groupID, opUser, memberList);

                if (groupListenCallback == null) return;

                JSONObject opUser_ret = dataModel.jsGroupMemberInfo(opUser);
                JSONArray memberList_ret = dataModel.jsGroupMemberInfoList(memberList);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onRevokeAdministrator");
                jsonRet.put("groupId", groupID);
                jsonRet.put("opUser", opUser_ret);
                jsonRet.put("memberList", memberList_ret);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Carries only the group id.
            @Override
            public void onQuitFromGroup(String groupID) {
                super.onQuitFromGroup(groupID);

                if (groupListenCallback == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onQuitFromGroup");
                jsonRet.put("groupId", groupID);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // customData is decoded as UTF-8 explicitly. If decoding throws, customDataStr stays
            // null and the event is still sent with a null customData.
            @Override
            public void onReceiveRESTCustomData(String groupID, byte[] customData) {
                super.onReceiveRESTCustomData(groupID, customData);

                if (groupListenCallback == null) return;

                String customDataStr = null;
                try {
                    customDataStr = new String(customData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    callbackFail(callback, e.getLocalizedMessage());
                }

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onReceiveRESTCustomData");
                jsonRet.put("groupId", groupID);
                jsonRet.put("customData", customDataStr);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

            // Copies the attribute map entry by entry into a JSON object with unchanged keys.
            // initGroupAttributes accepts the same object shape.
            @Override
            public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
                super.onGroupAttributeChanged(groupID, groupAttributeMap);

                if (groupListenCallback == null) return;

                JSONObject attributes = new JSONObject();
                for (Map.Entry<String, String> entry : groupAttributeMap.entrySet())
                {
                    attributes.put(entry.getKey(), entry.getValue());
                }

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onGroupAttributeChanged");
                jsonRet.put("groupId", groupID);
                jsonRet.put("attributes", attributes);
                groupListenCallback.invokeAndKeepAlive(jsonRet);
            }

        });

        // keepAlive acknowledgement, so the stored callback remains usable for group events.
        callbackSucc(this.groupListenCallback, true, true);
    }

    /**
     * Passes null to setGroupListener and clears the callback.
     */
    @JSMethod(uiThread = false)
    public void removeGroupListener(JSONObject params, JSCallback callback)
    {
        mTIMManager.setGroupListener(null);
        if (groupListenCallback != null) {
            groupListenCallback = null;
        }

        callbackSucc(callback);
    }

    /**
     * groupId is optional and null when absent. The reply returns the id the SDK reports.
     */
    @JSMethod(uiThread = false)
    public void createGroup(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupType") || !params.containsKey("groupName")) {
            callbackParam(callback, "groupType和groupName参数为必填");
            return;
        }

        String groupType = params.getString("groupType");
        String groupId = null;
        if (params.containsKey("groupId")) {
            groupId = params.getString("groupId");
        }
        String groupName = params.getString("groupName");

        mTIMManager.createGroup(groupType, groupId, groupName, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("groupId", s);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Full creation from a groupInfo object. Optional fields are set only when present, and
     * groupAddOpt and each member role are mapped from JS values by the data model. Without
     * memberList the SDK receives null rather than an empty list.
     */
    @JSMethod(uiThread = false)
    public void createGroupWithMemberList(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupInfo")) {
            callbackParam(callback, "groupInfo参数为必填");
            return;
        }

        JSONObject groupInfo = params.getJSONObject("groupInfo");

        // groupId, groupType and groupName are read without a presence check, so absent ones reach
        // the SDK as null.
        String groupId = groupInfo.getString("groupId");
        String groupType = groupInfo.getString("groupType");
        String groupName = groupInfo.getString("groupName");

        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupID(groupId);
        info.setGroupType(groupType);
        info.setGroupName(groupName);

        if (groupInfo.containsKey("notification")) {
            info.setNotification(groupInfo.getString("notification"));
        }

        if (groupInfo.containsKey("introduction")) {
            info.setIntroduction(groupInfo.getString("introduction"));
        }

        if (groupInfo.containsKey("faceUrl")) {
            info.setFaceUrl(groupInfo.getString("faceUrl"));
        }

        if (groupInfo.containsKey("isAllMuted")) {
            info.setAllMuted(groupInfo.getBooleanValue("isAllMuted"));
        }

        if (groupInfo.containsKey("groupAddOpt")) {
            int addOpt = groupInfo.getIntValue("groupAddOpt");
            addOpt = dataModel.txGroupAddOpt(addOpt);
            info.setGroupAddOpt(addOpt);
        }

        List<V2TIMCreateGroupMemberInfo> memberList = null;
        if (params.containsKey("memberList")) {
            JSONArray memberList_json = params.getJSONArray("memberList");
            memberList = new ArrayList<>();
            // userId is read without a check. role is read with getIntValue, so an absent role
            // becomes 0 before mapping.
            for (int i = 0; i < memberList_json.size(); i ++) {
                JSONObject member = memberList_json.getJSONObject(i);
                String userId = member.getString("userId");
                int role = member.getIntValue("role");
                role = dataModel.txGroupMemberRole(role);
                V2TIMCreateGroupMemberInfo memberInfo = new V2TIMCreateGroupMemberInfo();
                memberInfo.setUserID(userId);
                memberInfo.setRole(role);
                memberList.add(memberInfo);
            }
        }

        mTIMGroupManager.createGroup(info, memberList, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("groupId", s);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Both groupId and msg are required. msg is sent along with the join request.
     */
    @JSMethod(uiThread = false)
    public void joinGroup(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("msg")) {
            callbackParam(callback, "groupId和msg参数为必填");
            return;
        }

        String groupId = params.getString("groupId");
        String msg = params.getString("msg");

        // 申请加入群聊
        mTIMManager.joinGroup(groupId, msg, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Only groupId is read. The SDK result is passed through.
     */
    @JSMethod(uiThread = false)
    public void quitGroup(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId")) {
            callbackParam(callback, "groupId参数值为必填");
            return;
        }

        String groupId = params.getString("groupId");

        mTIMManager.quitGroup(groupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Same shape as quitGroup, with the SDK's dismiss call instead.
     */
    @JSMethod(uiThread = false)
    public void dismissGroup(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId")) {
            callbackParam(callback, "groupId参数值为必填");
            return;
        }

        String groupId = params.getString("groupId");

        mTIMManager.dismissGroup(groupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Reads no parameters. The SDK's group list is converted and returned as groupList.
     */
    @JSMethod(uiThread = false)
    public void getJoinedGroupList(JSONObject params, JSCallback callback)
    {
        mTIMGroupManager.getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                JSONArray groupList_ret = dataModel.jsGroupInfoList(v2TIMGroupInfos);

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("groupList", groupList_ret);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Ids are copied in order. The reply key is groupResultList, holding per-group results and not
     * bare infos.
     */
    @JSMethod(uiThread = false)
    public void getGroupsInfo(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupIdList")) {
            callbackParam(callback, "groupIdList参数值为必填");
            return;
        }

        JSONArray groupIdList_json = params.getJSONArray("groupIdList");
        List<String> groupIdList = new ArrayList<>();
        for (int i = 0; i < groupIdList_json.size(); i ++) {
            groupIdList.add(groupIdList_json.getString(i));
        }

        mTIMGroupManager.getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                JSONArray groupList_ret = dataModel.jsGroupInfoResultList(v2TIMGroupInfoResults);

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("groupResultList", groupList_ret);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Only keys present in params are copied, all at the top level of params, while
     * createGroupWithMemberList nests them under groupInfo. Fields not sent keep the info object's
     * defaults.
     */
    @JSMethod(uiThread = false)
    public void setGroupInfo(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId")) {
            callbackParam(callback, "groupId参数值为必填");
            return;
        }

        String groupId = params.getString("groupId");

        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupID(groupId);

        if (params.containsKey("groupName")) {
            info.setGroupName(params.getString("groupName"));
        }

        if (params.containsKey("groupType")) {
            info.setGroupType(params.getString("groupType"));
        }

        if (params.containsKey("faceUrl")) {
            info.setFaceUrl(params.getString("faceUrl"));
        }

        if (params.containsKey("groupAddOpt")) {
            int groupAddOpt = params.getIntValue("groupAddOpt");
            // Same JS-to-SDK mapping as createGroupWithMemberList uses for groupAddOpt.
            groupAddOpt = dataModel.txGroupAddOpt(groupAddOpt);
            info.setGroupAddOpt(groupAddOpt);
        }

        if (params.containsKey("notification")) {
            info.setNotification(params.getString("notification"));
        }

        if (params.containsKey("introduction")) {
            info.setIntroduction(params.getString("introduction"));
        }

        if (params.containsKey("isAllMuted")) {
            info.setAllMuted(params.getBooleanValue("isAllMuted"));
        }

        mTIMGroupManager.setGroupInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * opt passes through dataModel.txGroupRecvOpt. Success is built inline in the usual {status:
     * true} shape.
     */
    @JSMethod(uiThread = false)
    public void setReceiveMessageOpt(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("opt")) {
            callbackParam(callback, "groupId和opt参数为必填");
            return;
        }

        String groupId = params.getString("groupId");
        int opt = params.getIntValue("opt");
        opt = dataModel.txGroupRecvOpt(opt);

        mTIMGroupManager.setReceiveMessageOpt(groupId, opt, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code, desc);
            }
        });
    }

    /**
     * attributeList here is a JSON object whose keys and values become the map, for example
     * {"a":"1"}. setGroupAttributes takes an array of key/value objects instead.
     */
    @JSMethod(uiThread = false)
    public void initGroupAttributes(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("attributeList")) {
            callbackParam(callback, "groupId和attributeList参数为必填");
            return;
        }

        String groupId = params.getString("groupId");
        JSONObject attributeList_json = params.getJSONObject("attributeList");
        HashMap<String, String> attributeList = new HashMap<>();

        // Non-string values become text through getString, which calls toString, so {"n":5} stores
        // "5".
        for (String key : attributeList_json.keySet())
        {
            attributeList.put(key, attributeList_json.getString(key));
        }

        mTIMGroupManager.initGroupAttributes(groupId, attributeList, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Takes attributeList as an array of {key, value} objects, the same shape getGroupAttributes
     * returns.
     */
    @JSMethod(uiThread = false)
    public void setGroupAttributes(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("attributeList")) {
            callbackParam(callback, "groupId和attributeList参数为必填");
            return;
        }

        String groupId = params.getString("groupId");
        JSONArray attributeList_json = params.getJSONArray("attributeList");
        HashMap<String, String> attributeList = new HashMap<>();

        // Entries are inserted in order, so a repeated key keeps its last value:
        // [{key:"a",value:"1"},{key:"a",value:"2"}] ends as a=2.
        for (int i = 0; i < attributeList_json.size(); i++) {
            JSONObject attribute = attributeList_json.getJSONObject(i);
            attributeList.put(attribute.getString("key"), attribute.getString("value"));
        }

        mTIMGroupManager.setGroupAttributes(groupId, attributeList, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * keyList is copied in order from the JSON array. The SDK result is passed through unchanged.
     */
    @JSMethod(uiThread = false)
    public void deleteGroupAttributes(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("keyList")) {
            callbackParam(callback, "groupId和keyList参数为必填");
            return;
        }

        String groupId = params.getString("groupId");

        JSONArray keyList_json = params.getJSONArray("keyList");
        List<String> keyList = new ArrayList<>();

        for (int i = 0; i < keyList_json.size(); i++) {
            keyList.add(keyList_json.getString(i));
        }

        mTIMGroupManager.deleteGroupAttributes(groupId, keyList, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code, desc);
            }
        });
    }

    /**
     * Without keyList, an empty list is passed. The reply turns the returned map into an array of
     * {key, value} objects.
     */
    @JSMethod(uiThread = false)
    public void getGroupAttributes(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId")) {
            callbackParam(callback, "groupId参数为必填");
            return;
        }

        String groupId = params.getString("groupId");
        List<String> keys = new ArrayList<>();
        if (params.containsKey("keyList")) {
            JSONArray keyList_json = params.getJSONArray("keyList");

            for (int i = 0; i < keyList_json.size(); i++) {
                keys.add(keyList_json.getString(i));
            }
        }

        mTIMGroupManager.getGroupAttributes(groupId, keys, new V2TIMValueCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                JSONArray attributeList = new JSONArray();
                stringStringMap.keySet();
                // HashMap-style iteration order is whatever the SDK's map provides, so JS should
                // not rely on attribute order.
                for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    JSONObject attribute = new JSONObject();
                    attribute.put("key", key);
                    attribute.put("value", value);
                    attributeList.add(attribute);
                }

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("attributeList", attributeList);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code, desc);
            }
        });
    }

    /**
     * Returns the SDK's count under count. It is unboxed from Integer when put into the reply.
     */
    @JSMethod(uiThread = false)
    public void getGroupOnlineMemberCount(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId")) {
            callbackParam(callback, "groupId参数为必填");
            return;
        }

        String groupId = params.getString("groupId");

        mTIMGroupManager.getGroupOnlineMemberCount(groupId, new V2TIMValueCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("count", integer);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * filter is mapped by the data model. nextSeq is read as an int, and the reply carries the
     * SDK's next sequence for the following page. SDK errors go through callbackParam, which
     * produces the same {code, msg} shape as callbackFail.
     */
    @JSMethod(uiThread = false)
    public void getGroupMemberList(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("filter") || !params.containsKey("nextSeq")) {
            callbackParam(callback, "groupId、filter和nextSeq参数为必填");
            return;
        }

        String groupId = params.getString("groupId");
        int filter = params.getIntValue("filter");
        filter = dataModel.txGroupMemberFilter(filter);
        int nextSeq = params.getIntValue("nextSeq");

        mTIMGroupManager.getGroupMemberList(groupId, filter, nextSeq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult result) {
                JSONArray memberList_ret = dataModel.jsGroupMemberFullInfoList(result.getMemberInfoList());

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                // JS should pass this value back as nextSeq to fetch the next page.
                ret.put("nextSeq", result.getNextSeq());
                ret.put("memberList", memberList_ret);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackParam(callback, code, desc);
            }
        });
    }

    /**
     * memberList here is a plain array of user ids, copied in order.
     */
    @JSMethod(uiThread = false)
    public void getGroupMembersInfo(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("memberList")) {
            callbackParam(callback, "groupId和memberList参数为必填");
            return;
        }

        String groupId = params.getString("groupId");
        JSONArray memberList_json = params.getJSONArray("memberList");
        List<String> memberList = new ArrayList<>();

        for (int i = 0;i < memberList_json.size(); i++) {
            memberList.add(memberList_json.getString(i));
        }

        mTIMGroupManager.getGroupMembersInfo(groupId, memberList, new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfos) {
                JSONArray memberList_ret = dataModel.jsGroupMemberFullInfoList(v2TIMGroupMemberFullInfos);

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("memberList", memberList_ret);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Only userId and nameCard are copied into the update. A missing userId is answered with code
     * 110.
     */
    @JSMethod(uiThread = false)
    public void setGroupMemberInfo(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("info")) {
            callbackParam(callback, "groupId和info参数为必填");
            return;
        }

        String groupId = params.getString("groupId");

        JSONObject info_json = params.getJSONObject("info");
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
        String userId = info_json.getString("userId");

        // getString is null both for an absent key and for an explicit null, so either case is
        // rejected.
        if (userId == null) {
            callbackParam(callback, "info的userId参数为必填");
            return;
        }

        info.setUserID(userId);

        // nameCard is the only optional field copied. Other fields of the new info object keep
        // their defaults.
        if (info_json.containsKey("nameCard")) {
            info.setNameCard(info_json.getString("nameCard"));
        }

        mTIMGroupManager.setGroupMemberInfo(groupId, info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code, desc);
            }
        });
    }

    /**
     * All three fields are required. seconds is passed to the SDK as given.
     */
    @JSMethod(uiThread = false)
    public void muteGroupMember(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("userId") || !params.containsKey("seconds")) {
            callbackParam(callback, "groupId、userId和seconds参数为必填");
            return;
        }

        String groupId = params.getString("groupId");
        String userId = params.getString("userId");
        int seconds = params.getIntValue("seconds");

        mTIMGroupManager.muteGroupMember(groupId, userId, seconds, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code, desc);
            }
        });
    }

    /**
     * User ids are copied in order. The per-user results come back as resultList.
     */
    @JSMethod(uiThread = false)
    public void inviteUserToGroup(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("userIdList")) {
            callbackParam(callback, "groupId和userIdList参数为必填");
            return;
        }

        String groupId = params.getString("groupId");
        JSONArray userIdList_json = params.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();

        for (int i = 0; i < userIdList_json.size(); i ++) {
            userIdList.add(userIdList_json.getString(i));
        }

        mTIMGroupManager.inviteUserToGroup(groupId, userIdList, new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResults) {
                JSONArray resultList_ret = dataModel.jsGroupMemberOperationResultList(v2TIMGroupMemberOperationResults);

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("resultList", resultList_ret);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * memberList holds user ids and not member objects, and reason is required. Per-user results
     * are returned in resultList.
     */
    @JSMethod(uiThread = false)
    public void kickGroupMember(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("memberList") || !params.containsKey("reason")) {
            callbackParam(callback, "groupId、memberList和reason参数为必填");
            return;
        }

        String groupId = params.getString("groupId");

        JSONArray userIdList_json = params.getJSONArray("memberList");
        List<String> memberList = new ArrayList<>();

        for (int i = 0; i < userIdList_json.size(); i ++) {
            memberList.add(userIdList_json.getString(i));
        }

        String reason = params.getString("reason");

        mTIMGroupManager.kickGroupMember(groupId, memberList, reason, new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResults) {
                JSONArray resultList_ret = dataModel.jsGroupMemberOperationResultList(v2TIMGroupMemberOperationResults);

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("resultList", resultList_ret);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * role passes through dataModel.txGroupMemberRole, the same mapping used when creating a group
     * with members.
     */
    @JSMethod(uiThread = false)
    public void setGroupMemberRole(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("userId") || !params.containsKey("role")) {
            callbackParam(callback, "groupId、userId和role参数为必填");
            return;
        }

        String groupId = params.getString("groupId");
        String userId = params.getString("userId");
        int role = params.getIntValue("role");
        role = dataModel.txGroupMemberRole(role);

        mTIMGroupManager.setGroupMemberRole(groupId, userId, role, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code, desc);
            }
        });
    }

    /**
     * Both ids are required. The SDK's answer is passed through.
     */
    @JSMethod(uiThread = false)
    public void transferGroupOwner(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupId") || !params.containsKey("userId")) {
            callbackParam(callback, "groupId和userId参数值不能为空");
            return;
        }

        String groupId = params.getString("groupId");
        String userId = params.getString("userId");

        mTIMGroupManager.transferGroupOwner(groupId, userId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code, desc);
            }
        });

    }

    /**
     * Replaces the cached list on each success, so indexes from an earlier fetch may point to
     * different applications afterwards.
     */
    @JSMethod(uiThread = false)
    public void getGroupApplicationList(JSONObject params, JSCallback callback)
    {
        mTIMGroupManager.getGroupApplicationList(new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onSuccess(V2TIMGroupApplicationResult v2TIMGroupApplicationResult) {
                mGroupApplicationList = v2TIMGroupApplicationResult.getGroupApplicationList();
                JSONArray applicationList_ret = dataModel.jsGroupApplicationList(mGroupApplicationList);

                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("unreadCount", v2TIMGroupApplicationResult.getUnreadCount());
                result.put("applicationList", applicationList_ret);
                callback.invoke(result);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code, desc);
            }
        });
    }

    /**
     * Missing parameters go through callbackFail with code 911. index must be valid for the list
     * from the last successful getGroupApplicationList, so that method must run before this one;
     * otherwise the call is answered with code 911 as well.
     */
    @JSMethod(uiThread = false)
    public void acceptGroupApplication(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("reason") || !params.containsKey("index")) {
            callbackFail(callback, "index和reason参数值不能为空");
            return;
        }

        String reason = params.getString("reason");
        int index = params.getIntValue("index");
        // Bounds are checked against the cache: with three cached applications, index 3 or -1 is
        // rejected.
        if (mGroupApplicationList == null || index < 0 || index >= mGroupApplicationList.size()) {
            callbackFail(callback, "index超出申请列表范围");
            return;
        }

        V2TIMGroupApplication v2TIMGroupApplication = mGroupApplicationList.get(index);

        mTIMGroupManager.acceptGroupApplication(v2TIMGroupApplication, reason, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code, desc);
            }
        });
    }

    /**
     * Same lookup as acceptGroupApplication, but missing parameters give code 110 here.
     */
    @JSMethod(uiThread = false)
    public void refuseGroupApplication(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("reason") || !params.containsKey("index")) {
            callbackParam(callback, "reason和index参数为必填");
            return;
        }

        String reason = params.getString("reason");
        int index = params.getIntValue("index");
        // The same bounds rule as accept. A list that was never fetched is rejected too.
        if (mGroupApplicationList == null || index < 0 || index >= mGroupApplicationList.size()) {
            callbackFail(callback, "index超出申请列表范围");
            return;
        }

        V2TIMGroupApplication v2TIMGroupApplication = mGroupApplicationList.get(index);

        mTIMGroupManager.refuseGroupApplication(v2TIMGroupApplication, reason, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code, desc);
            }
        });
    }

    /**
     * Reads no parameters. It does not change the cached application list.
     */
    @JSMethod(uiThread = false)
    public void setGroupApplicationRead(JSONObject params, JSCallback callback)
    {
        mTIMGroupManager.setGroupApplicationRead(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code, desc);
            }
        });
    }

    /**
     * Alias that forwards the same params and callback, so both names behave identically.
     */
    @JSMethod(uiThread = false)
    public void setOfflinePushSettings(JSONObject params, JSCallback callback)
    {
        setOfflinePushConfig(params, callback);
    }

    /**
     * businessId is read as a long and deviceToken as a string. Both are required before the
     * config is built.
     */
    @JSMethod(uiThread = false)
    public void setOfflinePushConfig(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("businessId") || !params.containsKey("deviceToken")) {
            callbackParam(callback, "businessId和deviceToken为必填参数");
            return;
        }

        long businessId = params.getLongValue("businessId");
        String deviceToken = params.getString("deviceToken");

        V2TIMOfflinePushConfig config = new V2TIMOfflinePushConfig(businessId, deviceToken);

        mTIMOfflinePushManager.setOfflinePushConfig(config, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * unreadCount is required and passed to the SDK as given.
     */
    @JSMethod(uiThread = false)
    public void doBackground(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("unreadCount")) {
            callbackParam(callback, "unreadCount参数为必填");
            return;
        }

        int unreadCount = params.getIntValue("unreadCount");

        mTIMOfflinePushManager.doBackground(unreadCount, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Reads no parameters. It is the counterpart of doBackground.
     */
    @JSMethod(uiThread = false)
    public void doForground(JSONObject params, JSCallback callback)
    {
        mTIMOfflinePushManager.doForeground(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Sets a new listener object on the conversation manager on each call. The acknowledgement
     * uses keepAlive so the callback stays usable for events.
     */
    @JSMethod(uiThread = false)
    public void setConversationListener(JSONObject params, JSCallback callback)
    {
        conversationListenerContext = callback;
        mTIMConversationManager.setConversationListener(getConversationListener());

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        conversationListenerContext.invokeAndKeepAlive(ret);
    }

    /**
     * Each handler checks conversationListenerContext at event time and sends an eventType naming
     * the handler.
     */
    @JSMethod(uiThread = false)
    private V2TIMConversationListener getConversationListener()
    {
        V2TIMConversationListener conversationListener = new V2TIMConversationListener() {
            // The three sync events carry no data, only their eventType.
            @Override
            public void onSyncServerStart() {
                super.onSyncServerStart();

                if (conversationListenerContext == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onSyncServerStart");
                conversationListenerContext.invokeAndKeepAlive(jsonRet);
            }

            @Override
            public void onSyncServerFinish() {
                super.onSyncServerFinish();

                if (conversationListenerContext == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onSyncServerFinish");
                conversationListenerContext.invokeAndKeepAlive(jsonRet);
            }

            @Override
            public void onSyncServerFailed() {
                super.onSyncServerFailed();

                if (conversationListenerContext == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onSyncServerFailed");
                conversationListenerContext.invokeAndKeepAlive(jsonRet);
            }

            // New and changed conversation lists are both converted by jsConversationList and sent
            // as conversationList.
            @Override
            public void onNewConversation(List<V2TIMConversation> list) {
                super.onNewConversation(list);

                if (conversationListenerContext == null) return;

                JSONArray conversationList_ret = dataModel.jsConversationList(list);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onNewConversation");
                jsonRet.put("conversationList", conversationList_ret);
                conversationListenerContext.invokeAndKeepAlive(jsonRet);
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> list) {
                super.onConversationChanged(list);

                if (conversationListenerContext == null) return;

                JSONArray conversationList_ret = dataModel.jsConversationList(list);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onConversationChanged");
                jsonRet.put("conversationList", conversationList_ret);
                conversationListenerContext.invokeAndKeepAlive(jsonRet);
            }
        };

        return conversationListener;
    }

    /**
     * Passes null to the manager, then clears the callback.
     */
    @JSMethod(uiThread = false)
    public void removeConversationListener(JSONObject params, JSCallback callback)
    {
        mTIMConversationManager.setConversationListener(null);
        if (conversationListenerContext != null) {
            conversationListenerContext = null;
        }

        callbackSucc(callback);
    }

    /**
     * nextSeq is read as a long and count as an int. The reply returns the SDK's next sequence and
     * isFinished, so JS can request the following page.
     */
    @JSMethod(uiThread = false)
    public void getConversationList(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("nextSeq") || !params.containsKey("count")) {
            callbackParam(callback, "nextSeq和count为参数为必填项");
            return;
        }

        long nextSeq = params.getLong("nextSeq");
        int count = params.getIntValue("count");

        mTIMConversationManager.getConversationList(nextSeq, count, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                JSONArray conversationList_ret = dataModel.jsConversationList(v2TIMConversationResult.getConversationList());

                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("nextSeq", v2TIMConversationResult.getNextSeq());
                ret.put("isFinished", v2TIMConversationResult.isFinished());
                ret.put("conversationList", conversationList_ret);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * The conversation id is passed as JS gave it.
     */
    @JSMethod(uiThread = false)
    public void deleteConversation(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("conversationId")) {
            callbackParam(callback, "conversationId参数为必填项");
            return;
        }

        String conversationId = params.getString("conversationId");

        mTIMConversationManager.deleteConversation(conversationId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Both the id and the draft text are required. The SDK's answer is passed through.
     */
    @JSMethod(uiThread = false)
    public void setConversationDraft(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("conversationId") || !params.containsKey("draftText")) {
            callbackParam(callback, "conversationId和draftText参数为必填");
            return;
        }

        String conversationId = params.getString("conversationId");
        String draftText = params.getString("draftText");

        mTIMConversationManager.setConversationDraft(conversationId, draftText, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Ids are copied into an ArrayList in order. The profiles come back as infoList.
     */
    @JSMethod(uiThread = false)
    public void getUsersInfo(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("userIdList")) {
            callbackParam(callback, "userIdList参数为必填");
            return;
        }

        ArrayList<String> userIdList = new ArrayList<>();
        JSONArray userIdList_json = params.getJSONArray("userIdList");

        for (int i = 0; i < userIdList_json.size(); i ++) {
            userIdList.add(userIdList_json.getString(i));
        }

        mTIMManager.getUsersInfo(userIdList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                JSONArray infoList_ret = dataModel.jsUserFullInfoList(v2TIMUserFullInfos);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("infoList", infoList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * No field is required, and only keys that are present are copied. gender and allowType are
     * mapped by the data model, and the JS key nickName sets the nickname.
     */
    @JSMethod(uiThread = false)
    public void setSelfInfo(JSONObject params, JSCallback callback)
    {
        V2TIMUserFullInfo userFullInfo = new V2TIMUserFullInfo();

        if (params.containsKey("selfSignature")) {
            userFullInfo.setSelfSignature(params.getString("selfSignature"));
        }

        if (params.containsKey("gender")) {
            int gender = params.getIntValue("gender");
            gender = dataModel.txGender(gender);
            userFullInfo.setGender(gender);
        }

        if (params.containsKey("allowType")) {
            int allowType = params.getIntValue("allowType");
            allowType = dataModel.txFriendAllowType(allowType);
            userFullInfo.setAllowType(allowType);
        }

        if (params.containsKey("nickName")) {
            userFullInfo.setNickname(params.getString("nickName"));
        }

        if (params.containsKey("faceUrl")) {
            userFullInfo.setFaceUrl(params.getString("faceUrl"));
        }

        mTIMManager.setSelfInfo(userFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Ids are copied in order. The per-user results come back as resultList.
     */
    @JSMethod(uiThread = false)
    public void addToBlackList(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("userIdList")) {
            callbackParam(callback, "userIdList参数为必填");
            return;
        }

        JSONArray userIdList_json = params.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();
        for (int i = 0; i < userIdList_json.size(); i ++) {
            userIdList.add(userIdList_json.getString(i));
        }

        mTIMFriendshipManager.addToBlackList(userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONArray resultList_ret = dataModel.jsFriendOperationResultList(v2TIMFriendOperationResults);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("resultList", resultList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Counterpart of addToBlackList, with the same input and reply shapes.
     */
    @JSMethod(uiThread = false)
    public void deleteFromBlackList(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("userIdList")) {
            callbackParam(callback, "userIdList参数为必填");
            return;
        }

        JSONArray userIdList_json = params.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();

        for (int i = 0; i < userIdList_json.size(); i ++) {
            userIdList.add(userIdList_json.getString(i));
        }

        mTIMFriendshipManager.deleteFromBlackList(userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONArray resultList_ret = dataModel.jsFriendOperationResultList(v2TIMFriendOperationResults);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status",true);
                jsonRet.put("resultList", resultList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Reads no parameters. The blacklist is converted with the friend-info converter.
     */
    @JSMethod(uiThread = false)
    public void getBlackList(JSONObject params, JSCallback callback)
    {
        mTIMFriendshipManager.getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                JSONArray infoList_ret = dataModel.jsFriendInfoList(v2TIMFriendInfos);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("infoList", infoList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Sets a new friendship listener on each call and acknowledges with keepAlive.
     */
    @JSMethod(uiThread = false)
    public void setFriendListener(JSONObject params, JSCallback callback)
    {
        friendListenerContext = callback;
        mTIMFriendshipManager.setFriendListener(getFriendshipListener());

        callbackSucc(friendListenerContext, true, true);
    }

    /**
     * Each handler checks friendListenerContext and sends either converted infos or plain id
     * arrays under an eventType naming the handler.
     */
    @JSMethod(uiThread = false)
    private V2TIMFriendshipListener getFriendshipListener()
    {
        V2TIMFriendshipListener friendshipListener = new V2TIMFriendshipListener() {

            // New applications are converted as a whole list. The cached mTimFriendApplicationList
            // is not refreshed here, so index-based calls still use the last fetched list.
            @Override
            public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
                super.onFriendApplicationListAdded(applicationList);

                if (friendListenerContext == null) return;

                JSONArray applicationList_ret = dataModel.jsFriendApplicationList(applicationList);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onFriendApplicationListAdded");
                jsonRet.put("applicationList", applicationList_ret);
                friendListenerContext.invokeAndKeepAlive(jsonRet);
            }

            // Deletions arrive as bare user ids, copied into a JSON array.
            @Override
            public void onFriendApplicationListDeleted(List<String> userIDList) {
                super.onFriendApplicationListDeleted(userIDList);

                if (friendListenerContext == null) return;

                JSONArray userIdList_ret = new JSONArray();

                for (String id : userIDList) {
                    userIdList_ret.add(id);
                }

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onFriendApplicationListDeleted");
                jsonRet.put("userIdList", userIdList_ret);
                friendListenerContext.invokeAndKeepAlive(jsonRet);
            }

            // Carries no data, only its eventType.
            @Override
            public void onFriendApplicationListRead() {
                super.onFriendApplicationListRead();

                if (friendListenerContext == null) return;

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onFriendApplicationListRead");
                friendListenerContext.invokeAndKeepAlive(jsonRet);
            }

            // Added friends are converted by jsFriendInfoList and sent as infoList.
            @Override
            public void onFriendListAdded(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                super.onFriendListAdded(v2TIMFriendInfos);

                if (friendListenerContext == null) return;

                JSONArray friendList_ret = dataModel.jsFriendInfoList(v2TIMFriendInfos);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onFriendListAdded");
                jsonRet.put("infoList", friendList_ret);
                friendListenerContext.invokeAndKeepAlive(jsonRet);
            }

            // Deleted friends arrive as ids only.
            @Override
            public void onFriendListDeleted(List<String> userIDList) {
                super.onFriendListDeleted(userIDList);

                if (friendListenerContext == null) return;

                JSONArray userIdList_ret = new JSONArray();

                for (String id : userIDList) {
                    userIdList_ret.add(id);
                }

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onFriendListDeleted");
                jsonRet.put("userIdList", userIdList_ret);
                friendListenerContext.invokeAndKeepAlive(jsonRet);
            }

            // Blacklist additions use the same converter and key as friend additions.
            @Override
            public void onBlackListAdd(List<V2TIMFriendInfo> infoList) {
                super.onBlackListAdd(infoList);

                if (friendListenerContext == null) return;

                JSONArray blackList_ret = dataModel.jsFriendInfoList(infoList);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onBlackListAdd");
                jsonRet.put("infoList", blackList_ret);
                friendListenerContext.invokeAndKeepAlive(jsonRet);
            }

            // Blacklist removals arrive as ids, copied in order.
            @Override
            public void onBlackListDeleted(List<String> userIDList) {
                super.onBlackListDeleted(userIDList);

                if (friendListenerContext == null) return;

                JSONArray userIdList_ret = new JSONArray();

                for (String id : userIDList) {
                    userIdList_ret.add(id);
                }

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onBlackListDeleted");
                jsonRet.put("userIdList", userIdList_ret);
                friendListenerContext.invokeAndKeepAlive(jsonRet);
            }

            // Changed friends are sent with the same converter and key as added friends.
            @Override
            public void onFriendInfoChanged(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                super.onFriendInfoChanged(v2TIMFriendInfos);

                if (friendListenerContext == null) return;

                JSONArray friendList_ret = dataModel.jsFriendInfoList(v2TIMFriendInfos);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("eventType", "onFriendInfoChanged");
                jsonRet.put("infoList", friendList_ret);
                friendListenerContext.invokeAndKeepAlive(jsonRet);
            }
        };

        return friendshipListener;
    }

    /**
     * Passes null to the manager, then clears the callback.
     */
    @JSMethod(uiThread = false)
    public void removeFriendListener(JSONObject params, JSCallback callback)
    {
        mTIMFriendshipManager.setFriendListener(null);
        if (friendListenerContext != null) {
            friendListenerContext = null;
        }

        callbackSucc(callback);
    }

    /**
     * Reads no parameters. The friend list comes back as infoList.
     */
    @JSMethod(uiThread = false)
    public void getFriendList(JSONObject params, JSCallback callback)
    {
        mTIMFriendshipManager.getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                JSONArray friendList_ret = dataModel.jsFriendInfoList(v2TIMFriendInfos);


                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("infoList", friendList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * The per-user results come back as resultList, not infoList.
     */
    @JSMethod(uiThread = false)
    public void getFriendsInfo(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("userIdList")) {
            callbackParam(callback, "userIdList参数为必填");
            return;
        }

        JSONArray userIdList_json = params.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();

        for (int i = 0; i < userIdList_json.size(); i ++) {
            userIdList.add(userIdList_json.getString(i));
        }

        mTIMFriendshipManager.getFriendsInfo(userIdList, new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfoResult> v2TIMFriendInfoResults) {
                JSONArray resultList_ret = dataModel.jsFriendInfoResultList(v2TIMFriendInfoResults);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("resultList", resultList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Only friendRemark can be changed besides the required userId.
     */
    @JSMethod(uiThread = false)
    public void setFriendInfo(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }

        V2TIMFriendInfo info = new V2TIMFriendInfo();

        info.setUserID(params.getString("userId"));

        if (params.containsKey("friendRemark")) {
            String friendRemark = params.getString("friendRemark");
            info.setFriendRemark(friendRemark);
        }

        mTIMFriendshipManager.setFriendInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Only userId is required. Remark, wording, source and type are added only when present, and
     * addType passes through txFriendType.
     */
    @JSMethod(uiThread = false)
    public void addFriend(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }

        String userId = params.getString("userId");
        V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(userId);

        if (params.containsKey("friendRemark")) {
            application.setFriendRemark(params.getString("friendRemark"));
        }

        if (params.containsKey("addWording")) {
            application.setAddWording(params.getString("addWording"));
        }

        if (params.containsKey("addSource")) {
            String addSource = params.getString("addSource");
            application.setAddSource(addSource);
        }

        if (params.containsKey("addType")) {
            int addType = params.getIntValue("addType");
            addType = dataModel.txFriendType(addType);
            application.setAddType(addType);
        }

        mTIMFriendshipManager.addFriend(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                JSONObject result_ret = dataModel.jsFriendOperationResult(v2TIMFriendOperationResult);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("result", result_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * deleteType passes through txFriendType, the same mapping addFriend and checkFriend use.
     */
    @JSMethod(uiThread = false)
    public void deleteFromFriendList(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("userIdList") || !params.containsKey("deleteType")) {
            callbackParam(callback, "userIdList和deleteType参数为必填");
            return;
        }

        JSONArray userIdList_json = params.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();

        for (int i = 0; i < userIdList_json.size(); i ++) {
            userIdList.add(userIdList_json.getString(i));
        }

        int deleteType = params.getIntValue("deleteType");
        deleteType = dataModel.txFriendType(deleteType);

        mTIMFriendshipManager.deleteFromFriendList(userIdList, deleteType, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONArray resultList_ret = dataModel.jsFriendOperationResultList(v2TIMFriendOperationResults);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("resultList", resultList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * checkType is mapped like deleteType. One result object comes back under result.
     */
    @JSMethod(uiThread = false)
    public void checkFriend(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("userId") || !params.containsKey("checkType")) {
            callbackParam(callback, "userId和checkType参数为必填");
            return;
        }

        String userId = params.getString("userId");
        int checkType = params.getIntValue("checkType");
        checkType = dataModel.txFriendType(checkType);

        mTIMFriendshipManager.checkFriend(userId, checkType, new V2TIMValueCallback<V2TIMFriendCheckResult>() {
            @Override
            public void onSuccess(V2TIMFriendCheckResult v2TIMFriendCheckResult) {
                JSONObject result_ret = dataModel.jsFriendCheckResult(v2TIMFriendCheckResult);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("result", result_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Caches the list for the index-based accept, refuse and delete calls. The reply also carries
     * the SDK's unread count.
     */
    @JSMethod(uiThread = false)
    public void getFriendApplicationList(JSONObject params, JSCallback callback)
    {
        mTIMFriendshipManager.getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                mTimFriendApplicationList = v2TIMFriendApplicationResult.getFriendApplicationList();

                JSONArray applicationList_ret = dataModel.jsFriendApplicationList(v2TIMFriendApplicationResult.getFriendApplicationList());

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("unreadCount", v2TIMFriendApplicationResult.getUnreadCount());
                jsonRet.put("applicationList", applicationList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * When the cached list is empty or not yet fetched, or index is outside it, the call is
     * answered with code 911. index refers to the list from the last successful
     * getFriendApplicationList, and type is mapped from the JS value.
     */
    @JSMethod(uiThread = false)
    public void acceptFriendApplication(JSONObject params, JSCallback callback)
    {
        // The cache is checked before params, so with no cached list JS gets 911 even when index
        // and type are missing.
        if (mTimFriendApplicationList == null || mTimFriendApplicationList.size() == 0) {
            callbackFail(callback, "好友申请列表为空");
            return;
        }

        if (!params.containsKey("index") || !params.containsKey("type")) {
            callbackParam(callback, "index和type参数为必填");
            return;
        }

        int index = params.getIntValue("index");
        if (index < 0 || index >= mTimFriendApplicationList.size()) {
            callbackFail(callback, "index超出申请列表范围");
            return;
        }
        V2TIMFriendApplication application = mTimFriendApplicationList.get(index);

        int type = params.getIntValue("type");
        // type passes through txFriendAcceptType before it reaches the SDK.
        type = dataModel.txFriendAcceptType(type);

        mTIMFriendshipManager.acceptFriendApplication(application, type, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                JSONObject result_ret = dataModel.jsFriendOperationResult(v2TIMFriendOperationResult);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("result", result_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Checks the cache before params, as accept does. It takes only index, with no accept type.
     */
    @JSMethod(uiThread = false)
    public void refuseFriendApplication(JSONObject params, JSCallback callback)
    {
        if (mTimFriendApplicationList == null || mTimFriendApplicationList.size() == 0) {
            callbackFail(callback, "好友申请列表为空");
            return;
        }

        if (!params.containsKey("index")) {
            callbackParam(callback, "index参数为必填");
            return;
        }

        int index = params.getIntValue("index");
        // With two cached applications, only indexes 0 and 1 pass.
        if (index < 0 || index >= mTimFriendApplicationList.size()) {
            callbackFail(callback, "index超出申请列表范围");
            return;
        }
        V2TIMFriendApplication application = mTimFriendApplicationList.get(index);

        mTIMFriendshipManager.refuseFriendApplication(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                JSONObject result_ret = dataModel.jsFriendOperationResult(v2TIMFriendOperationResult);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("result", result_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Same cache and index rules as refuse. Success is a plain {status: true}.
     */
    @JSMethod(uiThread = false)
    public void deleteFriendApplication(JSONObject params, JSCallback callback)
    {
        if (mTimFriendApplicationList == null || mTimFriendApplicationList.size() == 0) {
            callbackFail(callback, "好友申请列表为空");
            return;
        }

        if (!params.containsKey("index")) {
            callbackParam(callback, "index参数为必填");
            return;
        }

        int index = params.getIntValue("index");
        if (index < 0 || index >= mTimFriendApplicationList.size()) {
            callbackFail(callback, "index超出申请列表范围");
            return;
        }
        V2TIMFriendApplication application = mTimFriendApplicationList.get(index);

        mTIMFriendshipManager.deleteFriendApplication(application, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Reads no parameters. Success is built inline.
     */
    @JSMethod(uiThread = false)
    public void setFriendApplicationRead(JSONObject params, JSCallback callback)
    {
        mTIMFriendshipManager.setFriendApplicationRead(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Creates the friend group and adds the listed users in one call. The per-user results come
     * back as resultList.
     */
    @JSMethod(uiThread = false)
    public void createFriendGroup(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupName") || !params.containsKey("userIdList")) {
            callbackParam(callback, "groupName和userIdList参数为必填");
            return;
        }

        String groupName = params.getString("groupName");
        JSONArray userIdList_json = params.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();

        for (int i = 0; i < userIdList_json.size(); i ++) {
            userIdList.add(userIdList_json.getString(i));
        }

        mTIMFriendshipManager.createFriendGroup(groupName, userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONArray resultList_ret = dataModel.jsFriendOperationResultList(v2TIMFriendOperationResults);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("resultList", resultList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * groupNameList is optional, and an empty list is passed when it is absent.
     */
    @JSMethod(uiThread = false)
    public void getFriendGroupList(JSONObject params, JSCallback callback)
    {
        List<String> groupNameList = new ArrayList<>();
        if (params.containsKey("groupNameList")) {
            JSONArray groupNameList_json = params.getJSONArray("groupNameList");

            for (int i = 0; i < groupNameList_json.size(); i++) {
                groupNameList.add(groupNameList_json.getString(i));
            }
        }

        mTIMFriendshipManager.getFriendGroups(groupNameList, new V2TIMValueCallback<List<V2TIMFriendGroup>>() {
            @Override
            public void onSuccess(List<V2TIMFriendGroup> v2TIMFriendGroups) {
                JSONArray groupList_ret = dataModel.jsFriendGroupList(v2TIMFriendGroups);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("groupList", groupList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Names are copied in order. The SDK's answer is passed through.
     */
    @JSMethod(uiThread = false)
    public void deleteFriendGroup(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupNameList")) {
            callbackParam(callback, "groupNameList参数为必填");
            return;
        }

        JSONArray groupNameList_json = params.getJSONArray("groupNameList");
        List<String> groupNameList = new ArrayList<>();
        for (int i = 0; i < groupNameList_json.size(); i ++) {
            groupNameList.add(groupNameList_json.getString(i));
        }

        mTIMFriendshipManager.deleteFriendGroup(groupNameList, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Both names are required. oldName must name an existing group for the SDK call to succeed.
     */
    @JSMethod(uiThread = false)
    public void renameFriendGroup(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("oldName") || !params.containsKey("newName")) {
            callbackParam(callback, "oldName和newName参数为必填");
            return;
        }

        String oldName = params.getString("oldName");
        String newName = params.getString("newName");

        mTIMFriendshipManager.renameFriendGroup(oldName, newName, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Per-user results for adding to the named friend group come back as resultList.
     */
    @JSMethod(uiThread = false)
    public void addFriendsToFriendGroup(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupName") || !params.containsKey("userIdList")) {
            callbackParam(callback, "groupName和userIdList参数为必填项");
            return;
        }

        String groupName = params.getString("groupName");

        JSONArray userIdList_json = params.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();

        for (int i = 0; i < userIdList_json.size(); i ++) {
            userIdList.add(userIdList_json.getString(i));
        }

        mTIMFriendshipManager.addFriendsToFriendGroup(groupName, userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONArray resultList_ret = dataModel.jsFriendOperationResultList(v2TIMFriendOperationResults);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("resultList", resultList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Counterpart of addFriendsToFriendGroup, with the same input and reply shapes.
     */
    @JSMethod(uiThread = false)
    public void deleteFriendsFromFriendGroup(JSONObject params, JSCallback callback)
    {
        if (!params.containsKey("groupName") || !params.containsKey("userIdList")) {
            callbackParam(callback, "groupName和userIdList参数为必填项");
            return;
        }

        String groupName = params.getString("groupName");

        JSONArray userIdList_json = params.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();
        for (int i = 0; i < userIdList_json.size(); i ++) {
            userIdList.add(userIdList_json.getString(i));
        }

        mTIMFriendshipManager.deleteFriendsFromFriendGroup(groupName, userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONArray resultList_ret = dataModel.jsFriendOperationResultList(v2TIMFriendOperationResults);

                JSONObject jsonRet = new JSONObject();
                jsonRet.put("status", true);
                jsonRet.put("resultList", resultList_ret);
                callback.invoke(jsonRet);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * Below Android 6.0 (API 23), permissions are granted at install, so it returns true at once.
     * From API 23 on, it collects those of the five permissions not yet granted and requests them
     * in one call with request code 256, then returns false. The grant result arrives later
     * through the activity and is not awaited. The Weex context is cast to Activity, so the module
     * must run with an Activity as its context.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lackPermissions = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                lackPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                lackPermissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                lackPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                lackPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                lackPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (lackPermissions.size() != 0) {
                // The array of size one is replaced by a correctly sized one when the list is
                // longer, and used directly when the list holds exactly one entry. This line is
                // reached only with at least one entry, so no null slot remains.
                String[] permissions = lackPermissions.toArray(new String[1]);
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), permissions, 256);
                return false;
            }
        }

        return true;
    }

    /**
     * Reads two characters per byte, so the output has half the input length rounded down: "4a3"
     * gives one byte, 0x4a, and the last character is ignored. Upper- and lowercase digits both
     * parse.
     */
    private byte[] hexStr2Bytes(String hexstr) {
        byte[] b = new byte[hexstr.length() / 2];
        int j = 0;

        System.out.println(b.length);
        for (int i = 0; i < b.length; i++) {
            char c0 = hexstr.charAt(j++);
            char c1 = hexstr.charAt(j++);
            b[i] = Byte.decode("0x" + c0 + c1);
        }
        return b;
    }

    /**
     * Converts pairs of lowercase hex digits through their position in the digit string, then
     * decodes the bytes as UTF-8: "4a" gives 4*16+10 = 74, the character J. Digits must be
     * lowercase, since indexOf finds only the characters listed.
     */
    private String hexStr2Str(String hexStr) throws UnsupportedEncodingException {
        String str = "0123456789abcdef";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;

        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes, "UTF-8");
    }

    /**
     * Builds {code, msg} with no status key, so JS tells a failure from a success by code being
     * present and status being absent.
     */
    private void callbackParam(JSCallback callback, int code, String msg) {
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("msg", msg);
        callback.invoke(ret);
    }

    /**
     * Default code 110. Most missing-parameter checks use it.
     */
    private void callbackParam(JSCallback callback, String msg) {
        callbackParam(callback, 110, msg);
    }

    /**
     * keepAlive selects invokeAndKeepAlive, which listener registrations use so the same JS
     * function keeps receiving events. Otherwise invoke sends a one-time reply.
     */
    private void callbackSucc(JSCallback callback, Boolean status, Boolean keepAlive) {
        JSONObject ret = new JSONObject();
        ret.put("status", status);
        if (keepAlive) {
            callback.invokeAndKeepAlive(ret);
        } else {
            callback.invoke(ret);
        }
    }

    /**
     * Single reply carrying the given status.
     */
    private void callbackSucc(JSCallback callback, Boolean status) {
        callbackSucc(callback, status, false);
    }

    /**
     * The plain {status: true} reply used by most SDK success callbacks.
     */
    private void callbackSucc(JSCallback callback) {
        callbackSucc(callback, true, false);
    }

    /**
     * Same shape as callbackParam. Only the default code of the one-argument overload differs.
     */
    private void callbackFail(JSCallback callback, int code, String msg) {
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("msg", msg);
        callback.invoke(ret);
    }

    /**
     * Default code 911. It is used for local failures and for some missing-parameter checks.
     */
    private void callbackFail(JSCallback callback, String msg) {
        callbackFail(callback,911, msg);
    }
}
