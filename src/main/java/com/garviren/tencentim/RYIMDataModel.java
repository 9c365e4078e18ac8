/*
 * Converts between the IM SDK's V2TIM objects and integer codes and the bridge side's fastjson
 * JSONObject/JSONArray values and integer codes. Methods named tx* turn a bridge code into the SDK
 * code. Methods named js* turn SDK codes or objects into bridge values, and the larger ones nest
 * the smaller ones: a message uses an element converter, which may use member and change-info
 * converters. Media converters also build file paths and, when autoDownload is set, start SDK
 * downloads into a local directory. The only shared state is the singleton's three path fields, so
 * setPath must run before any conversion that builds paths or downloads.
 */
package com.garviren.tencentim;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMLocationElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Apart from the path fields, every method depends only on its arguments, and each call builds and
 * returns new JSONObject or JSONArray instances.
 */
public class RYIMDataModel {

    /**
     * Maps a bridge log level to the SDK level: 0→0, 1→3, 2→4, 3→5, 4→6. The starting value 3 is
     * also the fallback, so an unknown level such as 7 or -1 yields 3 (the same as bridge 1), not
     * the -1 most mappers here return.
     */
    public int txLogLevel(int ryLevel) {
        int txLevel = 3;
        if (ryLevel == 0) {
            txLevel = 0;
        } else if (ryLevel == 1) {
            txLevel = 3;
        } else if (ryLevel == 2) {
            txLevel = 4;
        } else if (ryLevel == 3) {
            txLevel = 5;
        } else if (ryLevel == 4) {
            txLevel = 6;
        }
        return txLevel;
    }

    /**
     * SDK login status 1→0, 2→1, 3→2. Any other value, 0 included, returns -1.
     */
    int jsLoginStatus(int txStatus) {
        int ryStatus = -1;
        if (txStatus == 1) {
            ryStatus = 0;
        } else if (txStatus == 2) {
            ryStatus = 1;
        } else if (txStatus == 3) {
            ryStatus = 2;
        }
        return ryStatus;
    }

    /**
     * Identity for 0, 1 and 2. Any other bridge gender, such as 5, becomes -1 instead of passing
     * through unchanged.
     */
    int txGender(int ryGender) {
        int txGender = -1;
        if (ryGender == 0) {
            txGender = 0;
        } else if (ryGender == 1) {
            txGender = 1;
        } else if (ryGender == 2) {
            txGender = 2;
        }
        return txGender;
    }

    /**
     * Same identity-with-fallback as txGender, in the other direction. jsUserFullInfo uses it for
     * the "gender" key.
     */
    private int jsGender(int txGender) {
        int ryGender = -1;
        if (txGender == 0) {
            ryGender = 0;
        } else if (txGender == 1) {
            ryGender = 1;
        } else if (txGender == 2) {
            ryGender = 2;
        }
        return ryGender;
    }

    /**
     * Identity for 0..2 and -1 for anything else, so a bridge value of 3 reaches the SDK as -1.
     */
    int txFriendAllowType(int ryType) {
        int txType = -1;
        if (ryType == 0) {
            txType = 0;
        } else if (ryType == 1) {
            txType = 1;
        } else if (ryType == 2) {
            txType = 2;
        }
        return txType;
    }

    /**
     * Inverse of txFriendAllowType, used for "allowType" in jsUserFullInfo. An unknown SDK value
     * becomes -1.
     */
    private int jsFriendAllowType(int txType) {
        int ryType = -1;
        if (txType == 0) {
            ryType = 0;
        } else if (txType == 1) {
            ryType = 1;
        } else if (txType == 2) {
            ryType = 2;
        }
        return ryType;
    }

    /**
     * SDK relation 3→0, 1→1, 2→2, 0→3, so SDK 0 is moved to the end. jsFriendInfoResult and
     * jsFriendCheckResult both use this mapping.
     */
    private int jsFriendRelationType(int txType) {
        int ryType = -1;
        if (txType == 3) {
            ryType = 0;
        } else if (txType == 1) {
            ryType = 1;
        } else if (txType == 2) {
            ryType = 2;
        } else if (txType == 0) {
            ryType = 3;
        }
        return ryType;
    }

    /**
     * Only 0 and 1 are accepted; bridge 2 or higher becomes -1.
     */
    int txFriendAcceptType(int ryType) {
        int txType = -1;
        if (ryType == 0) {
            txType = 0;
        } else if (ryType == 1) {
            txType = 1;
        }
        return txType;
    }

    /**
     * SDK application type 2→0, 1→1, 3→2; anything else, 0 included, becomes -1.
     */
    private int jsFriendApplicationType(int txType) {
        int ryType = -1;
        if (txType == 2) {
            ryType = 0;
        } else if (txType == 1) {
            ryType = 1;
        } else if (txType == 3) {
            ryType = 2;
        }
        return ryType;
    }

    /**
     * SDK 1→0, 2→1; any other value becomes -1.
     */
    private int jsFriendApplicationSource(int txType) {
        int ryType = -1;
        if (txType == 1) {
            ryType = 0;
        } else if (txType == 2) {
            ryType = 1;
        }
        return ryType;
    }

    /**
     * Bridge 0→2, 1→1, 2→0, the inverse of jsGroupAddOpt; any other value becomes -1.
     */
    public int txGroupAddOpt(int ryType) {
        int txType = -1;
        if (ryType == 0) {
            txType = 2;
        } else if (ryType == 1) {
            txType = 1;
        } else if (ryType == 2) {
            txType = 0;
        }
        return txType;
    }

    /**
     * Feeds "groupAddOpt" in jsGroupInfo. For SDK values 0..2, txGroupAddOpt(jsGroupAddOpt(x))
     * returns x; an unknown SDK value becomes -1.
     */
    private int jsGroupAddOpt(int txType) {
        int ryType = -1;
        if (txType == 2) {
            ryType = 0;
        } else if (txType == 1) {
            ryType = 1;
        } else if (txType == 0) {
            ryType = 2;
        }
        return ryType;
    }

    /**
     * Not a straight mapping: bridge 0→0, 1→4, 2→2, 3→1. Example: bridge 1 is sent as SDK 4 and
     * bridge 3 as SDK 1. Anything else becomes -1.
     */
    int txGroupMemberFilter(int ryType) {
        int txType = -1;
        if (ryType == 0) {
            txType = 0;
        } else if (ryType == 1) {
            txType = 4;
        } else if (ryType == 2) {
            txType = 2;
        } else if (ryType == 3) {
            txType = 1;
        }
        return txType;
    }

    /**
     * Identity for SDK 0 and 1; anything else becomes -1.
     */
    private int jsGroupApplicationType(int txType) {
        int ryType = -1;
        if (txType == 0) {
            ryType = 0;
        } else if (txType == 1) {
            ryType = 1;
        }
        return ryType;
    }

    /**
     * Identity for SDK 0..2, with -1 as the fallback.
     */
    private int jsGroupApplicationHandleStatus(int txType) {
        int ryType = -1;
        if (txType == 0) {
            ryType = 0;
        } else if (txType == 1) {
            ryType = 1;
        } else if (txType == 2) {
            ryType = 2;
        }
        return ryType;
    }

    /**
     * The two codes are swapped: SDK 1→0 and SDK 0→1. Anything else becomes -1.
     */
    private int jsGroupApplicationHandleResult(int txType) {
        int ryType = -1;
        if (txType == 1) {
            ryType = 0;
        } else if (txType == 0) {
            ryType = 1;
        }
        return ryType;
    }

