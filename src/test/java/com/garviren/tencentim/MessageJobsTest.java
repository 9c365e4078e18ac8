/*
 * Tests RYIM's messaging: simple text and custom sends, rich messages that are created first and
 * then sent by messageKey, receiving through the advanced listener with media downloaded into the
 * download dir, and paging, finding, revoking, reading, deleting and inserting history. Test files
 * and images are written into the temporary folder first, and their paths are passed as message
 * sources. Events are read back through the events helper by method, kind and event type.
 */
package com.garviren.tencentim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentim.example.ExampleHost;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs 4-7: simple and rich messages, receiving with media download, history and local store. */
public class MessageJobsTest extends ModuleTestBase {

    private String file(String name, byte[] data) throws Exception {
        File f = new File(folder.getRoot(), name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    /**
     * Writes an all-black PNG of the given size; the module reports these width and height values
     * back in imageList.
     */
    private String image(String name, int width, int height) throws Exception {
        File f = new File(folder.getRoot(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    /**
     * Takes two steps: the create method answers a messageKey, and sendMessage takes that key plus
     * target fields such as receiver, groupId or priority; the answer returned is the one from
     * sendMessage.
     */
    private JSONObject send(String create, String json, String target) {
        String key = call(create, json).getString("messageKey");
        return call("sendMessage", "{messageKey:'" + key + "'," + target + "}");
    }

    /**
     * C2C history is asked for by userId and group history by groupId, chosen by the kind's
     * prefix; msgId, when given, is the anchor to page back from.
     */
    private JSONArray history(String kind, String id, int count, String msgId) {
        return call(kind, "{" + (kind.startsWith("getC2C") ? "userId" : "groupId") + ":'" + id + "',count:" + count
                + (msgId == null ? "" : ",msgId:'" + msgId + "'") + "}").getJSONArray("messageList");
    }

    @Test
    public void simpleSendsReachTheSimpleListenerOnce() {
        String alice = login("alice");
        String group = call("createGroup", "{groupType:'Meeting',groupName:'G'}").getString("groupId");
        call("setSimpleMsgListener", "{}");
        call("removeSimpleMsgListener", "{}");
        // Setting, removing and setting again must leave a single active listener, so each send is
        // heard once, not twice.
        call("setSimpleMsgListener", "{}");
        // alice sends to herself, so she is also the receiver that the simple listener hears.
        assertEquals(true, call("sendC2CTextMessage", "{userId:'" + alice + "',text:'hi me'}").getBoolean("status"));
        assertEquals(true, call("sendC2CCustomMessage", "{userId:'" + alice + "',customMsg:'{\"a\":1}'}").getBoolean("status"));
        assertEquals(true, call("sendGroupTextMessage", "{groupId:'" + group + "',text:'hi all',priority:1}").getBoolean("status"));
        assertEquals(true, call("sendGroupCustomMessage", "{groupId:'" + group + "',customMsg:'c'}").getBoolean("status"));
        List<JSONObject> texts = events("setSimpleMsgListener", "keepAlive", "onRecvC2CTextMessage");
        assertEquals(1, texts.size());
        assertEquals("hi me", texts.get(0).getString("text"));
        assertEquals("{\"a\":1}", events("setSimpleMsgListener", "keepAlive", "onRecvC2CCustomMessage").get(0).getString("customData"));
        // Both group sends land in group history; the C2C events are counted separately on the
        // listener.
        assertEquals(2, history("getGroupHistoryMessageList", group, 10, null).size());

        login("bob");
        // bob is not in the group and nobody is not a user, so both give 6011; a missing userId
        // gives 110.
        assertEquals(6011, (int) call("sendGroupTextMessage", "{groupId:'" + group + "',text:'x'}").getInteger("code"));
        assertEquals(6011, (int) call("sendC2CTextMessage", "{userId:'nobody',text:'x'}").getInteger("code"));
        assertEquals(110, (int) call("sendC2CTextMessage", "{text:'x'}").getInteger("code"));
    }

    @Test
    public void richMessagesAreCreatedAndSentToAUserAndAGroup() throws Exception {
        String bob = login("bob");
        login("alice");
        String group = call("createGroup", "{groupType:'Meeting',groupName:'G'}").getString("groupId");
        String img = image("a.png", 5, 4);
        JSONObject sent = send("createImageMessage", "{img:'" + img + "'}", "receiver:'" + bob + "',priority:2,offlinePushInfo:{title:'t',desc:'d',ext:'e'}");
        JSONArray images = sent.getJSONObject("message").getJSONObject("elem").getJSONArray("imageList");
        // One 5x4 image yields three imageList entries, and the first keeps the source size.
        assertEquals(3, images.size());
        assertEquals(5, (int) images.getJSONObject(0).getInteger("width"));
        assertEquals(4, (int) images.getJSONObject(0).getInteger("height"));
        // sendMessage answers progress through invokeAndKeepAlive and the result through invoke,
        // so one onProgress is seen for the image.
        assertEquals(1, events("sendMessage", "keepAlive", "onProgress").size());
        send("createSoundMessage", "{path:'" + file("a.aac", new byte[] {1, 2}) + "',duration:2}", "groupId:'" + group + "'");
        send("createVideoMessage", "{videoFilePath:'" + file("a.mp4", new byte[] {3}) + "',type:'mp4',duration:1.5,snapshotPath:'" + img + "'}", "receiver:'" + bob + "'");
        send("createFileMessage", "{filePath:'" + file("a.pdf", new byte[] {4}) + "',fileName:'a.pdf'}", "groupId:'" + group + "'");
        send("createTextMessage", "{text:'t'}", "receiver:'" + bob + "'");
        send("createTextAtMessage", "{text:'@b',userIdList:['" + bob + "']}", "groupId:'" + group + "'");
        send("createCustomMessage", "{customMsg:'c'}", "groupId:'" + group + "'");
        send("createLocationMessage", "{desc:'here',longitude:1.5,latitude:2.5}", "receiver:'" + bob + "'");
        send("createFaceMessage", "{index:3,dataMsg:'smile'}", "receiver:'" + bob + "'");
        // There are nine sends in all: the image plus eight after it.
        assertEquals(9, events("sendMessage", "invoke", "onSuccess").size());
        // The C2C sends to bob are the image, video, text, location and face messages, which make
        // 5; the group sends are sound, file, at-text and custom, which make 4.
        assertEquals(5, history("getC2CHistoryMessageList", bob, 20, null).size());
        assertEquals(4, history("getGroupHistoryMessageList", group, 20, null).size());
        // History comes newest first, so with count 2, entry 1 is the location message, sent just
        // before the face one.
        assertEquals("here", history("getC2CHistoryMessageList", bob, 2, null).getJSONObject(1).getJSONObject("elem").getString("desc"));

        JSONObject online = send("createTextMessage", "{text:'now only'}", "receiver:'" + bob + "',onlineUserOnly:true");
        assertEquals("onSuccess", online.getString("eventType"));
        // onlineUserOnly still reports onSuccess but stores nothing, so bob's history stays at 5.
        assertEquals(5, history("getC2CHistoryMessageList", bob, 20, null).size());
        assertEquals(911, (int) call("createImageMessage", "{img:'" + folder.getRoot() + "/missing.png'}").getInteger("code"));
        // An offlinePushInfo with only a title fails the send with 911, as a missing image does at
        // 625.
        assertEquals(911, (int) send("createTextMessage", "{text:'t'}", "receiver:'" + bob + "',offlinePushInfo:{title:'t'}").getInteger("code"));
    }

    @Test
    public void advancedListenerDownloadsMediaIntoTheDownloadDir() throws Exception {
        String alice = login("alice");
        call("setAdvancedMsgListener", "{}");
        call("removeAdvancedMsgListener", "{}");
        call("setAdvancedMsgListener", "{}");
        String me = "receiver:'" + alice + "'";
        String img = image("b.png", 3, 2);
        send("createImageMessage", "{img:'" + img + "'}", me);
        send("createSoundMessage", "{path:'" + file("b.aac", new byte[] {7, 7}) + "',duration:1}", me);
        send("createVideoMessage", "{videoFilePath:'" + file("b.mp4", new byte[] {8}) + "',type:'mp4',duration:1,snapshotPath:'" + img + "'}", me);
        // The file name tries to climb out of the download dir; the checks at 646 to 649 show it
        // lands inside as uuid_up.pdf.
        send("createFileMessage", "{filePath:'" + file("b.pdf", new byte[] {9, 9, 9}) + "',fileName:'../../up.pdf'}", me);
        send("createCustomMessage", "{customMsg:'c'}", me);

        File dir = new File(docPath, "tencentIM/download");
        List<JSONObject> received = events("setAdvancedMsgListener", "keepAlive", "onRecvNewMessage");
        JSONObject file = received.get(received.size() - 2).getJSONObject("message").getJSONObject("elem");
        // path starts with _doc/, and substring(5) drops those five characters so the rest
        // resolves under docPath.
        assertEquals("_doc/tencentIM/download/" + file.getString("uuid") + "_up.pdf", file.getString("path"));
        assertTrue(new File(docPath, file.getString("path").substring(5)).isFile());
        assertFalse(new File(docPath, "up.pdf").exists());
        assertFalse(new File(folder.getRoot(), "up.pdf").exists());
        // The sum is 7 files: three for the image, one for the sound, two for the video and its
        // snapshot, and one for the file; the custom message downloads none.
        assertEquals(3 + 1 + 2 + 1, dir.list().length);
        assertEquals("onSuccess", received.get(received.size() - 2).getJSONObject("download").getString("eventType"));
        JSONObject custom = received.get(received.size() - 1);
        assertEquals(2, (int) custom.getInteger("elemType"));
        // elemType 2 appears once, on the custom message, which is the last one received.
        assertEquals(1, received.stream().filter(e -> e.getIntValue("elemType") == 2).count());
    }

    @Test
    public void removingTheAdvancedListenerDuringADownloadEndsItsEvents() throws Exception {
        String alice = login("alice");
        // ExampleHost.call is used directly so the listener's output consumer can react: on the
        // first onProgress line, it removes the advanced listener from inside the callback.
        ExampleHost.call(module, "setAdvancedMsgListener", "{}", line -> {
            lines.add(line);
            if (line.contains("onProgress")) ExampleHost.call(module, "removeAdvancedMsgListener", "{}", lines::add);
        });
        JSONObject sent = send("createSoundMessage", "{path:'" + file("d.aac", new byte[] {6, 6}) + "',duration:1}", "receiver:'" + alice + "'");
        // The send still completes, and the listener had already got its single onRecvNewMessage.
        assertEquals("onSuccess", sent.getString("eventType"));
        assertEquals(1, events("setAdvancedMsgListener", "keepAlive", "onRecvNewMessage").size());
    }

    @Test
    public void aFailedSnapshotDownloadIsReportedAsAnError() throws Exception {
        String alice = login("alice");
        call("setAdvancedMsgListener", "{}");
        File dir = new File(docPath, "tencentIM/download");
        // File.delete removes only an empty directory, so the assert also shows the dir was empty;
        // with the dir gone, the snapshot download fails and is reported under download.snapshot
        // as onError.
        assertTrue(dir.delete());
        String img = image("c.png", 1, 1);
        send("createVideoMessage", "{videoFilePath:'" + file("c.mp4", new byte[] {1}) + "',type:'mp4',duration:1,snapshotPath:'" + img + "'}", "receiver:'" + alice + "'");
        JSONObject snapshot = events("setAdvancedMsgListener", "keepAlive", "onRecvNewMessage").get(0).getJSONObject("download").getJSONObject("snapshot");
        assertEquals("onError", snapshot.getString("eventType"));
    }

    @Test
    public void historyFindRevokeReadDeleteAndInsert() {
        String bob = login("bob");
        String alice = login("alice");
        String group = call("createGroup", "{groupType:'Meeting',groupName:'G'}").getString("groupId");
        for (int i = 1; i <= 5; i++) call("sendC2CTextMessage", "{userId:'" + bob + "',text:'m" + i + "'}");
        JSONArray page = history("getC2CHistoryMessageList", bob, 2, null);
        // History lists newest first, so the first page of two is m5 then m4.
        assertEquals("m5", page.getJSONObject(0).getJSONObject("elem").getString("text"));
        JSONArray next = history("getC2CHistoryMessageList", bob, 2, page.getJSONObject(1).getString("msgId"));
        // Paging from m4's msgId starts just after it, at m3; the anchor itself is not repeated.
        assertEquals("m3", next.getJSONObject(0).getJSONObject("elem").getString("text"));
        String m5 = page.getJSONObject(0).getString("msgId");
        String m4 = page.getJSONObject(1).getString("msgId");
        String m3 = next.getJSONObject(0).getString("msgId");
        // The unknown id in msgIdList is skipped, and the two known messages are returned.
        assertEquals(2, call("findMessages", "{msgIdList:['" + m5 + "','" + m4 + "','none']}").getJSONArray("messageList").size());

        login("bob");
        // bob cannot revoke alice's message and gets 10007.
        assertEquals(10007, (int) call("revokeMessage", "{msgId:'" + m5 + "'}").getInteger("code"));
        assertEquals(true, call("markC2CMessageAsRead", "{userId:'" + alice + "'}").getBoolean("status"));
        login("alice");
        // bob's markC2CMessageAsRead on alice's conversation shows on her side as isPeerRead on
        // the newest message.
        assertTrue(history("getC2CHistoryMessageList", bob, 1, null).getJSONObject(0).getBoolean("isPeerRead"));
        assertEquals(true, call("revokeMessage", "{msgId:'" + m5 + "'}").getBoolean("status"));
        // The revoked message stays in history with status 4.
        assertEquals(4, (int) history("getC2CHistoryMessageList", bob, 1, null).getJSONObject(0).getInteger("status"));
        call("deleteMessageFromLocalStorage", "{msgId:'" + m5 + "'}");
        call("deleteMessages", "{msgIdList:['" + m4 + "','" + m3 + "']}");
        // Deleting m5 locally, then m4 and m3 together, leaves m1 and m2.
        assertEquals(2, history("getC2CHistoryMessageList", bob, 10, null).size());
        // findMessages with only a deleted id fails as a whole with 911, unlike the partial match
        // at 694.
        assertEquals(911, (int) call("findMessages", "{msgIdList:['" + m4 + "']}").getInteger("code"));
        login("bob");
        // The deletions changed only alice's store, so bob still sees all five.
        assertEquals(5, history("getC2CHistoryMessageList", alice, 10, null).size());

        login("alice");
        String key = call("createTextAtMessage", "{text:'@alice',userIdList:['" + alice + "']}").getString("messageKey");
        // The at-message is stored in the group as though bob had sent it, without being sent.
        JSONObject inserted = call("insertGroupMessageToLocalStorage", "{messageKey:'" + key + "',groupId:'" + group + "',sender:'" + bob + "'}").getJSONObject("message");
        assertEquals(bob, inserted.getString("sender"));
        assertEquals(1, history("getGroupHistoryMessageList", group, 10, null).size());
        JSONObject conversation = call("getConversationList", "{nextSeq:0,count:1}").getJSONArray("conversationList").getJSONObject(0);
        // The conversation at position 0 carries the at-info for alice, with atType 1.
        assertEquals(1, (int) conversation.getJSONArray("groupAtInfoList").getJSONObject(0).getInteger("atType"));
        assertEquals(true, call("markGroupMessageAsRead", "{groupId:'" + group + "'}").getBoolean("status"));
        assertTrue(history("getGroupHistoryMessageList", group, 1, null).getJSONObject(0).getBoolean("isRead"));
        // A missing groupId answers a msg that names groupId, and the text is compared exactly.
        assertEquals("groupId为必填参数", call("markGroupMessageAsRead", "{}").getString("msg"));
        login("bob");
        // The inserted message exists only in alice's local store, so bob's group history is
        // empty.
        assertTrue(history("getGroupHistoryMessageList", group, 10, null).isEmpty());
    }
}
