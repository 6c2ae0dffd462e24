// Stand-in for TakePhoto's picked image (the TakePhoto library is not served by any registry).
package org.devio.takephoto.model;

public class TImage {
    private String originalPath;

    public static TImage of(String path) {
        TImage image = new TImage();
        image.originalPath = path;
        return image;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
