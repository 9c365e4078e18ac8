// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    int logLevel = 3;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
