// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    final String path;
    final byte[] data;
    final int duration;
    String uuid;

    V2TIMSoundElem(String path, byte[] data, int duration) {
        this.path = path;
        this.data = data;
        this.duration = duration;
    }

    @Override
    void upload() {
        if (uuid == null) uuid = upload(data);
    }

    public String getPath() {
        return path;
    }

    public String getUUID() {
        return uuid;
    }

    public int getDataSize() {
        return data.length;
    }

    public int getDuration() {
        return duration;
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        download(uuid, path, callback);
    }
}
