/*
 * Holds a course or book listing that Jackson fills from JSON, and turns its raw fields into
 * display strings. Three getters derive values when called: getLogoImgUrl takes the first cover's
 * URL, while getOriginalPrice and getDiscountPrice divide integer prices by 100 and format them
 * through one shared DecimalFormat. Each of these getters writes its result back into a backing
 * field. A value computed once is therefore returned again when a later call finds no source data,
 * and the matching setter can preset that fallback. Two count helpers subtract sold or shown
 * counts from their limits.
 */
package com.nd.android.lesson.model;

import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * 课程VO
 */
public class CourseRecommended implements Serializable {
    public static final int COURSE = 6;
    public static final int BOOK = 7;

    //课程ID
    @JsonProperty("id")
    private long id;

    // 单位ID
    @JsonProperty("unit_id")
    private int unitId;

    @JsonProperty("cloud_unit_id")
    private int cloudUnitId;

    // 标题
    @JsonProperty("title")
    private String title;

    // 直播类型
    @JsonProperty("live_type")
    private int liveType;

    //有效期类型
    @JsonProperty("valid_type")
    private int validType;

    //课程有效期
    @JsonProperty("valid_date")
    private String validDate;

    //有效期天数
    @JsonProperty("valid_days")
    private int validDays;

    //应用类型
    @JsonProperty("app_type")
    private int appType;

    @JsonProperty("app_type_name")
    private String appTypeName;

    //学习上限
    @JsonProperty("enrolment_count_limit")
    private int enrolmentCountLimit;

    //学习人数追加
    @JsonProperty("enrolment_count_append")
    private int enrolmentCountAppend;

    //logo
    @JsonProperty("covers")
    private List<Cover> coverList;

    @JsonProperty("type")
    private int type;

    /**
     * Copies the URL of the first cover into logoImgUrl and returns that field. When the list is
     * null or empty, or its first entry is null, nothing is overwritten. The call then returns
     * whatever was stored before: null at first, or a value from setLogoImgUrl or an earlier
     * successful call.
     */
    public String getLogoImgUrl() {
        coverList = getCoverList();
        if (coverList != null && coverList.size() > 0) {
            if (coverList.get(0) != null) {
                logoImgUrl = coverList.get(0).getUrl();
            }
        }
        return logoImgUrl;
    }

    public void setLogoImgUrl(String logoImgUrl) {
        this.logoImgUrl = logoImgUrl;
    }

    /**
     * Not mapped to JSON; filled only by getLogoImgUrl or its setter.
     */
    private String logoImgUrl = null;

    //详情
    @JsonProperty("details")
    private String details;

    //简介
    @JsonProperty("info")
    private String info;

    @JsonProperty("status")
    private int status;

    @JsonProperty("sort")
    private int sort;

    //课程时长
    @JsonProperty("hours")
    private int hours;

    //学习人数
    @JsonProperty("enrolment_count")
    private int enrolmentCount;

    //业务需求展示的学习人数
    @JsonProperty("show_enrolment_count")
    private int showEnrolmentCount;

    //价格策略
    @JsonProperty("price_strategy")
    private PriceStrategy priceStrategy;

    //创建时间
    @JsonProperty("create_time")
    private String createTime;

    //副标题
    @JsonProperty("sub_title")
    private String sub_title;

    //标签
    @JsonProperty("labels")
    private String labels;

    //认证类型
    @JsonProperty("exam_type")
    private String exam_type;
    //课程的教师信息
    @JsonProperty("teachers")
    private List<Teacher> teachers;

    //书籍数量
    @JsonProperty("total_count")
    @Column
    private int totalCount;

    /**
     * Filled from the JSON key sales_count and subtracted from totalCount in getCanSaleBookCount.
     */
    @JsonProperty("sales_count")
    @Column
    private int saleCuunt;


    /**
     * 获取剩余可购买书数目
     *
     * @return
     */
    public int getCanSaleBookCount() {
        // Plain subtraction with no lower bound, so total 10 and sold 3 gives 7, while total 5 and
        // sold 8 gives -3.
        return totalCount - saleCuunt;
    }

    /**
     * Both fields double as caches. They hold these defaults until the price getters overwrite
     * them, and they keep the last computed value afterwards.
     */
    private String originalPrice = "-1";
    private String discountPrice = "免费";

