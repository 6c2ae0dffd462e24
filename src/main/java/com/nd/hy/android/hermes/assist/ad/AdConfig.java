/*
 * Carries the options AdView.setData reads to configure a banner; ratio and height are ignored
 * unless both are positive, and false flags only switch features off.
 */
package com.nd.hy.android.hermes.assist.ad;

import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.model.Advertisement;

import java.util.List;

public class AdConfig {

    public float ratio;
    public int height;
    public boolean showClose = true;
    public boolean roundCorners = true;
    public boolean removePadding = false;
    public int selectedDotAttr = R.attr.ic_ad_point_selected;
    public List<Advertisement.AdvertisementItem>  items;
    public int position = 0;


}
