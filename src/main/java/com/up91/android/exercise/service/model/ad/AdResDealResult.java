/*
 * Holds the ads to display and starts work once a listener is set: third-party web ads are
 * reported ready at once, other ads have every image preloaded through ImageLoader. Each load
 * callback, success or failure, bumps one shared counter, and a failure also removes entries whose
 * URL matches. When the counter reaches the starting size, showBanner reports ready if entries
 * remain, otherwise no ad, and then drops the listener. The list and the third-party flag must
 * therefore be set before setiAdLoadListener.
 */
package com.up91.android.exercise.service.model.ad;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.hy.android.hermes.assist.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class AdResDealResult implements Serializable {

	/** 显示广告结果数据 */
	private List<AdDisplayData> adDisplayDataList;
	/** 回调 */
	private AdLoadListener iAdLoadListener;
	/** 是接口触发 */
	private boolean isUrl;
	/** 广告加载计数器 */
	private int loadCount;
	/** 是第三方网页广告 */
	private boolean isThirdWebView;
	/** 是html广告 */
	private boolean isHtmlAd;

	public interface AdLoadListener {
		public void onAdReady(AdResDealResult adResDealResult);

		public void onNoAd();
	}

	/**
	 * Setting the listener is the trigger. On the image path, a null or empty list returns without
	 * any callback.
	 */
	public void setiAdLoadListener(AdLoadListener iAdLoadListener) {
		this.iAdLoadListener = iAdLoadListener;
		if (isThirdWebView) {
			iAdLoadListener.onAdReady(this);
		} else {
			loadRemoteAd();
		}
	}

	public boolean isUrl() {
		return isUrl;
	}

	public void setUrl(boolean isUrl) {
		this.isUrl = isUrl;
	}

	private void loadRemoteAd() {
		if (adDisplayDataList == null || adDisplayDataList.size() < 1 || iAdLoadListener == null) {
			return;
		}
		// size is taken before loading starts, so removals on failure don't move the target. For
		// example, 3 ads with one failed image end at loadCount 3 with 2 entries left, and the
		// listener gets onAdReady.
		loadCount = 0;
		final int size = adDisplayDataList.size();
		for (int i = 0; i < size; i++) {
			ImageLoader.getInstance().loadImage(adDisplayDataList.get(i).getAdUrl(),
					ImageLoaderHelper.USER_FACE.getOptions(), new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							loadCount++;
							if (loadCount == size) {
								showBanner();
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							loadCount++;
							for (Iterator<AdDisplayData> iterator = adDisplayDataList.iterator(); iterator.hasNext();) {
								AdDisplayData adDisplayData = iterator.next();
								if (adDisplayData.getAdUrl().equals(imageUri)) {
									iterator.remove();
								}
							}
							if (loadCount == size) {
								showBanner();
							}
						}
					});
		}
	}

	private void showBanner() {
		if (adDisplayDataList != null && adDisplayDataList.size() > 0) {
			if (iAdLoadListener != null) {
				iAdLoadListener.onAdReady(AdResDealResult.this);
			}
		} else {
			if (iAdLoadListener != null) {
				iAdLoadListener.onNoAd();
			}
		}
		// Dropping the listener means any later showBanner notifies nobody.
		iAdLoadListener = null;
	}

	public List<AdDisplayData> getAdDisplayDataList() {
		return adDisplayDataList;
	}

	public void setAdDisplayDataList(List<AdDisplayData> adDisplayDataList) {
		this.adDisplayDataList = adDisplayDataList;
	}

	public boolean isThirdWebView() {
		return isThirdWebView;
	}

	public void setThirdWebView(boolean isThirdWebView) {
		this.isThirdWebView = isThirdWebView;
	}

	public boolean isHtmlAd() {
		return isHtmlAd;
	}

	public void setHtmlAd(boolean isHtmlAd) {
		this.isHtmlAd = isHtmlAd;
	}

}
