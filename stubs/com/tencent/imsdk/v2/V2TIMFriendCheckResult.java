// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

/** A per-user result that also carries the relation (none 0, in my list 1, in the other's 2, both 3). */
public class V2TIMFriendCheckResult extends V2TIMFriendOperationResult {
    final int resultType;

    V2TIMFriendCheckResult(String userID, int resultCode, String resultInfo, int resultType) {
        super(userID, resultCode, resultInfo);
        this.resultType = resultType;
    }

    public int getResultType() {
        return resultType;
    }
}
