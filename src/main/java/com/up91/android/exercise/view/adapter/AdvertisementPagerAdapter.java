/*
 * Feeds a ViewPager of advertisement images. Each page is a prebuilt ImageView taken from a list
 * by index, and tapping it opens AdvertisementActivity with that advertisement's title and link
 * URL as extras. The page count follows the advertisement list, so the image list must hold at
 * least as many views.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;

import java.util.List;

public class AdvertisementPagerAdapter extends PagerAdapter {

    private List<ImageView> imageViews;
    private List<Advertisement.AdvertisementItem> items;
    private Context context;

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page matches its key
        // only by identity.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across recreation; restoreState
        // ignores whatever it is given.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }


    @Override
    public Object instantiateItem(ViewGroup container, int index) {
        // The same ImageView instance is used each time its index is instantiated; destroyItem
        // removes it from the pager so it can be added again.
        ImageView imageView = imageViews.get(index);
        ((ViewPager) container).addView(imageView);
        final int position = index;
        Advertisement.AdvertisementItem item = items.get(index);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context , AdvertisementActivity.class);
                // The listener reads items at click time through the captured position, so it sees
                // whatever item sits at that index then.
                intent.putExtra("title" , items.get(position).getTitle());
                intent.putExtra("url" , items.get(position).getLinkUrl());
                context.startActivity(intent);
            }
        });

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
