// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The current user's conversations, made from the messages it sent and received. */
public class V2TIMConversationManager {
    static final V2TIMConversationManager INSTANCE = new V2TIMConversationManager();
    private final IMServer server = IMServer.get();

    public void setConversationListener(V2TIMConversationListener listener) {
        server.conversationListener = listener;
    }

    /**
     * Newest last message first, those without one at the end; count a page from nextSeq, which is
     * 0 once no page is left.
     */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            List<V2TIMConversation> all = new ArrayList<>();
            for (String cid : me.conversations.keySet()) {
                V2TIMConversation c = server.conversation(me, cid);
                if (c != null) all.add(c);
            }
            all.sort(Comparator.comparingLong((V2TIMConversation c) -> c.lastMessage == null ? 0 : server.record(c.lastMessage).seq).reversed());
            int from = (int) Math.min(Math.max(nextSeq, 0), all.size());
            int to = Math.min(from + Math.max(count, 0), all.size());
            boolean finished = to >= all.size();
            return new V2TIMConversationResult(finished ? 0 : to, finished, new ArrayList<>(all.subList(from, to)));
        });
    }

    private Object[] state(IMServer.Account me, String conversationID) {
        Object[] state = me.conversations.get(conversationID);
        if (state == null) throw IMServer.error(IMServer.ERR_NOT_FOUND, "unknown conversation: " + conversationID);
        return state;
    }

    /** Removes the conversation and its messages from the current user's local store. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            IMServer.Account me = server.self();
            state(me, conversationID);
            for (V2TIMMessage r : server.messages.values()) {
                if (server.visible(r, me.id) && conversationID.equals(server.conversationId(r, me.id))) me.deleted.add(r.msgID);
            }
            me.conversations.remove(conversationID);
        });
    }

    /** Sets the draft, or clears it for a null or empty text. */
    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            IMServer.Account me = server.self();
            Object[] state = state(me, conversationID);
            boolean clear = draftText == null || draftText.isEmpty();
            state[0] = clear ? null : draftText;
            state[1] = clear ? null : IMServer.now();
            server.conversationEvent(me, conversationID, false);
        });
    }
}