    /**
     * At most two fraction digits and no trailing zeros: 1990 / 100 formats as "19.9" and 2000 /
     * 100 as "20".
     */
    NumberFormat nf = new DecimalFormat("##.##");


    /**
     * The strategy's original price is treated as hundredths, so 12345 becomes "123.45". If there
     * is no strategy, or the price is -1, the stored string is returned unchanged: "-1" unless set
     * or computed earlier.
     */
    public String getOriginalPrice() {
        priceStrategy = getPriceStrategy();

        if (priceStrategy != null && priceStrategy.getOriginalPrice() != -1) {
            double price = (priceStrategy.getOriginalPrice() * 1.0) / 100;
            originalPrice = nf.format(price);
        }
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * The sold-out check comes first and wins even when a price exists. Equal counts also match
     * when both are 0. Without a strategy, or with a max price of 0, the stored text is returned:
     * "免费" by default, or the last computed price.
     */
    public String getDiscountPrice() {
        if (getEnrolmentCountLimit() == getEnrolmentCount()) {
            discountPrice = "已售罄";
        } else {
            priceStrategy = getPriceStrategy();

            if (priceStrategy != null && priceStrategy.getMaxPrice() != 0) {
                // A sale type of 1 shows only the sale price, ignoring the min and max.
                if (priceStrategy.getSaleType() == 1) {
                    discountPrice = nf.format((priceStrategy.getSalePrice() * 1.0) / 100);
                } else {
                    // Equal bounds show one price; otherwise the result is a range written min
                    // first, for example 1000 and 2500 giving "10-25".
                    if (priceStrategy.getMaxPrice() == priceStrategy.getMinPrice()) {
                        discountPrice = nf.format((priceStrategy.getMaxPrice() * 1.0) / 100);
                    } else {
                        String maxPrice = nf.format((priceStrategy.getMaxPrice() * 1.0) / 100);
                        String minPrice = nf.format((priceStrategy.getMinPrice() * 1.0) / 100);
                        discountPrice = minPrice + "-" + maxPrice;
                    }
                }
            }
        }
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getCloudUnitId() {
        return cloudUnitId;
    }

    public void setCloudUnitId(int cloudUnitId) {
        this.cloudUnitId = cloudUnitId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public int getValidType() {
        return validType;
    }

    public void setValidType(int validType) {
        this.validType = validType;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public int getValidDays() {
        return validDays;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public int getEnrolmentCountLimit() {
        return enrolmentCountLimit;
    }

    public void setEnrolmentCountLimit(int enrolmentCountLimit) {
        this.enrolmentCountLimit = enrolmentCountLimit;
    }

    public int getEnrolmentCountAppend() {
        return enrolmentCountAppend;
    }

    public void setEnrolmentCountAppend(int enrolmentCountAppend) {
        this.enrolmentCountAppend = enrolmentCountAppend;
    }

    public List<Cover> getCoverList() {
        return coverList;
    }

    public void setCoverList(List<Cover> coverList) {
        this.coverList = coverList;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getEnrolmentCount() {
        return enrolmentCount;
    }

    public void setEnrolmentCount(int enrolmentCount) {
        this.enrolmentCount = enrolmentCount;
    }

    public int getShowEnrolmentCount() {
        return showEnrolmentCount;
    }

    public void setShowEnrolmentCount(int showEnrolmentCount) {
        this.showEnrolmentCount = showEnrolmentCount;
    }

    public PriceStrategy getPriceStrategy() {
        return priceStrategy;
    }

    public void setPriceStrategy(PriceStrategy priceStrategy) {
        this.priceStrategy = priceStrategy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getExam_type() {
        return exam_type;
    }

    public void setExam_type(String exam_type) {
        this.exam_type = exam_type;
    }

    public List<Teacher> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
    }

    /**
     * 获取剩余名额
     *
     * @return
     */
    public int getRemainPlace() {
        // Uses the displayed enrolment count, not enrolmentCount: a limit of 100 with 30 shown
        // gives 70, and the result can go negative.
        return enrolmentCountLimit - showEnrolmentCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getSaleCuunt() {
        return saleCuunt;
    }

    public void setSaleCuunt(int saleCuunt) {
        this.saleCuunt = saleCuunt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
