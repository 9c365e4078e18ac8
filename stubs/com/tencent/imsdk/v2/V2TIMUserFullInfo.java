// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

/** A profile; a field left null is not changed by setSelfInfo. */
public class V2TIMUserFullInfo extends V2TIMUserInfo {
    Integer gender;
    Integer allowType;
    String selfSignature;

    public int getGender() {
        return gender == null ? 0 : gender;
    }

    public int getAllowType() {
        return allowType == null ? 0 : allowType;
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
    }

    public void setSelfSignature(String selfSignature) {
        this.selfSignature = selfSignature;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    V2TIMUserFullInfo copy() {
        V2TIMUserFullInfo c = new V2TIMUserFullInfo();
        c.userID = userID;
        c.nickName = nickName;
        c.faceUrl = faceUrl;
        c.gender = gender;
        c.allowType = allowType;
        c.selfSignature = selfSignature;
        return c;
    }
}
