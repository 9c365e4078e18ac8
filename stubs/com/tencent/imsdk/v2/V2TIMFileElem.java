// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

public class V2TIMFileElem extends V2TIMElem {
    final String path;
    final String fileName;
    final byte[] data;
    String uuid;

    V2TIMFileElem(String path, String fileName, byte[] data) {
        this.path = path;
        this.fileName = fileName;
        this.data = data;
    }

    @Override
    void upload() {
        if (uuid == null) uuid = upload(data);
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUUID() {
        return uuid;
    }

    public int getFileSize() {
        return data.length;
    }

    public void downloadFile(String path, V2TIMDownloadCallback callback) {
        download(uuid, path, callback);
    }
}
