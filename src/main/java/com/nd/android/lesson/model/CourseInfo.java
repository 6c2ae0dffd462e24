/*
 * Describes one course or live room, told apart by type, and has two roles. It is the JSON model
 * that Jackson binds through @JsonProperty, and it is an ActiveAndroid Model whose @Column fields
 * map to a local table. Fields without @Column, such as unitId, subTitle, labels, productType and
 * the sales counters, exist only on the object. isHot and elementVos have neither annotation and
 * are assigned through their setters. Most accessors are plain reads and writes. The derived ones
 * compute remaining places, books left to sell and the question-module flag, and the
 * related-course getters and convertCourseInfo reshape this data for other components.
 */
package com.nd.android.lesson.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程信息（课程详情）
 */
public class CourseInfo extends Model implements Serializable {

	/**
	 * Key under which convertCourseInfo stores this object in the platform course's exData, so
	 * code holding only the platform object can get this CourseInfo back with the same key.
	 */
	public static final String TAG = "CourseInfo";

	public static final int CAN_OPEN = 1; // 可以打开：开课、有权限
	public static final int CANNOT_OPEN = 2; // 不能打开：停课、暂无权限
	@Column
	private long uid; // int64 用户ID
	@Column
	@JsonProperty("type")
	private int type; // int32 课程或者直播间
	/**
	 * The JSON key id maps to courseId, which convertCourseInfo passes on as decimal text.
	 */
	@Column
	@JsonProperty("id")
	private long courseId; // int64 课程ID
	@JsonProperty("unit_id")
	private long unitId; // int64 单元ID
	@JsonProperty("cloud_unit_id")
	private long cloudUnitId; // int64 单元ID
	@Column
	@JsonProperty("title")
	private String title; // string 标题
	@JsonProperty("sub_title")
	private String subTitle; // string 课程副标题
	@Column
	@JsonProperty("class_id")
	private String classId; // string 云平台班级ID
	@Column
	@JsonProperty("live_type")
	private int liveType; // int32 直播类型1一对一直播2报告厅直播
	@Column
	@JsonProperty("valid_type")
	private int validType; // int32 有效期类型 1：公开，2：有效期，3永不过期
	@Column
	@JsonProperty("valid_date")
	private String validDate; // date 有效结束日期
	@Column
	@JsonProperty("valid_days")
	private int validDays; // int32 课程有效天数，从购买时计算
	@Column
	@JsonProperty("app_type")
	private int appType; // int32 应用类型，1.应用里的教材，2.应用里的课程
	@Column
	@JsonProperty("app_type_name")
	private String appTypeName; // string 应用名称
	@Column
	@JsonProperty("enrolment_count_limit")
	private int enrolmentCountLimit; // int32 限制人数
	@Column
	@JsonProperty("enrolment_count_append")
	private int enrolmentCountAppend; // int32 追加人数
	/**
	 * Lists and nested objects name their collection and element classes for the column mapper,
	 * because Java erases generic types at runtime and the mapper could not otherwise know what to
	 * rebuild.
	 */
	@Column(collection = ArrayList.class, element = Cover.class, isJsonText = true)
	@JsonProperty("covers")
	private List<Cover> covers; // array[Cover] 封面列表
	@Column
	@JsonProperty("details")
	private String details; // string 详情
	@JsonProperty("labels")
	private String labels; // string 标签,用逗号分割
	@Column
	@JsonProperty("info")
	private String info; // string 详情列表
	@Column
	@JsonProperty("status")
	private int status; // int32 状态
	@Column
	@JsonProperty("sort")
	private int sort; // int32 排序
	@Column
	@JsonProperty("hours")
	private int hours; // int32 学习时长，单位小时
	@Column
	@JsonProperty("enrolment_count")
	private int enrolmentCount; // int32 报名人数
	@Column
	@JsonProperty("show_enrolment_count")
	private int showEnrolmentCount; // int32 显示的报名人数
	@Column(collection = ArrayList.class, element = Teacher.class, isJsonText = true)
	@JsonProperty("teachers")
	private List<Teacher> teachers; // array[Teacher] 老师列表
	@Column(element = PriceStrategy.class, isJsonText = true)
	@JsonProperty("price_strategy")
	private PriceStrategy priceStrategy; // 价格策略
	/**
	 * 是否为黑名单 ;返回true，则是黑名单，需要显示已过期
	 */
	@Column
	@JsonProperty("is_blacklist")
	private boolean isBlackList;

	/**
	 * 是否有效；如果没有价格策略，或者开课时间过了，则课程失效
	 */
	@Column
	@JsonProperty("is_valid")
	private boolean isValid;

	/**
	 * 用户是否开通银行卡
	 */
	@Column
	@JsonProperty("is_open")
	private boolean isOpen;

	/**
	 * 已购买的章节ID
	 */
	@Column(collection = ArrayList.class, element = Integer.class, isJsonText = true)
	@JsonProperty("buy_chapter_ids")
	private List<Integer> buyChapterIds;

	@Column(element = UserLastView.class, isJsonText = true)
	@JsonProperty("user_last_view")
	private UserLastView userLastView;

	@JsonProperty("product_type")
	private int productType;// 是否可购买标识: 0:可购买;1:不可购买

	/**
	 * The raw id string and the resolved course list come from separate keys, and nothing in this
	 * class keeps the two consistent.
	 */
	@JsonProperty("relate_course_ids")
	private String relateCouresIds;
	
	@Column(collection = ArrayList.class, element = CourseRecommended.class, isJsonText = true)
	@JsonProperty("relate_courses")
	private List<CourseRecommended> relateCourses;
	
	@JsonProperty("total_count")
    private int totalCount;
	
	@JsonProperty("sales_count")
    private int salesCount;
	
