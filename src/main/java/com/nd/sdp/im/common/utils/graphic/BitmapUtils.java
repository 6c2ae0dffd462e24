package com.nd.sdp.im.common.utils.graphic;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** 
 * @ClassName: BitmapUtils 
 * @Description: TODO(Bitmap工具类) 
 *  
 */
public class BitmapUtils {

	/**
	 * 
	 * @Title: zoomByHeight 
	 * @Description: TODO(zoom bitmap according to its original scaling proportion, by setting target height)
	 * @param @param bmp
	 * @param @param height
	 * @param @return
	 * @return Bitmap
	 * @throws
	 */
	public static Bitmap zoomByHeight(Bitmap bmp, float height) {
		// Float division, so a bitmap 200 tall zoomed to height 50 gives scale 0.25 on both axes,
		// keeping the aspect ratio. A zero-height bitmap would give an infinite scale.
		float targetScaling = height/bmp.getHeight();
		return zoomByScale(bmp, targetScaling, targetScaling);
	}
	/**
	 * 
	 * @Title: zoomByScale 
	 * @Description: TODO(zoom bitmap by its scaling proportion)
	 * @param @param bmp
	 * @param @param scaleX
	 * @param @param scaleY
	 * @param @return
	 * @return Bitmap
	 * @throws
	 */
	public static Bitmap zoomByScale(Bitmap bmp, float scaleX, float scaleY) {  
        int width = bmp.getWidth();  
        int height = bmp.getHeight();  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleX,scaleY); // pass in scaling ratio  
        
        // The whole source is used as the region, so only the matrix changes the size; the final
        // true turns on filtering for smoother scaling.
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);  
        // If no new bitmap comes back, the caller gets the unscaled source, so the result may be
        // the same object as the input.
        if (null != resizedBitmap) {
        	return resizedBitmap;
        }
        return bmp;
    } 
	
}
