package com.nd.smartcan.selfimageloader.core;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nd.smartcan.selfimageloader.core.adaptation.DisplayImageOptionsImp;
import com.nd.smartcan.selfimageloader.core.adaptation.ImageLoadingListenerImp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

/**
 * Adapts the Cs types to the Universal Image Loader singleton; every method goes to
 * ImageLoader.getInstance().
 */
public class ICsImageLoaderImp implements ICsImageLoader {

	public ICsImageLoaderImp() {
		// Touches the singleton early so it exists before init or any load call.
		ImageLoader.getInstance();
	}
	
	/**
	 * Initializes ImageLoader instance with configuration.<br />
	 * 
	 * @param configuration {@link CsImageLoaderConfiguration ImageLoader configurations}
	 */
    @Override
	public void init(CsImageLoaderConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException("ICsImageLoaderImp ImageLoader configuration can not be initialized with null");
		}

		// Every Cs configuration field is copied onto the library builder, and only FIFO maps to
		// FIFO; any other processing type becomes LIFO.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(configuration.context);
		builder.threadPriority(configuration.threadPriority)
				.threadPoolSize(configuration.threadPoolSize)
				.tasksProcessingOrder(configuration.tasksProcessingType == CsQueueProcessingType.FIFO ? QueueProcessingType.FIFO
						: QueueProcessingType.LIFO)
				.diskCacheFileNameGenerator(configuration.diskCacheFileNameGenerator)
				.diskCache(configuration.diskCache).memoryCache(configuration.memoryCache);
		// Zero or a negative count leaves the library's default file limit in place.
		if (configuration.diskCacheFileCount > 0) {
			// 最大缓存文件数
			builder.diskCacheFileCount(configuration.diskCacheFileCount);
		}
		if (configuration.denyCacheImageMultipleSizesInMemory) {
			builder.denyCacheImageMultipleSizesInMemory();// 多线程时使用，防止对同一文件重复转码
		}
		// Without this the library keeps its own default display options for calls that pass null
		// options.
		if (configuration.defaultCsDisplayImageOptions != null) {
			// Default display image options
			builder.defaultDisplayImageOptions(new DisplayImageOptionsImp(configuration.defaultCsDisplayImageOptions)
					.getDisplayImageOptions());
		}
		ImageLoaderConfiguration imageLoaderConfiguration = builder.build();
		// The library singleton is configured here, so every caller in the process shares this
		// configuration.
		ImageLoader.getInstance().init(imageLoaderConfiguration);
	}

	/**
	 * Returns <b>true</b> - if ImageLoader {@linkplain #init(CsImageLoaderConfiguration) is initialized}
	 * with configuration;
	 * <b>false</b> - otherwise
	 */
    @Override
	public boolean isInited() {
		return ImageLoader.getInstance().isInited();
	}

	/**
	 * Adds display image task to execution pool. Image will be set to ImageView when it's turn. <br/>
	 * 
	 * 
	 * @param imageView {@link ImageView} which should display image
	 * @param uri Image URI (i.e. "http://site.com/image.png", "file:///mnt/sdcard/image.png")
	 * 
	 */
 	@Override
	public void displayImage(String uri, ImageView imageView, CsDisplayImageOptions options,
							  CsImageLoadingListener listener) {
		// The listener is wrapped only when present; null is passed straight through so no empty
		// adapter is created.
		if (listener != null) {
			ImageLoadingListenerImp listenerImp = new ImageLoadingListenerImp(listener);
			ImageLoader.getInstance().displayImage(uri, imageView, new DisplayImageOptionsImp(options).getDisplayImageOptions(),
					listenerImp);
		} else {
			ImageLoader.getInstance().displayImage(uri, imageView, new DisplayImageOptionsImp(options).getDisplayImageOptions(),
					null);
		}
	}

	/**
	 * Loads the image for the given url asynchronously. If you intend to only save the bitmap
	 * to file cache but not use it, use {@link com.nd.smartcan.selfimageloader.CsCachePolicy.CACHE_ON_DISK} while configurating.
	 * 
	 * @param uri The location of the image (i.e. http://example.com/image.png)
	 * @param listener {@link CsImageLoadingListener}
	 */
 	@Override
	public void loadImage(String uri, CsImageLoadingListener listener) {
		if (listener != null) {
			ImageLoadingListenerImp listenerImp = new ImageLoadingListenerImp(listener);
			ImageLoader.getInstance().loadImage(uri, listenerImp);
		} else {
			ImageLoader.getInstance().loadImage(uri, null);
		}
	}

	/**
	 * Loads the image for the given url asynchronously. If you intend to only save the bitmap
	 * to file cache but not use it, use {@link com.nd.smartcan.selfimageloader.CsCachePolicy.CACHE_ON_DISK} while configurating.
	 * 
	 * @param uri The location of the image (i.e. http://example.com/image.png)
	 * @param listener {@link CsImageLoadingListener}
	 * @param options {@link CsDisplayImageOptions Options} for image loading. It will be used for image
	 *            disk/memory caching(if configurated)
	 */
 	@Override
	public void loadImage(String uri, CsDisplayImageOptions options,
						  CsImageLoadingListener listener) {
		if (listener != null) {
			ImageLoadingListenerImp listenerImp = new ImageLoadingListenerImp(listener);
			ImageLoader.getInstance().loadImage(uri, new DisplayImageOptionsImp(options).getDisplayImageOptions(), listenerImp);
		} else {
			ImageLoader.getInstance().loadImage(uri, new DisplayImageOptionsImp(options).getDisplayImageOptions(), null);
		}
	}

	/**
	 * Loads the image synchronously according to the configurations in options.
	 *
	 * @param uri	The location of the image (i.e. http://example.com/image.png)
	 * @param maxImageSizeForCahe Max image size in the cache. If it's greater than originalImage, then
	 *            originalImage will be saved in the cache.
	 *            <p>
	 *            if (maxImageSizeForCache == null) will Use
	 *            {@link CsImageLoaderConfiguration.Builder#memoryCacheExtraOptions(int, int) default
	 *            maxImageSize}
	 *            </p>
	 * @param options {@link CsDisplayImageOptions Options} for image loading. It will be used for image
	 *            disk/memory caching(if configurated)
	 * @return The loaded {@link Bitmap}
	 */
 	@Override
	public Bitmap loadImageSync(String uri, CsTargetImageSize maxImageSizeForCahe,
								CsDisplayImageOptions options) {

		// A null size is passed on as null, so the library falls back to its configured maximum
		// memory image size.
		return ImageLoader.getInstance().loadImageSync(uri,
				maxImageSizeForCahe == null ? null : maxImageSizeForCahe.getImageSize(),
				new DisplayImageOptionsImp(options).getDisplayImageOptions());
	}

	
	/**
	 * Removes an image for a certain URI from the memory cache
	 * 
	 * @param imageUri The image URI to remove
	 * @return <b>true</b> - If the image URI is found and the image is removed from the cache.
	 *         <b>false</b> - If the image URI is not found
	 */
 	@Override
	public boolean removeFromMemCache(final String imageUri){
		// Reports success even if the URI was never cached; false only means the library threw
		// IllegalStateException, as it does before init.
		try {
			MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
			return true;
		} catch (IllegalStateException e) {
			return false ;
		}
	}
 	
 	
	/**
	 * 
	 * Remove the image from file cache by image uri
	 * 
	 * @param imageUri
	 * @param options 
	 * @return <b>true</b> - If the image URI is found and the image is removed from the cache.
	 *         <b>false</b> - If the image URI is not found
	 */
 	@Override
	public boolean removeFromDiscCache(final String imageUri, final CsDisplayImageOptions options){
		// Null options become null library options after the conversion.
		return 	DiskCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiskCache());
	}


	/**
	 * 
	 * get image file from diskCache; if doesn't exist, return {@code null}
	 * 
	 * @param imageUri
	 * @param options 
	 */
 	@Override
	public File getDiscCacheFile(final String imageUri, final CsDisplayImageOptions options) {
		// A null or empty URI returns null without touching the disk cache.
		return TextUtils.isEmpty(imageUri) ? null : ImageLoader.getInstance().getDiskCache().get(imageUri); 
	}
}
