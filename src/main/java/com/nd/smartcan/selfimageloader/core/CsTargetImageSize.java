/*
 * Holds a width and height fixed at construction, with the sides swapped for some rotations, and
 * derives scaled copies, a WxH string and a universal image loader ImageSize.
 */
package com.nd.smartcan.selfimageloader.core;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public class CsTargetImageSize {

    private static final String SEPARATOR = "x";
    private static final int TO_STRING_MAX_LENGHT = 9;

    private final int width;
    private final int height;
    private CsTargetImageSize mCsTargetImageSize;

    public CsTargetImageSize(int width, int height) {
        this.width = width;
        this.height = height;
        mCsTargetImageSize = this;
    }

    public CsTargetImageSize(int width, int height, int rotation) {
        // Any rotation that is not a multiple of 180 swaps the sides, so 400x300 at 90 becomes
        // width 300 and height 400, while 0 or 180 keep them.
        if (rotation % 180 == 0) {
            this.width = width;
            this.height = height;
        } else {
            this.width = height;
            this.height = width;
        }
        mCsTargetImageSize = this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Divides both sides by the given sample size
     */
    public CsTargetImageSize scaleDown(int sampleSize) {
        // Integer division truncates, so 401x301 with sampleSize 2 gives 200x150, and a sampleSize
        // of zero throws ArithmeticException.
        return new CsTargetImageSize(width / sampleSize, height / sampleSize);
    }

    /**
     * Scales size by scale value
     */
    public CsTargetImageSize scale(float scale) {
        return new CsTargetImageSize((int) (width * scale), (int) (height * scale));
    }

    @Override
    public String toString() {
        // The 9 is only the builder's starting capacity, so longer results such as 12000x9000
        // still print in full.
        return new StringBuilder(TO_STRING_MAX_LENGHT).append(width).append(SEPARATOR).append(height).toString();
    }

    /**
     * 根据target图像大小创建相应ImageSize
     */
    public ImageSize getImageSize() {
        if (mCsTargetImageSize == null) {
            return null;
        }
        return new ImageSize(this.getWidth(), this.getHeight());
    }

}
