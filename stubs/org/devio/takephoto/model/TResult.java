// Stand-in for TakePhoto's result (the TakePhoto library is not served by any registry).
package org.devio.takephoto.model;

import java.util.ArrayList;

public class TResult {
    private ArrayList<TImage> images;

    public static TResult of(ArrayList<TImage> images) {
        TResult result = new TResult();
        result.images = images;
        return result;
    }

    public ArrayList<TImage> getImages() {
        return images;
    }

    public TImage getImage() {
        return images == null || images.isEmpty() ? null : images.get(0);
    }
}