    /**
     * SDK role codes 200→0, 300→1, 400→2, the inverse of txGroupMemberRole; anything else,
     * including 0, becomes -1.
     */
    private int jsGroupMemberRole(int txType) {
        int ryType = -1;
        if (txType == 200) {
            ryType = 0;
        } else if (txType == 300) {
            ryType = 1;
        } else if (txType == 400) {
            ryType = 2;
        }
        return ryType;
    }

    /**
     * Shifts SDK change types 1..6 down by one to 0..5. Example: SDK 4 becomes 3, while SDK 0 or 7
     * becomes -1.
     */
    private int jsGroupInfoChangeType(int txType) {
        int ryType = -1;
        if (txType == 1) {
            ryType = 0;
        } else if (txType == 2) {
            ryType = 1;
        } else if (txType == 3) {
            ryType = 2;
        } else if (txType == 4) {
            ryType = 3;
        } else if (txType == 5) {
            ryType = 4;
        } else if (txType == 6) {
            ryType = 5;
        }
        return ryType;
    }

    /**
     * Identity for 0..3, but the fallback is 0, not -1, so an unknown bridge priority such as 9 is
     * sent as 0.
     */
    int txMessagePriority(int ryType) {
        int txType = 0;
        if (ryType == 0) {
            txType = 0;
        } else if (ryType == 1) {
            txType = 1;
        } else if (ryType == 2) {
            txType = 2;
        } else if (ryType == 3) {
            txType = 3;
        }
        return txType;
    }

    // image msg

    int jsImageType(int txType) {
        // SDK image type 1→0, 2→1, 0→2. jsImageMsg also uses the result to pick each variant's
        // file-name prefix.
        int ryType = -1;
        if (txType == 1) {
            ryType = 0;
        } else if (txType == 2) {
            ryType = 1;
        } else if (txType == 0) {
            ryType = 2;
        }
        return ryType;
    }

    // singaling msg

    int txSingalingActionType(int ryType) {
        // Shifts bridge action types 0..4 up by one to SDK 1..5. Anything else becomes -1.
        int txType = -1;
        if (ryType == 0) {
            txType = 1;
        } else if (ryType == 1) {
            txType = 2;
        } else if (ryType == 2) {
            txType = 3;
        } else if (ryType == 3) {
            txType = 4;
        } else if (ryType == 4) {
            txType = 5;
        }
        return txType;
    }

    int jsSignalingActionType(int txType) {
        // The inverse shift, SDK 1..5 down to 0..4, used by jsSignalingInfo. SDK 0 or 6 becomes
        // -1.
        int ryType = -1;
        if (txType == 1) {
            ryType = 0;
        } else if (txType == 2) {
            ryType = 1;
        } else if (txType == 3) {
            ryType = 2;
        } else if (txType == 4) {
            ryType = 3;
        } else if (txType == 5) {
            ryType = 4;
        }
        return ryType;
    }



    // js -> tx

    int txFriendType(int ryType) {
        // Bridge 0→SDK 2 and bridge 1→SDK 1; any other value becomes -1.
        int txType = -1;
        if (ryType == 0) {
            txType = 2;
        } else if (ryType == 1) {
            txType = 1;
        }
        return txType;
    }

    int txGroupMemberRole(int ryType) {
        // Bridge 3 maps to SDK 0. jsGroupMemberRole turns SDK 0 into -1, so only bridge 0..2 come
        // back unchanged after a round trip.
        int txType = -1;
        if (ryType == 0) {
            txType = 200;
        } else if (ryType == 1) {
            txType = 300;
        } else if (ryType == 2) {
            txType = 400;
        } else if (ryType == 3) {
            txType = 0;
        }
        return txType;
    }

    // group recv opt and tips
    int txGroupRecvOpt(int rnType) {
        // Bridge 0→0, 1→2, 2→1, so 1 and 2 are swapped. The fallback is 0, so an unknown value
        // such as 5 is sent as 0. jsGroupRecvOpt reverses the mapping but falls back to -1.
        int txType = 0;
        if (rnType == 0) {
            txType = 0;
        } else if (rnType == 1) {
            txType = 2;
        } else if (rnType == 2) {
            txType = 1;
        }
        return txType;
    }

    private int jsGroupTipsType(int txType) {
        // SDK tips types 1→0, 3→1 and 2→2 (SDK 2 and 3 trade places), then 4..8 shift down to
        // 3..7. Any other value becomes -1.
        int ryType = -1;
        if (txType == 1) {
            ryType = 0;
        } else if (txType == 3) {
            ryType = 1;
        } else if (txType == 2) {
            ryType = 2;
        } else if (txType == 4) {
            ryType = 3;
        } else if (txType == 5) {
            ryType = 4;
        } else if (txType == 6) {
            ryType = 5;
        } else if (txType == 7) {
            ryType = 6;
        } else if (txType == 8) {
            ryType = 7;
        }
        return ryType;
    }

    // MARK: - message

    private JSONObject jsTextMsg(V2TIMTextElem txElem) {
        // The text goes through unchanged under "text".
        JSONObject rnObj = new JSONObject();
        String text = txElem.getText();
        rnObj.put("text", text);
        return rnObj;
    }

    private JSONObject jsCustomMsg(V2TIMCustomElem txElem) {
        // The payload bytes are decoded with the platform default charset, because new
        // String(byte[]) takes no charset argument. A null payload would make that constructor
        // throw.
        JSONObject rnElem = new JSONObject();
        byte[] data = txElem.getData();
        String customMsg = new String(data);
        rnElem.put("customMsg", customMsg);
        return rnElem;
    }

