// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Friends, friend applications, friend groups and the blacklist of each user on the server. */
public class V2TIMFriendshipManager {
    static final V2TIMFriendshipManager INSTANCE = new V2TIMFriendshipManager();
    static final int RESULT_INVALID = 30001;
    static final int RESULT_DENIED = 30516;
    static final int RESULT_BLACKLISTED = 30525;
    static final int RESULT_PENDING = 30539;
    static final int RESULT_NOT_FRIEND = 31704;
    private final IMServer server = IMServer.get();

    public void setFriendListener(V2TIMFriendshipListener listener) {
        server.friendshipListener = listener;
    }

    private V2TIMFriendshipListener listener() {
        return server.friendshipListener != null ? server.friendshipListener : new V2TIMFriendshipListener() {
        };
    }

    private V2TIMFriendInfo friendInfo(IMServer.Account owner, String userId) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.userID = userId;
        info.friendRemark = owner.friends.get(userId);
        for (Map.Entry<String, List<String>> e : owner.friendGroups.entrySet()) {
            if (e.getValue().contains(userId)) info.friendGroups.add(e.getKey());
        }
        info.userProfile = server.accounts.containsKey(userId) ? server.profile(userId) : null;
        return info;
    }

    private List<V2TIMFriendInfo> friendInfos(IMServer.Account owner, Iterable<String> ids) {
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (String id : ids) list.add(friendInfo(owner, id));
        return list;
    }

    private static V2TIMFriendOperationResult ok(String userId) {
        return new V2TIMFriendOperationResult(userId, 0, "");
    }

    /** 0 none, 1 in my list, 2 in the other's list, 3 both. */
    private int relation(IMServer.Account me, String userId) {
        IMServer.Account other = server.accounts.get(userId);
        return (me.friends.containsKey(userId) ? 1 : 0) | (other != null && other.friends.containsKey(me.id) ? 2 : 0);
    }

    // Blacklist.

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            List<String> added = new ArrayList<>();
            for (String id : userIDList) {
                if (!server.accounts.containsKey(id) || id.equals(me.id)) {
                    results.add(new V2TIMFriendOperationResult(id, RESULT_INVALID, "unknown user or oneself: " + id));
                    continue;
                }
                // In this stub, blacklisting only adds the user to the current user's blacklist
                // and leaves any friendship as it was. The Tencent IM service also ends the friend
                // relation in both directions when it blacklists a user who is a friend.
                if (me.blackList.add(id)) added.add(id);
                results.add(ok(id));
            }
            if (!added.isEmpty()) listener().onBlackListAdd(friendInfos(me, added));
            return results;
        });
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            List<String> removed = new ArrayList<>();
            for (String id : userIDList) {
                if (me.blackList.remove(id)) {
                    removed.add(id);
                    results.add(ok(id));
                } else {
                    results.add(new V2TIMFriendOperationResult(id, RESULT_INVALID, id + " is not in the blacklist"));
                }
            }
            if (!removed.isEmpty()) listener().onBlackListDeleted(removed);
            return results;
        });
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            return friendInfos(me, me.blackList);
        });
    }

    // Friends.

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            return friendInfos(me, me.friends.keySet());
        });
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            List<V2TIMFriendInfoResult> results = new ArrayList<>();
            for (String id : userIDList) {
                boolean known = server.accounts.containsKey(id);
                results.add(new V2TIMFriendInfoResult(known ? 0 : RESULT_INVALID, known ? "" : "unknown user: " + id,
                        relation(me, id), friendInfo(me, id)));
            }
            return results;
        });
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            IMServer.Account me = server.self();
            if (!me.friends.containsKey(info.userID)) throw IMServer.error(RESULT_NOT_FRIEND, info.userID + " is not a friend");
            if (info.friendRemarkSet) me.friends.put(info.userID, info.friendRemark);
            listener().onFriendInfoChanged(Collections.singletonList(friendInfo(me, info.userID)));
        });
    }

    /**
     * Follows the target's allow type: allow-any (0) adds at once, both ways for a both-way add;
     * need-confirm (1) files an application on both sides; deny-any (2) refuses.
     */
    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            String id = application.userID;
            IMServer.Account target = server.accounts.get(id);
            if (target == null || id.equals(me.id)) return new V2TIMFriendOperationResult(id, RESULT_INVALID, "unknown user or oneself: " + id);
            if (application.addType != 1 && application.addType != 2) throw IMServer.error(IMServer.ERR_INVALID, "unknown add type");
            if (target.blackList.contains(me.id)) return new V2TIMFriendOperationResult(id, RESULT_BLACKLISTED, id + " has blacklisted you");
            int allow = target.profile.getAllowType();
            if (allow == 2) return new V2TIMFriendOperationResult(id, RESULT_DENIED, id + " accepts no friend");
            if (allow == 1) {
                V2TIMFriendApplication mine = application(target, 2, application);
                V2TIMFriendApplication theirs = application(me, 1, application);
                file(me, mine);
                file(target, theirs);
                listener().onFriendApplicationListAdded(Collections.singletonList(mine));
                return new V2TIMFriendOperationResult(id, RESULT_PENDING, "waiting for " + id + " to accept");
            }
            me.friends.put(id, application.friendRemark);
            if (application.addType == 2) target.friends.putIfAbsent(me.id, null);
            listener().onFriendListAdded(Collections.singletonList(friendInfo(me, id)));
            return ok(id);
        });
    }

    private V2TIMFriendApplication application(IMServer.Account other, int type, V2TIMFriendAddApplication request) {
        V2TIMFriendApplication a = new V2TIMFriendApplication();
        a.userID = other.id;
        a.nickname = other.profile.nickName;
        a.faceUrl = other.profile.faceUrl;
        a.addTime = IMServer.now();
        a.addSource = request.addSource;
        a.addWording = request.addWording;
        a.type = type;
        a.friendRemark = request.friendRemark;
        a.addType = request.addType;
        return a;
    }

    private static void file(IMServer.Account owner, V2TIMFriendApplication a) {
        owner.friendApplications.removeIf(old -> old.userID.equals(a.userID));
        owner.friendApplications.add(a);
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            if (deleteType != 1 && deleteType != 2) throw IMServer.error(IMServer.ERR_INVALID, "unknown delete type");
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            List<String> removed = new ArrayList<>();
            for (String id : userIDList) {
                IMServer.Account other = server.accounts.get(id);
                boolean theirs = deleteType == 2 && other != null && other.friends.containsKey(me.id);
                if (theirs) other.friends.remove(me.id);
                if (me.friends.containsKey(id)) {
                    me.friends.remove(id);
                    for (List<String> members : me.friendGroups.values()) members.remove(id);
                    removed.add(id);
                } else if (!theirs) {
                    results.add(new V2TIMFriendOperationResult(id, RESULT_NOT_FRIEND, id + " is not a friend"));
                    continue;
                }
                results.add(ok(id));
            }
            if (!removed.isEmpty()) listener().onFriendListDeleted(removed);
            return results;
        });
    }

    /** A single check (1) looks at my list only; a both-way check (2) gives the whole relation. */
    public void checkFriend(String userID, int checkType, V2TIMValueCallback<V2TIMFriendCheckResult> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            if (checkType != 1 && checkType != 2) throw IMServer.error(IMServer.ERR_INVALID, "unknown check type");
            if (!server.accounts.containsKey(userID)) return new V2TIMFriendCheckResult(userID, RESULT_INVALID, "unknown user: " + userID, 0);
            int relation = relation(me, userID);
            return new V2TIMFriendCheckResult(userID, 0, "", checkType == 1 ? relation & 1 : relation);
        });
    }

    // Applications.

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            int unread = 0;
            for (V2TIMFriendApplication a : me.friendApplications) if (a.type == 1 && !a.read) unread++;
            return new V2TIMFriendApplicationResult(unread, new ArrayList<>(me.friendApplications));
        });
    }

    private V2TIMFriendApplication find(IMServer.Account me, V2TIMFriendApplication a, boolean comeIn) {
        for (V2TIMFriendApplication mine : me.friendApplications) {
            if (mine.userID.equals(a.userID) && mine.type == a.type && (!comeIn || mine.type == 1)) return mine;
        }
        throw IMServer.error(IMServer.ERR_NOT_FOUND, comeIn ? "no application from " + a.userID : "unknown application");
    }

    /** Drops the application between me and its user, on both sides. */
    private void drop(IMServer.Account me, V2TIMFriendApplication a) {
        me.friendApplications.remove(a);
        IMServer.Account other = server.accounts.get(a.userID);
        if (other != null) other.friendApplications.removeIf(o -> o.userID.equals(me.id));
        listener().onFriendApplicationListDeleted(Collections.singletonList(a.userID));
    }

    /** Agree (0): the applicant has me as a friend; agree-and-add (1): both ways. */
    public void acceptFriendApplication(V2TIMFriendApplication application, int responseType, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            if (responseType != 0 && responseType != 1) throw IMServer.error(IMServer.ERR_INVALID, "unknown accept type");
            V2TIMFriendApplication a = find(me, application, true);
            server.account(a.userID).friends.put(me.id, a.friendRemark);
            drop(me, a);
            if (responseType == 1) {
                me.friends.putIfAbsent(a.userID, null);
                listener().onFriendListAdded(Collections.singletonList(friendInfo(me, a.userID)));
            }
            return ok(a.userID);
        });
    }

    public void refuseFriendApplication(V2TIMFriendApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            V2TIMFriendApplication a = find(me, application, true);
            drop(me, a);
            return ok(a.userID);
        });
    }

    /** Removes the application from the current user's list only. */
    public void deleteFriendApplication(V2TIMFriendApplication application, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            IMServer.Account me = server.self();
            me.friendApplications.remove(find(me, application, false));
            listener().onFriendApplicationListDeleted(Collections.singletonList(application.userID));
        });
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            for (V2TIMFriendApplication a : server.self().friendApplications) a.read = true;
            listener().onFriendApplicationListRead();
        });
    }

    // Friend groups.

    private List<String> friendGroup(IMServer.Account me, String name) {
        List<String> members = me.friendGroups.get(name);
        if (members == null) throw IMServer.error(IMServer.ERR_NOT_FOUND, "unknown friend group: " + name);
        return members;
    }

    /** Adds friends to a group; a user who is not a friend is refused in its result. */
    private List<V2TIMFriendOperationResult> addTo(IMServer.Account me, List<String> members, List<String> userIDList) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        for (String id : userIDList) {
            if (!me.friends.containsKey(id)) {
                results.add(new V2TIMFriendOperationResult(id, RESULT_NOT_FRIEND, id + " is not a friend"));
                continue;
            }
            if (!members.contains(id)) members.add(id);
            results.add(ok(id));
        }
        return results;
    }

    public void createFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            if (groupName == null || groupName.isEmpty()) throw IMServer.error(IMServer.ERR_INVALID, "no group name");
            if (me.friendGroups.containsKey(groupName)) throw IMServer.error(IMServer.ERR_EXISTS, "friend group " + groupName + " exists");
            List<String> members = new ArrayList<>();
            me.friendGroups.put(groupName, members);
            return addTo(me, members, userIDList);
        });
    }

    /** The named groups, or all of them when no name is given. */
    public void getFriendGroups(List<String> groupNameList, V2TIMValueCallback<List<V2TIMFriendGroup>> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            List<V2TIMFriendGroup> list = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : me.friendGroups.entrySet()) {
                if (groupNameList == null || groupNameList.isEmpty() || groupNameList.contains(e.getKey())) {
                    list.add(new V2TIMFriendGroup(e.getKey(), new ArrayList<>(e.getValue())));
                }
            }
            return list;
        });
    }

    public void deleteFriendGroup(List<String> groupNameList, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            IMServer.Account me = server.self();
            for (String name : groupNameList) friendGroup(me, name);
            me.friendGroups.keySet().removeAll(groupNameList);
        });
    }

    public void renameFriendGroup(String oldName, String newName, V2TIMCallback callback) {
        IMServer.run(callback, () -> {
            IMServer.Account me = server.self();
            List<String> members = friendGroup(me, oldName);
            if (newName == null || newName.isEmpty() || me.friendGroups.containsKey(newName)) {
                throw IMServer.error(IMServer.ERR_EXISTS, "cannot rename " + oldName + " to " + newName);
            }
            me.friendGroups.remove(oldName);
            me.friendGroups.put(newName, members);
        });
    }

    public void addFriendsToFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            return addTo(me, friendGroup(me, groupName), userIDList);
        });
    }

    public void deleteFriendsFromFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.get(callback, () -> {
            IMServer.Account me = server.self();
            List<String> members = friendGroup(me, groupName);
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            for (String id : userIDList) {
                results.add(members.remove(id) ? ok(id) : new V2TIMFriendOperationResult(id, RESULT_INVALID, id + " is not in " + groupName));
            }
            return results;
        });
    }
}
