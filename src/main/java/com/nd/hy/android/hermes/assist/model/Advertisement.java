/*
 * Holds an advertisement list read from JSON and, once a listener is attached, preloads each
 * item's picture with ImageLoader before notifying that listener. Setting the listener starts one
 * load per item. Each success or failure adds one to a shared counter, and each failure also drops
 * the failed items from the list. When the counter reaches the starting item count, showBanner
 * hands the surviving list to onAdLoaded, or calls onStart if nothing survived. It then clears the
 * listener, so later showBanner calls do nothing.
 */
package com.nd.hy.android.hermes.assist.model;

import android.graphics.Bitmap;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.hermes.assist.callback.AdvertisementListener;
import com.nd.hy.android.hermes.assist.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class Advertisement implements Serializable {
	@JsonProperty("TotalCount")
	private int totalCount;

	@JsonProperty("Position")
	private int position;

	/**
	 * The failure callbacks change this list in place, so after loading, getItems returns it
	 * without the items whose picture failed.
	 */
	@JsonProperty("Items")
	private List<AdvertisementItem> items;
	/**
	 * Non-null only between setiLoadAdListener and the first showBanner call.
	 */
	private AdvertisementListener iLoadAdListener;
	private int loadCount; // 广告加载的个数

	/**
	 * Storing the listener starts the preload right away, so items must already be set. If the
	 * listener is null or the list is null or empty, nothing loads and the listener is never
	 * called.
	 */
	public void setiLoadAdListener(AdvertisementListener iLoadAdListener) {
		this.iLoadAdListener = iLoadAdListener;
		loadRemoteAd();
	}

	private void loadRemoteAd() {
		// The counter is reset so that a new listener counts from zero.
		loadCount = 0;
		if (items != null && items.size() > 0) {
			if (iLoadAdListener != null) {
				// size is captured before any failure shrinks items, so completion is measured
				// against the original count. For example, with 3 items and one failure,
				// showBanner still fires on the third callback.
				final int size = items.size();
				for (int i = 0; i < size; i++) { // 使用ImageLoader主动加载，只能通过countdown来进行判断了
					// The bitmap is not kept; only the outcome of each load is counted.
					ImageLoader.getInstance().loadImage(items.get(i).getPicUrl(), ImageLoaderHelper.USER_FACE.getOptions(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Successes and failures share this counter, and whichever callback
							// brings it to size triggers showBanner.
							loadCount++;
							if (loadCount == size) {
								showBanner();
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							// Failures count too, so one bad picture does not stop the banner from
							// being shown.
							loadCount++;
							// Removes every item whose picUrl equals the failed URI, so duplicate
							// URLs are all dropped together. A null picUrl never matches.
							Iterator<AdvertisementItem> iter = items.iterator();
							while (iter.hasNext()) {
								final AdvertisementItem advertisementItem = iter.next();
								if (advertisementItem.getPicUrl() != null && advertisementItem.getPicUrl().equals(imageUri)) {
									iter.remove(); //去除加载不成功的广告
								}
							}
							if (loadCount == size) {
								showBanner();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * If every picture failed and the list is empty, onStart is reported instead of onAdLoaded.
	 */
	private void showBanner() {
		if (items != null && items.size() > 0) {
			if (iLoadAdListener != null) {
				iLoadAdListener.onAdLoaded(Advertisement.this);
				// Clearing the listener means a second completion calls nothing.
				iLoadAdListener = null;
			}

		} else {
			if (iLoadAdListener != null) {
				iLoadAdListener.onStart();
				iLoadAdListener = null;
			}
		}
	}

	/**
	 * One advertisement entry mapped from JSON. Its picUrl is both the image that gets preloaded
	 * and the key used to remove the entry when that load fails.
	 */
	public static class AdvertisementItem implements Serializable {
		@JsonProperty("Id")
		private int id;

		@JsonProperty("Title")
		private String title;

		@JsonProperty("PicUrl")
		private String picUrl;

		@JsonProperty("Position")
		private int position;

		@JsonProperty("SortNumber")
		private int sortNumber;

		@JsonProperty("ThirdWebView")
		private boolean thirdWebView;

		public boolean isThirdWebView() {
			return thirdWebView;
		}

		public void setThirdWebView(boolean thirdWebView) {
			this.thirdWebView = thirdWebView;
		}

		@JsonProperty("LinkUrl")
		private String linkUrl;

		@JsonProperty("SpecialId")
		private int specialId;

		@JsonProperty("Enabled")
		private boolean enabled;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public int getSortNumber() {
			return sortNumber;
		}

		public void setSortNumber(int sortNumber) {
			this.sortNumber = sortNumber;
		}

		public int getSpecialId() {
			return specialId;
		}

		public void setSpecialId(int specialId) {
			this.specialId = specialId;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public List<AdvertisementItem> getItems() {
		return items;
	}

	public void setItems(List<AdvertisementItem> items) {
		this.items = items;
	}
}
