// Stand-in for TakePhoto's crop settings (the TakePhoto library is not served by any registry).
package org.devio.takephoto.model;

public class CropOptions {
    public int aspectX, aspectY;
    public boolean withOwnCrop;

    public static class Builder {
        private final CropOptions o = new CropOptions();

        public Builder setAspectX(int x) { o.aspectX = x; return this; }
        public Builder setAspectY(int y) { o.aspectY = y; return this; }
        public Builder setWithOwnCrop(boolean b) { o.withOwnCrop = b; return this; }
        public CropOptions create() { return o; }
    }
}
