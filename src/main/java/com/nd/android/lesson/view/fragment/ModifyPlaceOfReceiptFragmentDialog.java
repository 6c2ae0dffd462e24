/*
 * Bottom dialog that lets the user pick a province, city and district on three linked wheels and
 * reports the three names to the host activity. The address.json asset is read once into an array
 * of province names and two maps: province to cities, and city to districts. Moving the province
 * wheel rebuilds the city wheel, which in turn rebuilds the district wheel, each reset to its
 * first entry. The mCurrent* fields track the names shown. Once the wheels are built, names passed
 * in the arguments move the wheels to an earlier choice, and confirming sends the current names to
 * the activity stored in onAttach.
 */
package com.nd.android.lesson.view.fragment;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.assist.advertisement.model.Address;
import com.nd.hy.android.hermes.assist.advertisement.model.CityModel;
import com.nd.hy.android.hermes.assist.advertisement.model.DistrictModel;
import com.nd.hy.android.hermes.assist.advertisement.model.ProvinceModel;
import com.nd.hy.android.hermes.assist.callback.WheelScrollListener;
import com.nd.hy.android.hermes.assist.view.adapter.ArrayWheelAdapter;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.WheelView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyPlaceOfReceiptFragmentDialog extends TrackAssistDialogFragment implements View.OnClickListener, WheelScrollListener {


    LinearLayout areaRoot;
    TextView cancelView;
    TextView confirmView;
    WheelView provinceWheel;
    WheelView cityWheel;
    WheelView districtWheel;


    /** 所有省 */
    protected String mProvinceDatas[];
    /** 当前省的名称 */
    protected String mCurrentProviceName;
    /** 当前市的名称 */
    protected String mCurrentCityName;
    /** 当前区的名称 */
    protected String mCurrentDistrictName;
    /**key - 省 value - 市 */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<>();
    /** key - 市 values - 区 */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<>();
    /**
     * Host activity, set in onAttach; it receives the names only when the confirm button is
     * pressed.
     */
    private OnAddressSelectedListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_select_area_dialog;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

        initViews();
        //wheelPopView
        provinceWheel.setWheelBackground(ThemeManager.getThemeResourceId(R.attr.common_wheel_view_wheel_bg));
        provinceWheel.setWheelForeground(R.drawable.wheel_val_holo);
        //wheelPopView
        cityWheel.setWheelBackground(ThemeManager.getThemeResourceId(R.attr.common_wheel_view_wheel_bg));
        cityWheel.setWheelForeground(R.drawable.wheel_val_holo);
        //wheelPopView
        districtWheel.setWheelBackground(ThemeManager.getThemeResourceId(R.attr.common_wheel_view_wheel_bg));
        districtWheel.setWheelForeground(R.drawable.wheel_val_holo);

        // Order matters: restoreArguments looks names up in the array and maps that setupWheels
        // builds, so it must run last.
        bindListeners();
        setupWheels();
        restoreArguments();

    }

    private void initViews() {
        // Views are looked up on getView(), so the dialog's view must already exist when
        // onBaseCreate runs.
        areaRoot = (LinearLayout) getView().findViewById(R.id.ll_area_root);
        cancelView = (TextView) getView().findViewById(R.id.tv_cancle);
        confirmView = (TextView) getView().findViewById(R.id.tv_confirm);
        provinceWheel = (WheelView) getView().findViewById(R.id.wv_province);
        cityWheel = (WheelView) getView().findViewById(R.id.wv_city);
        districtWheel = (WheelView) getView().findViewById(R.id.wv_area);


    }

    private void bindListeners() {
        areaRoot.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        provinceWheel.addScrollListener(this);
        cityWheel.addScrollListener(this);
        districtWheel.addScrollListener(this);
    }


    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Bottom_dialog);
        // Cancelable, so the back key can dismiss the dialog without reporting a choice.
        setCancelable(true);
    }


    @Override
    public void onClick(View v) {
        // Only the confirm button reports a choice, but cancel, the root area and confirm all
        // dismiss the dialog. The names sent are the mCurrent* fields as last set by the wheels or
        // by restoreArguments.
        if (v.getId() == R.id.tv_confirm) {
            saveSelection();
            listener.onProvinceSelected(mCurrentProviceName);
            listener.onCitySelected(mCurrentCityName);
            listener.onDistrictSelected(mCurrentDistrictName);
        }
        dismissAllowingStateLoss();

    }


    protected void loadAddressData() {
        AssetManager assets = getActivity().getAssets();
        List<ProvinceModel> provinceList = null;
        try {
            // Gson reads the whole asset into Address; an IOException is only printed.
            InputStreamReader bufferedReader = new InputStreamReader(assets.open("address.json"));
            Gson gson = new GsonBuilder().excludeFieldsWithModifiers()
                    .create();
            provinceList = gson.fromJson(bufferedReader, Address.class).getProvinces();
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(provinceList != null && !provinceList.isEmpty()) {
            // Defaults the selection to the first province, its first city and that city's first
            // district.
            mCurrentProviceName = provinceList.get(0).getName();
            List<CityModel> cityModels = provinceList.get(0).getCityList();
            if(cityModels != null && !cityModels.isEmpty()) {
                mCurrentCityName = cityModels.get(0).getName();
                List<DistrictModel> districtList = cityModels.get(0).getDistrictList();
                mCurrentDistrictName = districtList.get(0).getName();
            }
        }
        // Province names keep the file's order, which is the order the province wheel shows, so
        // wheel index i is mProvinceDatas[i].
        mProvinceDatas = new String[provinceList.size()];
        for (int i=0; i< provinceList.size(); i++) {
            // 遍历所有省的数据
            mProvinceDatas[i] = provinceList.get(i).getName();
            List<CityModel> cityList = provinceList.get(i).getCityList();
            String[] cityNames = new String[cityList.size()];
            for (int j=0 ; j< cityList.size() ; j++) {
                // 遍历省下面的所有市的数据
                List<DistrictModel> districtList= cityList.get(j).getDistrictList();// 市下面所有区的数据
                cityNames[j] = cityList.get(j).getName();
                String[] distrinctNameArray = new String[districtList.size()];
                for (int k=0; k<districtList.size(); k++) {
                    // 遍历市下面所有区的数据
                    DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(),districtList.get(k).getCode(),districtList.get(k).getZipcode());
                    distrinctNameArray[k] = districtModel.getName();
                }
                // 市-区的数据，保存到mDistrictDatasMap
                mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
            }
            // 省-市的数据，保存到mCitisDatasMap
            mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
        }
    }

    private void setupWheels() {
        loadAddressData();
        // Only the province wheel gets its adapter here; onProvinceChanged and onCityChanged set
        // the city and district adapters.
        provinceWheel.setViewAdapter(new ArrayWheelAdapter(getActivity(), mProvinceDatas));
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);

        onProvinceChanged();
        onCityChanged();
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void onProvinceChanged() {
        // Takes the province at the wheel's index and shows that province's cities on the city
        // wheel at index 0, using a single empty entry if the province has none. It then cascades
        // to onCityChanged so the districts follow.
        int pCurrent = provinceWheel.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[] { "" };
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter(getActivity(), cities));
        cityWheel.setCurrentItem(0);
        if (cities.length > 0) {
            mCurrentCityName = cities[0];
        } else {
            mCurrentCityName = "";
        }
        onCityChanged();
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void onCityChanged() {
        // Reads the city wheel's index against the current province's city array, so
        // mCurrentProviceName must already match the province wheel.
        int pCurrent = cityWheel.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);
        // A city with no district entry gets a single empty district, so the wheel always has one
        // row.
        if (areas == null) {
            areas = new String[] { "" };
        }
        districtWheel.setViewAdapter(new ArrayWheelAdapter(getActivity(), areas));
        districtWheel.setCurrentItem(0);
        if (areas.length > 0) {
            mCurrentDistrictName = areas[0];
        } else {
            mCurrentDistrictName = "";
        }
    }

    private String savedProvince;
    private String savedCity;
    private String savedDistrict;
    private String savedAddress;

    private void saveSelection() {
        savedProvince = mCurrentProviceName;
        savedCity = mCurrentCityName;
        savedDistrict = mCurrentDistrictName;
        // Joins the names with no separator: province "A", city "B" and district "C" give "ABC".
        savedAddress = savedProvince + savedCity + mCurrentDistrictName;
    }


    @Override
    public void onScrolled(WheelView wheel, int oldValue, int newValue) {
        // Dispatches by wheel identity. Province and city moves cascade to the lower wheels, while
        // a district move only takes the name at newValue from the current city's district list.
        if (wheel == provinceWheel) {
            onProvinceChanged();
        } else if (wheel == cityWheel) {
            onCityChanged();
        } else if (wheel == districtWheel) {
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
        }
    }


    public interface OnAddressSelectedListener{
        public void onProvinceSelected(String id);
        public void onCitySelected(String city);
        public void onDistrictSelected(String district);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements OnAddressSelectedListener.
        listener = (OnAddressSelectedListener) activity;
    }


    private void restoreArguments() {
        Bundle arguments = getArguments();
        // Arguments must be present. Without a province entry, the wheels stay on the first
        // entries chosen by setupWheels.
        if(arguments.get("province") == null)
            return;
        // A non-empty province replaces all three current names from the arguments, even when the
        // city or district is missing.
        if(arguments.containsKey("province") && !arguments.getString("province").isEmpty()) {
            mCurrentProviceName = arguments.getString("province");
            mCurrentCityName = arguments.getString("city");
            mCurrentDistrictName = arguments.getString("district");
        }
        // An empty city searches the city list for the province name, and an empty district
        // searches the district list for the city name. For example, province "X" with an empty
        // city looks for "X" among X's cities.
        String cityKey = TextUtils.isEmpty(mCurrentCityName) ? mCurrentProviceName : mCurrentCityName;
        String districtKey = TextUtils.isEmpty(mCurrentDistrictName) ? mCurrentCityName : mCurrentDistrictName;
        // Each lookup returns 0 when the name is absent, so an unknown name leaves that wheel on
        // its first entry.
        int provinceIndex = indexOfString(mProvinceDatas, mCurrentProviceName);
        provinceWheel.setCurrentItem(provinceIndex);
        int cityIndex = indexOfCity(mCitisDatasMap, mCurrentProviceName, cityKey);
        cityWheel.setCurrentItem(cityIndex);
        int districtIndex = indexOfDistrict(mDistrictDatasMap, mCurrentCityName, districtKey);
        districtWheel.setCurrentItem(districtIndex);
    }


    /**
     * Linear search that returns the first matching index, or 0 when nothing matches. The key must
     * be non-null, since equals is called on it.
     */
    private int indexOfString(String[] stringArray, String key) {
        int index = 0;
        for (int i = 0; i < stringArray.length; i++) {
            if (key.equals(stringArray[i])) {
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * Same search within the named province's cities. An unknown province searches a single empty
     * entry, so it yields 0 unless the key is empty.
     */
    private int indexOfCity(Map<String, String[]> cityArray, String provinceKey, String cityKey) {
        String cityStringArray[] = cityArray.get(provinceKey);
        int index = 0;
        if (cityStringArray == null) {
            cityStringArray = new String[] { "" };
        }
        for (int i = 0; i < cityStringArray.length; i++) {
            if (cityKey.equals(cityStringArray[i])) {
                index = i;
                break;
            }
        }
        return index;



    }

    /**
     * Same search within the named city's districts, with the same single-empty-entry fallback.
     */
    private int indexOfDistrict(Map<String, String[]> districtArray, String cityKey, String districtKey) {
        String districtStringArray[] = districtArray.get(cityKey);
        int index = 0;
        if (districtStringArray == null) {
            districtStringArray = new String[] { "" };
        }
        for (int i = 0; i < districtStringArray.length; i++) {
            if (districtKey.equals(districtStringArray[i])) {
                index = i;
                break;
            }
        }
        return index;

    }

}
