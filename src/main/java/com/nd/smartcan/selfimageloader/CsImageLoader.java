package com.nd.smartcan.selfimageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nd.smartcan.selfimageloader.core.CsDisplayImageOptions;
import com.nd.smartcan.selfimageloader.core.CsImageLoaderConfiguration;
import com.nd.smartcan.selfimageloader.core.CsImageLoadingListener;
import com.nd.smartcan.selfimageloader.core.CsTargetImageSize;
import com.nd.smartcan.selfimageloader.core.ICsImageLoader;
import com.nd.smartcan.selfimageloader.core.ICsImageLoaderImp;
import com.nd.smartcan.selfimageloader.core.ICsManager;

import java.io.File;

/**
 * Process-wide facade that forwards every call to one ICsImageLoader; the method list is kept in
 * step with that interface.
 */
public final class CsImageLoader {

    //-----------@添加新接口或修改老接口时同步修改ICsImageLoader接口-----------

    public static final String TAG = "CsImageLoader";
    /**
     * Set once in the constructor and never cleared, so the null checks below only fall back to
     * null or false if a subclass changes it.
     */
    private ICsImageLoader mICsImageLoader = null;
    private static volatile CsImageLoader instance = null;
    /**
     * Holds whatever manager the caller sets; this class never reads it itself.
     */
    private ICsManager ICsManager = null;

    /**
     * Protected rather than private, so subclasses can be created alongside the shared instance
     * returned by getInstance.
     */
    protected CsImageLoader() {
        mICsImageLoader = new ICsImageLoaderImp();
    }

    public ICsManager getICsManager() {
        return ICsManager;
    }

    public void setICsManager(ICsManager ICsManager) {
        this.ICsManager = ICsManager;
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static CsImageLoader getInstance() {
        if (instance == null) {
            synchronized (CsImageLoader.class) {
                if (instance == null) {
                    instance = new CsImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Adds display image task to execution pool. Image will be set to ImageView when it's turn. <br/>
     *
     * @param uri       Image URI (i.e. "http://site.com/image.png", "file:///mnt/sdcard/image.png")
     * @param imageView {@link ImageView} which should display image
     */
    public void displayImage(String uri, ImageView imageView, final CsDisplayImageOptions options,
                             CsImageLoadingListener listener) {
        if (mICsImageLoader != null) {
            mICsImageLoader.displayImage(uri, imageView, options, listener);
        }
    }

    /**
     * Loads the image for the given url asynchronously. If you intend to only save the bitmap
     * to file cache but not use it, use {@link com.nd.smartcan.selfimageloader.core.CsCachePolicy.CACHE_ON_DISK} while configurating.
     *
     * @param uri      The location of the image (i.e. http://example.com/image.png)
     * @param listener {@link CsImageLoadingListener}
     */
    public void loadImage(String uri, CsImageLoadingListener listener) {
        if (mICsImageLoader != null) {
            mICsImageLoader.loadImage(uri, listener);
        }
    }

    /**
     * Loads the image for the given url asynchronously. If you intend to only save the bitmap
     * to file cache but not use it, use {@link com.nd.smartcan.selfimageloader.core.CsCachePolicy.CACHE_ON_DISK} while configurating.
     *
     * @param uri      The location of the image (i.e. http://example.com/image.png)
     * @param options  {@link CsDisplayImageOptions Options} for image loading. It will be used for image
     *                 disk/memory caching(if configurated)
     * @param listener {@link CsImageLoadingListener}
     */
    public void loadImage(String uri, CsDisplayImageOptions options, CsImageLoadingListener listener) {
        if (mICsImageLoader != null) {
            mICsImageLoader.loadImage(uri, options, listener);
        }
    }

    /**
     * Loads the image synchronously according to the configurations in options.
     *
     * @param uri                 The location of the image (i.e. http://example.com/image.png)
     * @param maxImageSizeForCahe Max image size in the cache. If it's greater than originalImage, then
     *                            originalImage will be saved in the cache.
     *                            <p>
     *                            if (maxImageSizeForCache == null) will Use
     *                            {@link com.nd.smartcan.selfimageloader.core.CsImageLoaderConfiguration.Builder#memoryCacheExtraOptions(int, int) default
     *                            maxImageSize}
     *                            </p>
     * @param options             {@link CsDisplayImageOptions Options} for image loading. It will be used for
     *                            image disk/memory caching(if configurated)
     * @return The loaded {@link Bitmap}
     */
    public Bitmap loadImageSync(String uri, CsTargetImageSize maxImageSizeForCahe, CsDisplayImageOptions options) {
        if (mICsImageLoader != null) {
            return mICsImageLoader.loadImageSync(uri, maxImageSizeForCahe, options);
        }
        // Null here means no delegate exists, which callers cannot tell apart from a failed load.
        return null;
    }

    /**
     * Returns false both when there is no delegate and when the delegate reports failure.
     */
    public boolean removeFromMemCache(final String imageUri) {
        if (mICsImageLoader != null) {
            return mICsImageLoader.removeFromMemCache(imageUri);
        }
        return false;
    }

    public boolean removeFromDiscCache(final String imageUri, final CsDisplayImageOptions options) {
        if (mICsImageLoader != null) {
            return mICsImageLoader.removeFromDiscCache(imageUri, options);
        }
        return false;
    }

    public File getDiscCacheFile(final String imageUri, final CsDisplayImageOptions options) {
        if (mICsImageLoader != null) {
            return mICsImageLoader.getDiscCacheFile(imageUri, options);
        }
        return null;
    }

    /**
     * Initializes ImageLoader instance with configuration.<br />
     *
     * @param configuration {@link CsImageLoaderConfiguration ImageLoader configurations}
     */
    public synchronized void init(CsImageLoaderConfiguration configuration) {

        if (mICsImageLoader != null) {
            mICsImageLoader.init(configuration);
        }

    }

    /**
     * Returns <b>true</b> - if ImageLoader {@linkplain #init(CsImageLoaderConfiguration) is initialized}
     * with configuration;
     * <b>false</b> - otherwise
     */
    public boolean isInited() {
        if (mICsImageLoader != null) {
            return mICsImageLoader.isInited();
        }
        return false;
    }
}
