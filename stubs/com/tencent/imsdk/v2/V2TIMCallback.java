// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
