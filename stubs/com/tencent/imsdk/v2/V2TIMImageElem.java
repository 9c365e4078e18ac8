// Stand-in for the Tencent IM SDK V2 (its native libraries and cloud cannot be had here): only the
// members that RYIM calls, with the in-memory behaviour that IMServer in this package gives them.
package com.tencent.imsdk.v2;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public class V2TIMImageElem extends V2TIMElem {
    public class V2TIMImage {
        final int type;
        String uuid;

        V2TIMImage(int type) {
            this.type = type;
        }

        public String getUUID() {
            return uuid;
        }

        public int getType() {
            return type;
        }

        public int getSize() {
            return data.length;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            download(uuid, path, callback);
        }
    }

    final String path;
    final byte[] data;
    int width;
    int height;
    final List<V2TIMImage> imageList = new ArrayList<>();

    V2TIMImageElem(String path, byte[] data) {
        this.path = path;
        this.data = data;
        int[] size = size(data);
        width = size[0];
        height = size[1];
        for (int type = 0; type < 3; type++) {
            imageList.add(new V2TIMImage(type));
        }
    }

    /** The width and height of an image file; 0 and 0 when it is no image. */
    static int[] size(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            return image == null ? new int[2] : new int[] {image.getWidth(), image.getHeight()};
        } catch (IOException e) {
            return new int[2];
        }
    }

    @Override
    void upload() {
        for (V2TIMImage image : imageList) {
            if (image.uuid == null) image.uuid = upload(data);
        }
    }

    public String getPath() {
        return path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }
}