    private JSONObject jsImageMsg(V2TIMImageElem txElem, final Boolean autoDownload) {
        // Builds one entry per image variant from the SDK's variant list. Each entry's "path" is
        // the bridge-side location and txPath is the matching file in downloadDir. With
        // autoDownload on, a variant that is not on disk yet is downloaded there. The method
        // returns at once and does not wait for any download.
        JSONObject rnElem;
        JSONArray imageList = new JSONArray();
        String imagePath = txElem.getPath();
        List<V2TIMImageElem.V2TIMImage> txImages = txElem.getImageList();
        for (V2TIMImageElem.V2TIMImage txImage : txImages) {
            String txUuid = txImage.getUUID();
            if (txUuid == null) break;
            final int txType = txImage.getType();
            int ryType = jsImageType(txType);
            // The file name depends on the bridge type. Type 0, and the -1 fallback, use the bare
            // UUID; types 1 and 2 get prefixes "1_" and "2_". Example: UUID "abc" with SDK type 2
            // maps to bridge 1, giving "_doc/tencentIM/download/1_abc" here and downloadDir +
            // "/1_abc" on disk.
            String ryPath = jDownloadDir + txUuid;
            String txPath = downloadDir + "/" + txUuid;
            if (ryType == 1) {
                ryPath = jDownloadDir + "1_" + txUuid;
                txPath = downloadDir + "/1_" + txUuid;
            }
            if (ryType == 2) {
                ryPath = jDownloadDir + "2_" + txUuid;
                txPath = downloadDir + "/2_" + txUuid;
            }
            int txSize = txImage.getSize();
            int txWidth = txImage.getWidth();
            int txHeight = txImage.getHeight();
            JSONObject item = new JSONObject();
            item.put("uuid", txUuid);
            item.put("type", ryType);
            item.put("size", txSize);
            item.put("width", txWidth);
            item.put("height", txHeight);
            item.put("path", ryPath);
            // autoDownload is a boxed Boolean, so a null value throws on unboxing here.
            if (autoDownload) {
                File downloadFile = new File(txPath);
                // Existing files are not fetched again. The containment check refuses any UUID
                // whose resolved path leaves downloadDir, for example one containing "../".
                if (!downloadFile .exists() && isInDownloadDir(downloadFile)) {
                    final JSONObject download = new JSONObject();
                    // The callbacks run when the SDK reports progress, errors or completion. Each
                    // one stores the latest event for this variant, keyed by the SDK type as text,
                    // so variants do not overwrite each other's state.
                    txImage.downloadImage(txPath, new V2TIMDownloadCallback() {
                      public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                          JSONObject js = jsProgressInfo(progressInfo);
                          JSONObject result = new JSONObject();
                          result.put("eventType", "onProgress");
                          result.put("progressInfo", js);
                          download.put(String.valueOf(txType), result);
                      }
                      public void onError(int code, String msg) {
                          JSONObject result = new JSONObject();
                          result.put("eventType", "onError");
                          result.put("code", code);
                          result.put("msg", msg);
                          download.put(String.valueOf(txType), result);
                      }
                      public void onSuccess() {
                          JSONObject result = new JSONObject();
                          result.put("eventType", "onSuccess");
                          download.put(String.valueOf(txType), result);
                      }
                 });
                }
            }
            imageList.add(item);
        }
        // The SDK's own image path is reported under "imagePath", separate from the per-variant
        // download paths in "imageList".
        rnElem = new JSONObject();
        rnElem.put("imageList", imageList);
        rnElem.put("imagePath", imagePath);
        return rnElem;
    }

    private JSONObject jsSoundMsg(V2TIMSoundElem txElem, Boolean autoDownload) {
        // A sound has one file named after its bare UUID. Its bridge path is jDownloadDir + UUID
        // and its disk path is downloadDir + "/" + UUID; the slash is needed because downloadDir
        // has no trailing separator.
        JSONObject rnElem;
        String txUuid = txElem.getUUID();
        int txSize = txElem.getDataSize();
        int txDuration = txElem.getDuration();
        String txSoundPath = txElem.getPath();
        rnElem = new JSONObject();
        rnElem.put("uuid", txUuid);
        rnElem.put("size", txSize);
        rnElem.put("duration", txDuration);
        rnElem.put("path", jDownloadDir + txUuid);
        rnElem.put("soundPath", txSoundPath);
        if (autoDownload) {
            String soundPath = downloadDir + "/" + txUuid;
            File soundFile = new File(soundPath);
            // Same rule as images: only download when the file is missing and its canonical path
            // stays inside downloadDir.
            if (!soundFile.exists() && isInDownloadDir(soundFile)) {
                final JSONObject download = new JSONObject();
                // Every callback writes to the same keys of one object, so it only ever holds the
                // most recent event.
                txElem.downloadSound(soundPath, new V2TIMDownloadCallback() {
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                        JSONObject js = jsProgressInfo(progressInfo);
                        download.put("eventType", "onProgress");
                        download.put("progressInfo", js);
                    }
                    public void onError(int code, String msg) {
                        download.put("eventType", "onError");
                        download.put("code", code);
                        download.put("msg", msg);
                     }
                    public void onSuccess() {
                        download.put("eventType", "onSuccess");
                    }
                 });
            }
        }
        return rnElem;
    }

    private JSONObject jsVideoMsg(V2TIMVideoElem txElem, Boolean autoDownload) {
        // Converts two files: the snapshot is nested under "snapshot", and the video fields sit at
        // the top level. Both are named by their bare UUIDs in the same directory.
        JSONObject rnElem;
        JSONObject rnSnapshot;
        String txSnapId = txElem.getSnapshotUUID();
        int txSnapSize = txElem.getSnapshotSize();
        int txSnapWidth = txElem.getSnapshotWidth();
        int txSnapHeight = txElem.getSnapshotHeight();
        rnSnapshot = new JSONObject();
        rnSnapshot.put("uuid", txSnapId);
        rnSnapshot.put("size", txSnapSize);
        rnSnapshot.put("width", txSnapWidth);
        rnSnapshot.put("height", txSnapHeight);
        rnSnapshot.put("path", jDownloadDir + txSnapId);
        String imagePath = txElem.getSnapshotPath();
        // Declared outside both download branches, so the snapshot and video callbacks share one
        // object under the keys "snapshot" and "video".
        final JSONObject download = new JSONObject();
        if (autoDownload) {
            String filePath = downloadDir + "/" + txSnapId;
            File imageFile = new File(filePath);
            // The snapshot and the video are each checked and downloaded independently, so one can
            // be fetched while the other already exists.
            if (!imageFile.exists() && isInDownloadDir(imageFile)) {
                txElem.downloadSnapshot(filePath, new V2TIMDownloadCallback() {
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                        JSONObject js = jsProgressInfo(progressInfo);
                        JSONObject result = new JSONObject();
                        result.put("eventType", "onProgress");
                        result.put("progressInfo", js);
                        download.put("snapshot", result);
                    }
                    public void onError(int code, String msg) {
                        JSONObject result = new JSONObject();
                        result.put("eventType", "onError");
                        result.put("code", code);
                        result.put("msg", msg);
                        download.put("snapshot", result);
                    }
                    public void onSuccess() {
                        JSONObject result = new JSONObject();
                        result.put("eventType", "onSuccess");
                        download.put("snapshot", result);
                    }
                });
            }
        }
        String txVideoId = txElem.getVideoUUID();
        int txVideoSize = txElem.getVideoSize();
        int txVideoDuration = txElem.getDuration();
        String txVideoPath = txElem.getVideoPath();
        rnElem = new JSONObject();
        rnElem.put("snapshot", rnSnapshot);
        // The SDK's local snapshot and video paths are kept as "snapshotPath" and "videoPath",
        // alongside the computed download paths in "path".
        rnElem.put("snapshotPath", imagePath);
        rnElem.put("uuid", txVideoId);
        rnElem.put("size", txVideoSize);
        rnElem.put("duration", txVideoDuration);
        rnElem.put("path", jDownloadDir + txVideoId);
        rnElem.put("videoPath", txVideoPath);
        if (autoDownload) {
            String filePath = downloadDir + "/" + txVideoId;
            File videoFile = new File(filePath);
            if (!videoFile.exists() && isInDownloadDir(videoFile)) {
                txElem.downloadVideo(filePath, new V2TIMDownloadCallback() {
                     public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                        JSONObject js = jsProgressInfo(progressInfo);
                        JSONObject result = new JSONObject();
                        result.put("eventType", "onProgress");
                        result.put("progressInfo", js);
                        download.put("video", result);
                    }
                    public void onError(int code, String msg) {
                        JSONObject result = new JSONObject();
                        result.put("eventType", "onError");
                        result.put("code", code);
                        result.put("msg", msg);
                        download.put("video", result);
                    }
                    public void onSuccess() {
                        JSONObject result = new JSONObject();
                        result.put("eventType", "onSuccess");
                        download.put("video", result);
                    }
                });
            }
        }
        return rnElem;
    }

    private JSONObject jsFileMsg(V2TIMFileElem txElem, Boolean autoDownload) {
        // Unlike other media, the file is named by txFileSaveName rather than the bare UUID. The
        // same name is used for the bridge path, the existence check and the download target, so
        // all three agree.
        JSONObject rnfile;
        String txUuid = txElem.getUUID();
        String txFileName = txElem.getFileName();
        int txFileSize = txElem.getFileSize();
        String txPath = txElem.getPath();
        rnfile = new JSONObject();
        rnfile.put("uuid", txUuid);
        rnfile.put("name", txFileName);
        rnfile.put("size", txFileSize);
        // RYIM's advanced listener saves under the same name, so the reported path names the file
        // that is written.
        String saveName = txFileSaveName(txElem);
        rnfile.put("path", jDownloadDir + saveName);
        rnfile.put("filePath", txPath);
        if (autoDownload) {
            String downlaodPath = downloadDir + "/" + saveName;
            File pathFile = new File(downlaodPath);
            // The check uses the full "<uuid>_<name>" path, so a file already saved under that
            // name is not downloaded again.
            if (!pathFile.exists() && isInDownloadDir(pathFile)) {
                final JSONObject download = new JSONObject();
                // As with sounds, all callbacks overwrite the keys of one object, leaving only the
                // latest event.
                txElem.downloadFile(downlaodPath, new V2TIMDownloadCallback() {
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                        JSONObject js = jsProgressInfo(progressInfo);
                        download.put("eventType", "onProgress");
                        download.put("progressInfo", js);
                    }
                    public void onError(int code, String msg) {
                        download.put("eventType", "onError");
                        download.put("code", code);
                        download.put("msg", msg);
                    }
                    public void onSuccess() {
                        download.put("eventType", "onSuccess");
                    }
                });
            }
        }
        return rnfile;
    }

    JSONObject jsLocationMsg(V2TIMLocationElem txElem) {
        // Description and coordinates are copied unchanged, with latitude and longitude kept as
        // doubles.
        JSONObject rnLocation;
        String desc = txElem.getDesc();
        double longitude = txElem.getLongitude();
        double latitude = txElem.getLatitude();
        rnLocation = new JSONObject();
        rnLocation.put("desc", desc);
        rnLocation.put("longitude", longitude);
        rnLocation.put("latitude", latitude);
        return rnLocation;
    }

    JSONObject jsFaceMsg(V2TIMFaceElem txElem) {
        // The face data bytes are decoded like custom messages, with the default charset, and a
        // null byte array would make new String throw.
        JSONObject rnFace;
        int index = txElem.getIndex();
        byte[] data = txElem.getData();
        String dataString = new String(data);
        rnFace = new JSONObject();
        rnFace.put("index", index);
        rnFace.put("data", dataString);
        return rnFace;
    }

    JSONObject jsGroupTipsMsg(V2TIMGroupTipsElem txElem) {
        // Combines several converters: the operator goes through jsGroupMemberInfo and the three
        // lists through their list converters. None of them checks for null, so the operator and
        // all three lists must be non-null.
        JSONObject res = null;
        String groupId = txElem.getGroupID();
        int txType = txElem.getType();
        // The tips type is remapped, so SDK 2 and 3 arrive swapped (see jsGroupTipsType).
        int ryType= jsGroupTipsType(txType);
        V2TIMGroupMemberInfo txOpMemberInfo = txElem.getOpMember();
        JSONObject ryOpUser = jsGroupMemberInfo(txOpMemberInfo);
        List<V2TIMGroupMemberInfo> txMemberList = txElem.getMemberList();
        JSONArray ryMemberList = jsGroupMemberInfoList(txMemberList);
        List<V2TIMGroupChangeInfo> txGroupChangeList = txElem.getGroupChangeInfoList();
        JSONArray ryGroupChangeList = jsGroupChangeInfoList(txGroupChangeList);
        List<V2TIMGroupMemberChangeInfo> txMemberChangeList = txElem.getMemberChangeInfoList();
        JSONArray ryMemberChangeList = jsGroupMemberChangeInfoList(txMemberChangeList);
        int txMemberCount = txElem.getMemberCount();
        res = new JSONObject();
        res.put("groupId", groupId);
        res.put("type", ryType);
        res.put("opMember", ryOpUser);
        res.put("memberList", ryMemberList);
        res.put("groupChangeInfoList", ryGroupChangeList);
        res.put("groupMemberChangeInfoList", ryMemberChangeList);
        res.put("memberCount", txMemberCount);
        return res;
    }

    JSONObject jsMessage(V2TIMMessage txMsg, Boolean autoDownload) {
        // Status and element type are mapped before the switch. jsElemType is an identity for
        // 0..9, so the case labels match the SDK element codes.
        int rnStatus = jsMessageStatus(txMsg.getStatus());
        int rnElemType = jsElemType(txMsg.getElemType());
        JSONObject rnElem = null;

        // Types 0 and -1 match no case, so rnElem stays null and "elem" is stored as null.
        switch (rnElemType) {
            case 1:
                rnElem = jsTextMsg(txMsg.getTextElem());
                break;
            case 2:
                rnElem = jsCustomMsg(txMsg.getCustomElem());
                break;
            case 3:
                // Only image, sound, video and file elements take autoDownload; the other element
                // converters never touch the disk.
                rnElem = jsImageMsg(txMsg.getImageElem(), autoDownload);
                break;
            case 4:
                rnElem = jsSoundMsg(txMsg.getSoundElem(), autoDownload);
                break;
            case 5:
                rnElem = jsVideoMsg(txMsg.getVideoElem(), autoDownload);
                break;
            case 6:
                rnElem = jsFileMsg(txMsg.getFileElem(), autoDownload);
                break;
            case 7:
                rnElem = jsLocationMsg(txMsg.getLocationElem());
                break;
            case 8:
                rnElem = jsFaceMsg(txMsg.getFaceElem());
                break;
            case 9:
                rnElem = jsGroupTipsMsg(txMsg.getGroupTipsElem());
                break;
        }
        JSONObject rnMessage = new JSONObject();
        rnMessage.put("msgId", txMsg.getMsgID());
        rnMessage.put("timestamp", txMsg.getTimestamp());
        rnMessage.put("sender", txMsg.getSender());
        rnMessage.put("nickName", txMsg.getNickName());
        rnMessage.put("friendRemark", txMsg.getFriendRemark());
        rnMessage.put("nameCard", txMsg.getNameCard());
        rnMessage.put("faceUrl", txMsg.getFaceUrl());
        rnMessage.put("groupId", txMsg.getGroupID());
        rnMessage.put("userId", txMsg.getUserID());
        rnMessage.put("status", rnStatus);
        rnMessage.put("isSelf", txMsg.isSelf());
        rnMessage.put("isRead", txMsg.isRead());
        rnMessage.put("isPeerRead", txMsg.isPeerRead());
        rnMessage.put("elemType", rnElemType);
        rnMessage.put("elem", rnElem);
        rnMessage.put("localCustomData", txMsg.getLocalCustomData());
        rnMessage.put("localCustomInt", txMsg.getLocalCustomInt());
        return rnMessage;
    }

    JSONArray jsMessageList(List<V2TIMMessage> msgList) {
        // Every message is converted with autoDownload set to true, so converting a history list
        // also starts downloads for any media not yet on disk.
        JSONArray res = new JSONArray();
        for (V2TIMMessage msg : msgList) {
            JSONObject rnMessage = jsMessage(msg, true);
            res.add(rnMessage);
        }
        return res;
    }

    // MARK: - UserInfo

    JSONObject jsUserInfo(V2TIMUserInfo txFriend) {
        // The avatar URL is written under both "faceURL" and "faceUrl" with the same value.
        JSONObject rnFriend = new JSONObject();
        String userId = txFriend.getUserID();
        String nickname = txFriend.getNickName();
        String faceUrl = txFriend.getFaceUrl();
        rnFriend.put("userId", userId);
        rnFriend.put("nickName", nickname);
        rnFriend.put("faceURL", faceUrl);
        rnFriend.put("faceUrl", faceUrl);
        return rnFriend;
    }

    JSONObject jsUserFullInfo(V2TIMUserFullInfo txUser) {
        JSONObject rnUser = new JSONObject();
        // A null profile yields an empty object instead of throwing, so jsFriendInfo always gets
        // an object to nest.
        if (txUser == null) return rnUser;
        int rnGender = jsGender(txUser.getGender());
        int rnAllowType = jsFriendAllowType(txUser.getAllowType());
        String selfSignature = txUser.getSelfSignature();
        String userId = txUser.getUserID();
        String nickname = txUser.getNickName();
        String faceUrl = txUser.getFaceUrl();
        rnUser.put("selfSignature", selfSignature);
        rnUser.put("gender", rnGender);
        rnUser.put("allowType", rnAllowType);
        rnUser.put("userId", userId);
        rnUser.put("nickName", nickname);
        rnUser.put("faceURL", faceUrl);
        rnUser.put("faceUrl", faceUrl);
        return rnUser;
    }

    JSONArray jsUserFullInfoList(List<V2TIMUserFullInfo> txUserList) {
        // Each element goes through jsUserFullInfo, so a null entry becomes an empty object. A
        // null list itself would throw in the loop.
        JSONArray rnUserList = new JSONArray();
        for (V2TIMUserFullInfo txUser : txUserList) {
            JSONObject rnUser = jsUserFullInfo(txUser);
            rnUserList.add(rnUser);
        }
        return rnUserList;
    }

    // MARK: - GroupMember

    JSONObject jsGroupMemberInfo(V2TIMGroupMemberInfo txMember) {
        // The member is read without a null check, so callers such as jsGroupTipsMsg must pass a
        // non-null member. As in jsUserInfo, the avatar goes under both "faceURL" and "faceUrl".
        String memberID = txMember.getUserID();
        String nickName = txMember.getNickName();
        String nameCard = txMember.getNameCard();
        String friendRemark = txMember.getFriendRemark();
        String faceUrl = txMember.getFaceUrl();
        JSONObject rnMemberInfo = new JSONObject();
        rnMemberInfo.put("userId", memberID);
        rnMemberInfo.put("nickName", nickName);
        rnMemberInfo.put("friendRemark", friendRemark);
        rnMemberInfo.put("nameCard", nameCard);
        rnMemberInfo.put("faceURL", faceUrl);
        rnMemberInfo.put("faceUrl", faceUrl);
        return rnMemberInfo;
    }

    JSONArray jsGroupMemberInfoList(List<V2TIMGroupMemberInfo> memberList) {
        // Keeps the list's order. An empty list gives an empty array; a null list throws.
        JSONArray res = new JSONArray();
        for (V2TIMGroupMemberInfo member : memberList) {
            JSONObject rnMember = jsGroupMemberInfo(member);
            res.add(rnMember);
        }
        return res;
    }
    //GroupChangeInfo
    private JSONObject jsGroupChangeInfo(V2TIMGroupChangeInfo txInfo) {
        // The change type is shifted down by one (SDK 1..6 become 0..5); key and value are copied
        // unchanged.
        int type = jsGroupInfoChangeType(txInfo.getType());
        String value = txInfo.getValue();
        String key = txInfo.getKey();
        JSONObject rnInfo = new JSONObject();
        rnInfo.put("type", type);
        rnInfo.put("value", value);
        rnInfo.put("key", key);
        return rnInfo;
    }

    JSONArray jsGroupChangeInfoList(List<V2TIMGroupChangeInfo> txInfoList) {
        JSONArray rnInfoList = new JSONArray();
        for (V2TIMGroupChangeInfo txInfo : txInfoList) {
            JSONObject rnInfo = jsGroupChangeInfo(txInfo);
            rnInfoList.add(rnInfo);
        }
        return rnInfoList;
    }
    //GroupMemberChangeInfo
    private JSONObject jsGroupMemberChangeInfo(V2TIMGroupMemberChangeInfo txInfo) {
        // The mute time is kept as a long, exactly as the SDK reports it.
        String userId = txInfo.getUserID();
        long muteTime = txInfo.getMuteTime();
        JSONObject rnInfo = new JSONObject();
        rnInfo.put("userId", userId);
        rnInfo.put("muteTime", muteTime);
        return rnInfo;
    }

    JSONArray jsGroupMemberChangeInfoList(List<V2TIMGroupMemberChangeInfo> txInfoList) {
        JSONArray rnInfoList = new JSONArray();
        for (V2TIMGroupMemberChangeInfo txInfo : txInfoList) {
            JSONObject rnInfo = jsGroupMemberChangeInfo(txInfo);
            rnInfoList.add(rnInfo);
        }
        return rnInfoList;
    }

    JSONObject jsProgressInfo(V2TIMElem.V2ProgressInfo progressInfo) {
        // Current and total sizes are copied unchanged; this object is the "progressInfo" payload
        // built in the download callbacks above.
        JSONObject res = new JSONObject();
        res.put("currentSize", progressInfo.getCurrentSize());
        res.put("totalSize", progressInfo.getTotalSize());
        return res;
    }

    private JSONObject jsMessageReceipt(V2TIMMessageReceipt receipt) {
        // Only the receipt's user and timestamp are kept.
        JSONObject js = new JSONObject();
        js.put("userId", receipt.getUserID());
        js.put("timestamp", receipt.getTimestamp());
        return js;
    }

    JSONArray jsMessageReceiptList(List<V2TIMMessageReceipt> receipts) {
        // Converts receipts in list order; an empty list gives an empty array.
        JSONArray js = new JSONArray();
        for (V2TIMMessageReceipt receipt : receipts) {
            JSONObject item = jsMessageReceipt(receipt);
            js.add(item);
        }
        return js;
    }

    // MARK: - GroupInfo



    private JSONObject jsGroupInfo(V2TIMGroupInfo txGroup) {
        // Three codes are remapped before the copy. Add option and receive option are reordered,
        // and the role uses jsGroupMemberRole, so an SDK role of 0 is reported as -1.
        int applyrule = jsGroupAddOpt(txGroup.getGroupAddOpt());
        int role = jsGroupMemberRole(txGroup.getRole());
        int recvOpt = jsGroupRecvOpt(txGroup.getRecvOpt());
        JSONObject rnGroupInfo = new JSONObject();
        rnGroupInfo.put("groupId", txGroup.getGroupID());
        rnGroupInfo.put("groupType", txGroup.getGroupType());
        rnGroupInfo.put("groupName", txGroup.getGroupName());
        rnGroupInfo.put("notification", txGroup.getNotification());
        rnGroupInfo.put("introduction", txGroup.getIntroduction());
        rnGroupInfo.put("faceURL", txGroup.getFaceUrl());
        rnGroupInfo.put("faceUrl", txGroup.getFaceUrl());
        rnGroupInfo.put("allMuted", txGroup.isAllMuted());
        rnGroupInfo.put("owner", txGroup.getOwner());
        // The creation time goes under the all-lowercase key "createtime", unlike the camel-case
        // keys around it.
        rnGroupInfo.put("createtime", txGroup.getCreateTime());
        rnGroupInfo.put("groupAddOpt", applyrule);
        rnGroupInfo.put("lastInfoTime", txGroup.getLastInfoTime());
        rnGroupInfo.put("lastMessageTime", txGroup.getLastMessageTime());
        rnGroupInfo.put("memberCount", txGroup.getMemberCount());
        rnGroupInfo.put("onlineCount", txGroup.getOnlineCount());
        rnGroupInfo.put("role", role);
        rnGroupInfo.put("recvOpt", recvOpt);
        rnGroupInfo.put("joinTime", txGroup.getJoinTime());
        return rnGroupInfo;
    }

    JSONArray jsGroupInfoList(List<V2TIMGroupInfo> txGroupList) {
        JSONArray rnGroupList = new JSONArray();
        for (V2TIMGroupInfo txGroup : txGroupList) {
            JSONObject rnGroup = jsGroupInfo(txGroup);
            rnGroupList.add(rnGroup);
        }
        return rnGroupList;
    }

    private JSONObject jsGroupInfoResult(V2TIMGroupInfoResult txRes) {
        // jsGroupInfo reads the nested group info without a null check, so every result must carry
        // one. The result code and message are copied unchanged.
        JSONObject rnGroupInfo = jsGroupInfo(txRes.getGroupInfo());
        JSONObject rnRes = new JSONObject();
        rnRes.put("resultCode", txRes.getResultCode());
        rnRes.put("resultMessage", txRes.getResultMessage());
        rnRes.put("groupInfo", rnGroupInfo);
        return rnRes;
    }

    JSONArray jsGroupInfoResultList(List<V2TIMGroupInfoResult> txList) {
        JSONArray rnList = new JSONArray();
        for (V2TIMGroupInfoResult res : txList) {
            JSONObject rnRes = jsGroupInfoResult(res);
            rnList.add(rnRes);
        }
        return rnList;
    }

    // GroupMemberResult

    private JSONObject jsGroupMemberFullInfo(V2TIMGroupMemberFullInfo txMember) {
        // Unlike jsGroupMemberInfo, only the "faceUrl" spelling is written here, and the role
        // passes through jsGroupMemberRole.
        int role = jsGroupMemberRole(txMember.getRole());
        JSONObject rnMemeber = new JSONObject();
        rnMemeber.put("role", role);
        rnMemeber.put("muteUntil", txMember.getMuteUntil());
        rnMemeber.put("userId", txMember.getUserID());
        rnMemeber.put("nickName", txMember.getNickName());
        rnMemeber.put("friendRemark", txMember.getFriendRemark());
        rnMemeber.put("nameCard", txMember.getNameCard());
        rnMemeber.put("faceUrl", txMember.getFaceUrl());
        return rnMemeber;
    }

    JSONArray jsGroupMemberFullInfoList(List<V2TIMGroupMemberFullInfo> txMemberList) {
        JSONArray rnMemberList = new JSONArray();
        for (V2TIMGroupMemberFullInfo txMember : txMemberList) {
            JSONObject rnMember = jsGroupMemberFullInfo(txMember);
            rnMemberList.add(rnMember);
        }
        return rnMemberList;
    }

    JSONObject jsGroupMemberInfoResult(V2TIMGroupMemberInfoResult txRes) {
        // Members are converted through jsGroupMemberFullInfoList, and nextSeq is passed through
        // unchanged next to them.
        JSONArray rnMemberList = jsGroupMemberFullInfoList(txRes.getMemberInfoList());
        JSONObject rnRes = new JSONObject();
        rnRes.put("nextSeq", txRes.getNextSeq());
        rnRes.put("memberList", rnMemberList);
        return rnRes;
    }

    // GroupMemberOperationResult

    private JSONObject jsGroupMemberOperationResult(V2TIMGroupMemberOperationResult txRes) {
        // The operation result is copied as-is for codes 0..3 and becomes -1 otherwise; the member
        // ID is reported under "userId".
        int ryResult = jsOperationResult(txRes.getResult());
        JSONObject rnResult = new JSONObject();
        rnResult.put("result", ryResult);
        rnResult.put("userId", txRes.getMemberID());
        return rnResult;
    }

    JSONArray jsGroupMemberOperationResultList(List<V2TIMGroupMemberOperationResult> txResList) {
        JSONArray rnResList = new JSONArray();
        for (V2TIMGroupMemberOperationResult txRes : txResList) {
            JSONObject rnRes = jsGroupMemberOperationResult(txRes);
            rnResList.add(rnRes);
        }
        return rnResList;
    }

    private JSONObject jsGroupApplication(V2TIMGroupApplication txApplication) {
        // Type, handle status and handle result each go through their own mapper. Note that the
        // handle-result mapper swaps 0 and 1.
        int rnType = jsGroupApplicationType(txApplication.getType());
        int rnStatus = jsGroupApplicationHandleStatus(txApplication.getHandleStatus());
        int rnResult = jsGroupApplicationHandleResult(txApplication.getHandleResult());
        JSONObject rnApplication = new JSONObject();
        rnApplication.put("groupId", txApplication.getGroupID());
        rnApplication.put("fromUser", txApplication.getFromUser());
        rnApplication.put("fromUserNickName", txApplication.getFromUserNickName());
        rnApplication.put("fromUserFaceUrl", txApplication.getFromUserFaceUrl());
        rnApplication.put("toUser", txApplication.getToUser());
        rnApplication.put("addTime", txApplication.getAddTime());
        rnApplication.put("requestMsg", txApplication.getRequestMsg());
        rnApplication.put("handleMsg", txApplication.getHandledMsg());
        // The application type is written under the key "getType", so bridge code reading this
        // object must use that key.
        rnApplication.put("getType", rnType);
        rnApplication.put("handleStatus", rnStatus);
        rnApplication.put("handleResult", rnResult);
        return rnApplication;
    }

    JSONArray jsGroupApplicationList(List<V2TIMGroupApplication> txApplicationList) {
        JSONArray rnApplicationList = new JSONArray();
        // This is the only list converter here that accepts null: it returns an empty array rather
        // than throwing.
        if (txApplicationList == null) return rnApplicationList;
        for (V2TIMGroupApplication txApplication : txApplicationList) {
            JSONObject rnApplication = jsGroupApplication(txApplication);
            rnApplicationList.add(rnApplication);
        }
        return rnApplicationList;
    }


    private JSONObject jsGroupAtInfo(V2TIMGroupAtInfo txInfo) {
        // At types 0..3 pass through unchanged, and seq is copied as given.
        int ryType = jsAtType(txInfo.getAtType());
        JSONObject js = new JSONObject();
        js.put("atType", ryType);
        js.put("seq", txInfo.getSeq());
        return js;
    }

    private JSONArray jsGroupAtInfoList(List<V2TIMGroupAtInfo> txInfoList) {
        JSONArray js = new JSONArray();
        // Walks the list by index. An empty list gives an empty array, while a null list throws
        // when size() is called.
        for (int idx = 0; idx < txInfoList.size(); ++idx) {
            V2TIMGroupAtInfo groupAtInfo = txInfoList.get(idx);
            JSONObject item = jsGroupAtInfo(groupAtInfo);
            js.add(item);
        }
        return js;
    }

    // MARK: - Conversation

    private JSONObject jsConversation(V2TIMConversation txConv) {
        JSONObject rnConv = new JSONObject();
        // The conversation type SDK 1→0 and 2→1, and the receive option uses the same reordering
        // as group info.
        int rnType = jsConversationType(txConv.getType());
        int recvOpt = jsGroupRecvOpt(txConv.getRecvOpt());
        // The last message is converted with autoDownload on as well, so listing conversations can
        // also start downloads. It is null for a conversation without messages.
        JSONObject rnMsg = txConv.getLastMessage() == null ? null : jsMessage(txConv.getLastMessage(), true);
        // The at-info list goes through a converter without a null guard, so the conversation must
        // return a list, even an empty one.
        JSONArray groupAtInfoList = jsGroupAtInfoList(txConv.getGroupAtInfoList());
        rnConv.put("type", rnType);
        rnConv.put("conversationId", txConv.getConversationID());
        rnConv.put("userId", txConv.getUserID());
        rnConv.put("groupId", txConv.getGroupID());
        rnConv.put("showName", txConv.getShowName());
        rnConv.put("faceUrl", txConv.getFaceUrl());
        rnConv.put("unreadCount", txConv.getUnreadCount());
        rnConv.put("lastMessage", rnMsg);
        rnConv.put("recvOpt", recvOpt);
        rnConv.put("groupAtInfoList", groupAtInfoList);
        rnConv.put("draftText", txConv.getDraftText());
        rnConv.put("draftTimestamp", txConv.getDraftTimestamp());
        return rnConv;
    }

    JSONArray jsConversationList(List<V2TIMConversation> txConvList) {
        JSONArray rnConvList = new JSONArray();
        for (V2TIMConversation txConv : txConvList) {
            JSONObject rnConv = jsConversation(txConv);
            rnConvList.add(rnConv);
        }
        return rnConvList;
    }

    //FriendApplication

    private JSONObject jsFriendApplication(V2TIMFriendApplication txApplication) {
        // Only the application type is remapped. addSource and addWording are copied exactly as
        // the SDK returns them.
        int rnType = jsFriendApplicationType(txApplication.getType());
        JSONObject rnApplication = new JSONObject();
        rnApplication.put("userId", txApplication.getUserID());
        rnApplication.put("nickName", txApplication.getNickname());
        rnApplication.put("faceUrl", txApplication.getFaceUrl());
        rnApplication.put("addTime", txApplication.getAddTime());
        rnApplication.put("addSource", txApplication.getAddSource());
        rnApplication.put("addWording", txApplication.getAddWording());
        rnApplication.put("type", rnType);
        return rnApplication;
    }

    JSONArray jsFriendApplicationList(List<V2TIMFriendApplication> txList) {
        JSONArray rnList = new JSONArray();
        for (V2TIMFriendApplication txApplication : txList) {
            JSONObject rnApplication = jsFriendApplication(txApplication);
            rnList.add(rnApplication);
        }
        return rnList;
    }

    //FriendInfo
    private JSONObject jsFriendInfo(V2TIMFriendInfo txInfo) {
        // The profile goes through jsUserFullInfo, which turns a null profile into an empty
        // object.
        JSONObject rnUser = jsUserFullInfo(txInfo.getUserProfile());
        List<String> txGroupList = txInfo.getFriendGroups();
        JSONArray rnGroupList =  new JSONArray();
        // Group names are copied one by one into a new array; a null group list would throw here.
        for (String group : txGroupList) {
            rnGroupList.add(group);
        }
        JSONObject rnInfo = new JSONObject();
        rnInfo.put("userId", txInfo.getUserID());
        rnInfo.put("friendRemark", txInfo.getFriendRemark());
        rnInfo.put("friendGroups", rnGroupList);
        rnInfo.put("userFullInfo", rnUser);
        return rnInfo;
    }

    JSONArray jsFriendInfoList(List<V2TIMFriendInfo> txList) {
        JSONArray rnList = new JSONArray();
        for (V2TIMFriendInfo txInfo : txList) {
            JSONObject rnInfo = jsFriendInfo(txInfo);
            rnList.add(rnInfo);
        }
        return rnList;
    }

    //FriendInfoResult

    private JSONObject jsFriendInfoResult(V2TIMFriendInfoResult txResult) {
        // jsFriendInfo reads the nested friend info directly, so it must be non-null. The relation
        // is reordered so that SDK 0 becomes 3.
        JSONObject rnInfo = jsFriendInfo(txResult.getFriendInfo());
        int relation = jsFriendRelationType(txResult.getRelation());
        JSONObject rnResult = new JSONObject();
        rnResult.put("resultCode", txResult.getResultCode());
        rnResult.put("resultInfo", txResult.getResultInfo());
        rnResult.put("relation", relation);
        rnResult.put("friendInfo", rnInfo);
        return rnResult;
    }

    JSONArray jsFriendInfoResultList(List<V2TIMFriendInfoResult> txList) {
        JSONArray rnList = new JSONArray();
        for (V2TIMFriendInfoResult txResult : txList) {
            JSONObject rnResult = jsFriendInfoResult(txResult);
            rnList.add(rnResult);
        }
        return rnList;
    }

    //FriendOperationResult

    JSONObject jsFriendOperationResult(V2TIMFriendOperationResult txRes) {
        // User, result code and result info are copied unchanged, with no code remapping.
        JSONObject rnRes = new JSONObject();
        rnRes.put("userId", txRes.getUserID());
        rnRes.put("resultCode", txRes.getResultCode());
        rnRes.put("resultInfo", txRes.getResultInfo());
        return rnRes;
    }

    JSONArray jsFriendOperationResultList(List<V2TIMFriendOperationResult> txList) {
        // Keeps input order; each item goes through jsFriendOperationResult.
        JSONArray rnList = new JSONArray();
        for (V2TIMFriendOperationResult txRes : txList) {
            JSONObject rnRes = jsFriendOperationResult(txRes);
            rnList.add(rnRes);
        }
        return rnList;
    }

    //FriendCheckResult

    JSONObject jsFriendCheckResult(V2TIMFriendCheckResult txResult) {
        JSONObject rnResult = new JSONObject();
        // The check's result type goes through the same relation mapping as jsFriendInfoResult and
        // is written under "relationType".
        int relation = jsFriendRelationType(txResult.getResultType());
        rnResult.put("userId", txResult.getUserID());
        rnResult.put("resultCode", txResult.getResultCode());
        rnResult.put("resultInfo", txResult.getResultInfo());
        rnResult.put("relationType", relation);
        return rnResult;
    }

    //FriendGroup

    private JSONObject jsFriendGroup(V2TIMFriendGroup txGroup) {
        // Friend IDs are copied string by string. "userCount" comes from getFriendCount, not from
        // the size of the copied list.
        JSONArray rnIds = new JSONArray();
        List<String> txIds = txGroup.getFriendIDList();
        for (String id : txIds) {
            rnIds.add(id);
        }
        JSONObject rnGroup = new JSONObject();
        rnGroup.put("groupName", txGroup.getName());
        rnGroup.put("userCount", txGroup.getFriendCount());
        rnGroup.put("friendList", rnIds);
        return rnGroup;
    }

    JSONArray jsFriendGroupList(List<V2TIMFriendGroup> txList) {
        JSONArray rnList = new JSONArray();
        for (V2TIMFriendGroup txGroup : txList) {
            JSONObject rnGroup = jsFriendGroup(txGroup);
            rnList.add(rnGroup);
        }
        return rnList;
    }

    //SignalingInfo
    JSONObject jsSignalingInfo(V2TIMSignalingInfo txSinglaing) {
        // Invitees are copied by index, so a null invitee list throws.
        JSONArray rnInviteeList = new JSONArray();
        List<String> txInviteeList = txSinglaing.getInviteeList();
        for (int idx = 0; idx < txInviteeList.size(); ++idx) {
            rnInviteeList.add(txInviteeList.get(idx));
        }
        // The action type is shifted down by one; data and timeout are copied unchanged.
        int rnActionType = jsSignalingActionType(txSinglaing.getActionType());
        JSONObject rnSingaling = new JSONObject();
        rnSingaling.put("inviteId", txSinglaing.getInviteID());
        rnSingaling.put("groupId", txSinglaing.getGroupID());
        rnSingaling.put("inviter", txSinglaing.getInviter());
        rnSingaling.put("inviteeList", rnInviteeList);
        rnSingaling.put("data", txSinglaing.getData());
        rnSingaling.put("timeout", txSinglaing.getTimeout());
        rnSingaling.put("actionType", rnActionType);
        return rnSingaling;
    }

    //AtType
    private int jsAtType(int txType) {
        // Identity for SDK 0..3; any other at type becomes -1.
        int ryType = -1;
        if (txType == 0) {
            ryType = 0;
        } else if (txType == 1) {
            ryType = 1;
        } else if (txType == 2) {
            ryType = 2;
        } else if (txType == 3) {
            ryType = 3;
        }
        return ryType;
    }

    //MessageStatus
    private int jsMessageStatus(int txStatus) {
        // SDK status 1..4 maps to 0..3 and 6 maps to 4. SDK 5, and any other value, becomes -1.
        int ryStatus = -1;
        if (txStatus == 1) {
            ryStatus = 0;
        } else if (txStatus == 2) {
            ryStatus = 1;
        } else if (txStatus == 3) {
            ryStatus = 2;
        } else if (txStatus == 4) {
            ryStatus = 3;
        } else if (txStatus == 6) {
            ryStatus = 4;
        }
        return ryStatus;
    }

    //GroupRecvOptType
    private int jsGroupRecvOpt(int txType) {
        // Inverse of txGroupRecvOpt for 0..2 (SDK 2→1, 1→2). An unknown value gives -1 here, while
        // txGroupRecvOpt falls back to 0.
        int ryType = -1;
          if (txType == 0) {
            ryType = 0;
        } else if (txType == 2) {
            ryType = 1;
        } else if (txType == 1) {
            ryType = 2;
        }
        return ryType;
    }

    //ConversationType
    private int jsConversationType(int txType) {
        // SDK 1→0 and 2→1; any other conversation type becomes -1.
        int ryType = -1;
        if (txType == 1) {
            ryType = 0;
        } else if (txType == 2) {
            ryType = 1;
        }
        return ryType;
    }

    //OperationResult
    private int jsOperationResult(int txResult) {
        // Identity for 0..3, with -1 as the fallback.
        int ryResult = -1;
        if (txResult == 0) {
            ryResult = 0;
        } else if (txResult == 1) {
            ryResult = 1;
        } else if (txResult == 2) {
            ryResult = 2;
        } else if (txResult == 3) {
            ryResult = 3;
        }
        return ryResult;
    }

    int jsElemType(int txType) {
        // Identity for 0..9. Anything else becomes -1, which jsMessage's switch leaves without an
        // element.
        int rnType = -1;
        if (txType == 1) {
            rnType = 1;
        } else if (txType == 2) {
            rnType = 2;
        } else if (txType == 3) {
            rnType = 3;
        } else if (txType == 4) {
            rnType = 4;
        } else if (txType == 5) {
            rnType = 5;
        } else if (txType == 6) {
            rnType = 6;
        } else if (txType == 7) {
            rnType = 7;
        } else if (txType == 8) {
            rnType = 8;
        } else if (txType == 9) {
            rnType = 9;
        } else if (txType == 0) {
            rnType = 0;
        }
        return rnType;

    }

    /**
     * Compares canonical paths, which resolves "." and ".." and symbolic links, so a name like
     * "../x" cannot escape the directory. Adding the separator to the base means only paths
     * strictly inside pass. Example: base "/a/tencentIM/download" accepts
     * "/a/tencentIM/download/u1" but rejects "/a/tencentIM/download2/u1" and the base itself.
     */
    private boolean isInDownloadDir(File file) {
        try {
            // downloadDir is null until setPath runs, and new File(null) throws, so setPath must
            // come first.
            String base = new File(downloadDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, the file counts as outside and no download starts.
            return false;
        }
    }

    public String txDownloadDir() {
        // Returns the on-disk directory with no trailing separator, or null before setPath.
        return downloadDir;
    }

    /**
     * The name a received file is saved under in downloadDir: "<uuid>_<last path component of the
     * file name>". Separators in the sender's name add no directories, and a null name turns into
     * the text "null": uuid "u1" gives "u1_null".
     */
    public String txFileSaveName(V2TIMFileElem txElem) {
        // Only the last path component of the sender's file name is kept. For example, "dir/a.txt"
        // with UUID "u1" gives "u1_a.txt".
        String fileName = txElem.getFileName() == null ? null : new File(txElem.getFileName()).getName();
        return txElem.getUUID() + "_" + fileName;
    }

    public String jsDownlaodDir() {
        // Returns the fixed bridge prefix, which ends with "/", or null before setPath.
        return jDownloadDir;
    }

    /**
     * Lazily filled by getInstance. Every caller of getInstance shares this one object and its
     * paths.
     */
    public static RYIMDataModel instance;

    public static RYIMDataModel getInstance() {
        // Created on first use. Later calls return the same object, so paths set through setPath
        // stay in effect.
        if (instance == null) instance = new RYIMDataModel();
        return instance;
    }

    /**
     * Must run before any path-building or auto-download conversion. Example: path "/data/app"
     * gives downloadDir "/data/app/tencentIM/download", which is created if missing. jDownloadDir
     * is always "_doc/tencentIM/download/" whatever the path, and keeps a trailing slash that
     * downloadDir lacks. That is why disk paths add "/" before a file name and bridge paths do
     * not.
     */
    public void setPath(String path) {
        docPath = path;
        downloadDir = docPath + "/tencentIM/download";
        File downloadFile = new File(downloadDir);
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
        jDownloadDir = "_doc/" + "tencentIM/download" + "/";
    }

    /**
     * The base directory given to setPath; downloadDir is built from it.
     */
    private String docPath;
    /**
     * The on-disk download directory, with no trailing separator; null until setPath runs.
     */
    private String downloadDir;
    /**
     * The bridge-side prefix used in every "path" value; null until setPath runs.
     */
    private String jDownloadDir;
}
