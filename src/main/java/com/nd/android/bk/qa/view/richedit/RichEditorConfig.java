package com.nd.android.bk.qa.view.richedit;

import android.widget.ImageView;

/**
 * Settings shared by every RichTextEditor: how an inserted image is loaded into its view.
 */
public class RichEditorConfig {

    public interface ImageLoader {
        void loadImage(String url, ImageView imageView, int position);
    }

    private static final RichEditorConfig INSTANCE = new RichEditorConfig();

    private ImageLoader imageLoader;

    public static RichEditorConfig getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
