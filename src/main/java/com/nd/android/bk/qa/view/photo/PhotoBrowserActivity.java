/*
 * Reads the URL array and the tapped URL, falling back to an empty array, and picks the start page
 * by the first equal match. A ViewPager adapter creates one ImageView per page and loads it with
 * Glide as a bitmap. A page-change listener keeps the "n/total" label current. A long press opens
 * PhotoSaveFragmentDialog, whose save listener hands that page's ImageView to saveImage, which
 * passes its bitmap to PhotoSaver.
 */
package com.nd.android.bk.qa.view.photo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nd.android.bk.qa.R;
import com.nd.android.bk.qa.view.photo2.PhotoSaver;

/**
 * Shows the images of a question one page each, starting at the tapped one (extras "imageUrls"
 * and "curImageUrl", as ImageClickBridge sends them). A tap closes it; a long press offers to save
 * the image to the gallery.
 */
public class PhotoBrowserActivity extends FragmentActivity {

    private String[] imageUrls;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browser);
        imageUrls = getIntent().getStringArrayExtra("imageUrls");
        // The empty array keeps getCount and showIndex working when no images are passed.
        if (imageUrls == null) {
            imageUrls = new String[0];
        }
        String current = getIntent().getStringExtra("curImageUrl");
        int start = 0;
        // The first match wins; if the URL is absent or not found, start stays 0.
        for (int i = 0; i < imageUrls.length; i++) {
            if (imageUrls[i].equals(current)) {
                start = i;
                break;
            }
        }
        indexView = (TextView) findViewById(R.id.tv_photo_index);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_photos);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        pager.setCurrentItem(start);
        // Called directly because selecting the page the pager already shows, such as page 0,
        // fires no onPageSelected. With 5 images and start 2, the label reads "3/5".
        showIndex(start);
    }

    private void showIndex(int position) {
        // Position 0 of 3 shows "1/3"; with no images the label is blank.
        indexView.setText(imageUrls.length == 0 ? "" : (position + 1) + "/" + imageUrls.length);
    }

    private void askSave(ImageView imageView) {
        PhotoSaveFragmentDialog dialog = new PhotoSaveFragmentDialog();
        dialog.setSaveListener(() -> saveImage(imageView));
        dialog.show(getSupportFragmentManager(), "PhotoSaveFragmentDialog");
    }

    private void saveImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Only a BitmapDrawable can be saved. Before Glide has finished, the view's drawable is
        // null, which fails instanceof and shows the failure toast.
        if (!(drawable instanceof BitmapDrawable)) {
            Toast.makeText(this, R.string.bk_save_photo_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        PhotoSaver.saveBitmap(getApplicationContext(), bitmap, new PhotoSaver.SaveCallback() {
            @Override
            public void onSaved() {
                // Both callbacks toast through runOnUiThread, so they show on the main thread
                // whichever thread PhotoSaver calls back on.
                runOnUiThread(() -> Toast.makeText(PhotoBrowserActivity.this, R.string.bk_save_photo_success, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onSaveFailed() {
                runOnUiThread(() -> Toast.makeText(PhotoBrowserActivity.this, R.string.bk_save_photo_fail, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by the ImageView that instantiateItem returns, which lets
            // destroyItem cast it back to a View and remove it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A tap anywhere on an image closes the whole browser.
            imageView.setOnClickListener(v -> finish());
            imageView.setOnLongClickListener(v -> {
                askSave(imageView);
                return true;
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Loading as a bitmap leaves the view holding the bitmap drawable that saveImage
            // reads.
            Glide.with(PhotoBrowserActivity.this).load(imageUrls[position]).asBitmap().into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
