// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class V2TIMElem {
    public static class V2ProgressInfo {
        final long currentSize;
        final long totalSize;

        V2ProgressInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }

    /** Reads a local file for a media message; null when it cannot be read. */
    static byte[] read(String path) {
        try {
            return path == null ? null : Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** "Uploads" bytes: keeps them on the server under a new UUID. */
    static String upload(byte[] data) {
        String uuid = java.util.UUID.randomUUID().toString().replace("-", "");
        IMServer.get().blobs.put(uuid, data);
        return uuid;
    }

    /** Writes the uploaded bytes under uuid to path, reporting progress, then success. */
    static void download(String uuid, String path, V2TIMDownloadCallback callback) {
        byte[] data = uuid == null ? null : IMServer.get().blobs.get(uuid);
        if (data == null) {
            callback.onError(IMServer.ERR_NOT_FOUND, "no uploaded file for uuid " + uuid);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            int half = data.length / 2;
            out.write(data, 0, half);
            callback.onProgress(new V2ProgressInfo(half, data.length));
            out.write(data, half, data.length - half);
            callback.onProgress(new V2ProgressInfo(data.length, data.length));
        } catch (IOException e) {
            callback.onError(IMServer.ERR_IO, "cannot write " + path + ": " + e.getMessage());
            return;
        }
        callback.onSuccess();
    }

    /** Called when the message that holds this elem is sent. */
    void upload() {
    }
}
