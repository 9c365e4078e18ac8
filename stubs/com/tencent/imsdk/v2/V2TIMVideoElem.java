// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

/**
 * Keeps a video and its snapshot in memory; upload() sets each UUID only while it is still null,
 * and the download methods hand that UUID to the shared download helper.
 */
public class V2TIMVideoElem extends V2TIMElem {
    final String videoPath;
    final byte[] video;
    final String type;
    final int duration;
    final String snapshotPath;
    final byte[] snapshot;
    final int[] snapshotSize;
    String videoUUID;
    String snapshotUUID;

    V2TIMVideoElem(String videoPath, byte[] video, String type, int duration, String snapshotPath, byte[] snapshot) {
        this.videoPath = videoPath;
        this.video = video;
        this.type = type;
        this.duration = duration;
        this.snapshotPath = snapshotPath;
        this.snapshot = snapshot;
        this.snapshotSize = V2TIMImageElem.size(snapshot);
    }

    @Override
    void upload() {
        if (videoUUID == null) videoUUID = upload(video);
        if (snapshotUUID == null) snapshotUUID = upload(snapshot);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoUUID() {
        return videoUUID;
    }

    public int getVideoSize() {
        return video.length;
    }

    public int getDuration() {
        return duration;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public String getSnapshotUUID() {
        return snapshotUUID;
    }

    public int getSnapshotSize() {
        return snapshot.length;
    }

    public int getSnapshotWidth() {
        return snapshotSize[0];
    }

    public int getSnapshotHeight() {
        return snapshotSize[1];
    }

    public void downloadSnapshot(String path, V2TIMDownloadCallback callback) {
        download(snapshotUUID, path, callback);
    }

    public void downloadVideo(String path, V2TIMDownloadCallback callback) {
        download(videoUUID, path, callback);
    }
}