	@JsonProperty("relate_ktcourse_ids")
	private String relateKTCouresIds;
	
	@Column(collection = ArrayList.class, element = CourseRecommended.class, isJsonText = true)
	@JsonProperty("relate_ktcourses")
	private List<CourseRecommended> relateKTCourses;

	
	private boolean isHot;
	
	/**
	 * 多个课程包集合
	 */
	private List<CoursePackageElementVo> elementVos;
	
	/**
	 * Raw int from question_module_enable, which isQuesiotnEnable reduces to a boolean.
	 */
	@JsonProperty("question_module_enable")
	private int questionEnable;
	

      public void setUid(long uid){
    	  this.uid = uid;
      }
      
      public long getUid(){
    	  return uid;
      }
	
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getUnitId() {
		return unitId;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	public long getCloudUnitId() {
		return cloudUnitId;
	}

	public void setCloudUnitId(long cloudUnitId) {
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

	public List<Cover> getCovers() {
		return covers;
	}

	public void setCovers(List<Cover> covers) {
		this.covers = covers;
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

	public List<Teacher> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<Teacher> teachers) {
		this.teachers = teachers;
	}

	public PriceStrategy getPriceStrategy() {
		return priceStrategy;
	}

	public void setPriceStrategy(PriceStrategy priceStrategy) {
		this.priceStrategy = priceStrategy;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public List<Integer> getBuyChapterIds() {
		return buyChapterIds;
	}

	public void setBuyChapterIds(List<Integer> buyChapterIds) {
		this.buyChapterIds = buyChapterIds;
	}

	public UserLastView getUserLastView() {
		return userLastView;
	}

	public void setUserLastView(UserLastView userLastView) {
		this.userLastView = userLastView;
	}

	/**
	 * Builds a PlatformCourseInfo holding the title, the course id as a string and a cover image
	 * URL, for code that works with the platform course type instead of this class.
	 */
	public PlatformCourseInfo convertCourseInfo() {
		PlatformCourseInfo course = new PlatformCourseInfo();
		course.setTitle(this.getTitle());
		course.setCourseId(String.valueOf(this.getCourseId()));

		// Uses the last cover in the list: with covers [a, b, c] the image URL is c's. A null or
		// empty list leaves the image URL unset rather than failing.
		if (this.getCovers() != null) {
			if (!this.getCovers().isEmpty()) {
				course.setImageUrl(this.getCovers().get(this.getCovers().size() - 1).getUrl());
			}
		}
		// Stores the full object under TAG so a receiver can reach every field that the platform
		// model does not carry.
		course.getExData().put(TAG,this);
		return course;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	/**
	 * Wraps relateCourses in a CourseRecommendedList whose totalCount is the list's size.
	 * SimpleCourseRecommendedList.getInstance then converts it, and that result's items are
	 * returned. relateCourses must be non-null, since size() is called on it directly. This class
	 * has no setter for it; it is filled only from the relate_courses key or its column.
	 */
	public List<SimpleCourseRecommended> getRelateCourses() {
	    CourseRecommendedList li = new CourseRecommendedList();
		li.setTotalCount(relateCourses.size());
		li.setItems(relateCourses);
		return SimpleCourseRecommendedList.getInstance(li).getItems();
	}

	/**
	 * No setter exists here; the value comes only from the is_valid key or its column.
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * Remaining places are the limit minus the displayed count, not the real enrolmentCount: a
	 * limit of 100 with 30 shown gives 70. Nothing clamps the result, so a shown count above the
	 * limit gives a negative number.
	 */
	public int getRemainPlace(){
		return enrolmentCountLimit-showEnrolmentCount;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public boolean isBlackList() {
		return isBlackList;
	}

	public void setBlackList(boolean isBlackList) {
		this.isBlackList = isBlackList;
	}

	public String getRelateCouresIds() {
		return relateCouresIds;
	}

	public void setRelateCouresIds(String relateCouresIds) {
		this.relateCouresIds = relateCouresIds;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(int salesCount) {
		this.salesCount = salesCount;
	}
	
	/**
	 * Books left to sell are totalCount minus salesCount, so 50 − 12 gives 38. Nothing clamps the
	 * result, so it turns negative if sales exceed the total.
	 */
	public int getCanSaleBookCount(){
		return totalCount-salesCount;
	}

	public String getRelateKTCouresIds() {
		return relateKTCouresIds;
	}

	public void setRelateKTCouresIds(String relateKTCouresIds) {
		this.relateKTCouresIds = relateKTCouresIds;
	}
	
	
	/**
	 * Same conversion as getRelateCourses, applied to relateKTCourses, which likewise must be
	 * non-null when this is called.
	 */
	public List<SimpleCourseRecommended> getRelateKTCourses() {
		CourseRecommendedList li = new CourseRecommendedList();
		li.setTotalCount(relateKTCourses.size());
		li.setItems(relateKTCourses);
		return SimpleCourseRecommendedList.getInstance(li).getItems();
	}

	public void setRelateKTCourses(List<CourseRecommended> relateKTCourses) {
		this.relateKTCourses = relateKTCourses;
	}

	public boolean isHot() {
		return isHot;
	}

	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}

	public List<CoursePackageElementVo> getElementVos() {
		return elementVos;
	}

	public void setElementVos(List<CoursePackageElementVo> elementVos) {
		this.elementVos = elementVos;
	}

	/**
	 * True only when the stored value is exactly 1; 0, 2 or any other value gives false. The
	 * setter takes the raw int, so callers pass 1 to turn the module on.
	 */
	public boolean isQuesiotnEnable() {
		return questionEnable==1;
	}

	public void setQuesiotnEnable(int questionEnable) {
		this.questionEnable = questionEnable;
	}

}
