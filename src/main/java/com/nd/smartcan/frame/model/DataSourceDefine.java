/*
 * Holds the JSON-mapped settings of one data source: its type, the Api it reads from, list or
 * detail mode, increment, cache expiry, page size, the last-page rule, response fields and the
 * fields to encrypt. Jackson fills and writes the fields through the getters and setters, and any
 * JSON key that matches no property lands in additionalProperties. Each property also has a with*
 * method that sets it and returns this, so a definition can be built in one chained expression.
 * Fields start at the declared defaults (type "cacheProxy", list mode, expire 600, page size 50),
 * and any field left null is omitted on output.
 */
package com.nd.smartcan.frame.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nd.smartcan.datalayer.cache.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据器定义（DataSourceDefine）为数据源的特殊化描述，负责把原始数据适配为框架中的数据资源。
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "type",
    "apiId",
    "mode",
    "increment",
    "expire",
    "pagesize",
    "response_field",
    "api",
    "Encrypt"
})
public class DataSourceDefine {
    /** 模式，列表模式  */
    public static final String MODE_LIST = "list";
    /** 模式，详情模式  */
    public static final String MODE_DETAIL = "detail";
    
    /** 分页大小默认值  */
    private static final int DEFAULT_PAGE_SIZE = 50;
    /** 默认缓存过期时间 */
    private static final int DEFAULT_EXPIRE = 600;
    /**分页中是否为最后一页的条件之一：空*/
    public static final int LASTPAGECONDITION_ZERO = 0;
    /**分页中是否为最后一页的条件之一：返回数据小于规定的每页数据量*/
    public static final int LASTPAGECONDITION_LESSTHANPAGESIZE = 1;
    /** 所访问的页数， 字段名为last_page，该字段用于判断分页是否为最后一页，last_page为1，则为最后一页，last_page为0，则不为最后一页*/
    public static final int LAST_PAGE_ONE = 1;
    public static final int LAST_PAGE_ZERO = 0;
    /** 确认来源类型 */
    @JsonProperty("type")
    private String type = "cacheProxy";
    /**
     * 使用@Api 注解或 ApiFactory 创建 api对象
     */
    @JsonProperty("apiId")
    private Api apiId;

    /**
     * 获取数据模式
     */
    @JsonProperty("mode")
    private String mode = MODE_LIST;
    /**
     * 增量方式
     */
    @JsonProperty("increment")
    private Integer increment = 0;
    /**
     * 缓存过期时间
     */
    @JsonProperty("expire")
    private Integer expire = DEFAULT_EXPIRE;
    /**
     * 每次数据获取条数
     */
    @JsonProperty("pagesize")
    private Integer pagesize = DEFAULT_PAGE_SIZE;
    /**
     * 分页中是否为最后一页的条件
     */
    @JsonProperty("lastPageCondition")
    private int lastPageCondition = LASTPAGECONDITION_LESSTHANPAGESIZE;

    // The annotation sits on the field because it has no getter or setter, so Jackson reads and
    // writes it directly. It starts as a new instance so withKeyField and withSortField can write
    // into it at once.
    @JsonProperty("response_field")
    private ResponseField responseField = new ResponseField();

    // A plain string, separate from apiId, which holds an Api object.
    @JsonProperty("api")
    private String api;
    // Not listed in @JsonPropertyOrder, so Jackson writes it after the listed properties, as it
    // does lastPageCondition.
    @JsonProperty("classId")
    private String classId;
    // Excluded as a normal property. It is filled by the @JsonAnySetter method and flattened back
    // into the top-level JSON object by the @JsonAnyGetter method. It starts empty, not null, so
    // put needs no check.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    /**
     * 需要加密的字段
     */
    @JsonProperty("Encrypt")
    private List<String> encrypt;

    /**
     * 
     * @return
     *     The type
     */
    @JsonProperty("type")
    public String getType() {
        return type;
    }

    /**
     * 
     * @param type
     *     The type
     */
    @JsonProperty("type")
    public void setType(final String type) {
        this.type = type;
    }

    // Same as setType but returns this, so calls chain, e.g. new
    // DataSourceDefine().withMode(MODE_DETAIL).withPagesize(20) leaves type at "cacheProxy" and
    // expire at 600.
    public DataSourceDefine withType(final String type) {
        this.type = type;
        return this;
    }

    /**
     * 获取 ApiId
     * 
     * @return The ApiId
     */
    @JsonProperty("apiId")
    public Api getApiId() {
        return apiId;
    }

    /**
     * 设置 ApiId
     * 
     * @param apiId
     *     当前数据的 ApiId
     */
    @JsonProperty("apiId")
    public void setApiId(final Api apiId) {
        this.apiId = apiId;
    }

    public DataSourceDefine withApiId(final Api apiId) {
        this.apiId = apiId;
        return this;
    }

    /**
     * 获取数据模式
     * 
     * @return
     *     The mode
     */
    @JsonProperty("mode")
    public String getMode() {
        return mode;
    }

    /**
     * 设置数据模式
     * 
     * @param mode
     *     The mode
     */
    @JsonProperty("mode")
    public void setMode(final String mode) {
        this.mode = mode;
    }

    public DataSourceDefine withMode(final String mode) {
        this.mode = mode;
        return this;
    }

    /**
     * 
     * @return
     *     The increment
     */
    @JsonProperty("increment")
    public Integer getIncrement() {
        return increment;
    }

    /**
     * 
     * @param increment
     *     The increment
     */
    @JsonProperty("increment")
    public void setIncrement(final Integer increment) {
        this.increment = increment;
    }

    public DataSourceDefine withIncrement(final Integer increment) {
        this.increment = increment;
        return this;
    }

    /**
     * 
     * @return
     *     The expire
     */
    @JsonProperty("expire")
    public Integer getExpire() {
        return expire;
    }

    /**
     * 
     * @param expire
     *     The expire
     */
    @JsonProperty("expire")
    public void setExpire(final Integer expire) {
        // Accepts null; with NON_NULL inclusion a null expire, and likewise a null increment or
        // pagesize, drops the key from serialized output.
        this.expire = expire;
    }

    public DataSourceDefine withExpire(final Integer expire) {
        this.expire = expire;
        return this;
    }

    /**
     * 
     * @return
     *     The lastPageCondition
     */
    @JsonProperty("lastPageCondition")
    public int getLastPageCondition() {
        return lastPageCondition;
    }

    /**
     * 
     * @param lastPageCondition
     *     The lastPageCondition
     */
    @JsonProperty("lastPageCondition")
    public void setLastPageCondition(final int lastPageCondition) {
        // Stores any int as given, with no check against LASTPAGECONDITION_ZERO or
        // LASTPAGECONDITION_LESSTHANPAGESIZE. Being a primitive, it is always serialized.
        this.lastPageCondition = lastPageCondition;
    }

    public DataSourceDefine withLastPageCondition(final int lastPageCondition) {
        this.lastPageCondition = lastPageCondition;
        return this;
    }

    /**
     * 
     * @return
     *     The pagesize
     */
    @JsonProperty("pagesize")
    public Integer getPagesize() {
        return pagesize;
    }

    /**
     * 
     * @param pagesize
     *     The pagesize
     */
    @JsonProperty("pagesize")
    public void setPagesize(final Integer pagesize) {
        this.pagesize = pagesize;
    }

    public DataSourceDefine withPagesize(final Integer pagesize) {
        this.pagesize = pagesize;
        return this;
    }

    /**
     * 
     * @return
     *     The api
     */
    @JsonProperty("api")
    public String getApi() {
        return api;
    }

    /**
     * 
     * @param api
     *     The api
     */
    @JsonProperty("api")
    public void setApi(final String api) {
        this.api = api;
    }

    public DataSourceDefine withApi(final String api) {
        this.api = api;
        return this;
    }

    /**
     * 
     * @return
     *     The classId
     */
    @JsonProperty("classId")
    public String getClassId() {
        return classId;
    }

    /**
     * 
     * @param classId
     *     The classId
     */
    @JsonProperty("classId")
    public void setClassId(final String classId) {
        this.classId = classId;
    }

    public DataSourceDefine withClassId(final String classId) {
        this.classId = classId;
        return this;
    }

    // Writes into the nested responseField rather than into a field of this class, so the value is
    // serialized under "response_field".
    public DataSourceDefine withKeyField(final String keyField) {
        this.responseField.setKeyField(keyField);
        return this;
    }

    // Like withKeyField, it sets the value on the nested responseField.
    public DataSourceDefine withSortField(final String sortField) {
        this.responseField.setSortField(sortField);
        return this;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy, so entries a caller adds here are also written out on
        // serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(final String name, final Object value) {
        // Jackson calls this once per unmatched JSON key. A repeated name replaces the earlier
        // value, since this is a HashMap put.
        this.additionalProperties.put(name, value);
    }

    public DataSourceDefine withAdditionalProperty(final String name, final Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @JsonProperty("Encrypt")
    public List<String> getEncrypt() {
        // Returns the stored list itself. It is null until a setter runs and is then omitted from
        // output.
        return encrypt;
    }

    @JsonProperty("Encrypt")
    public void setEncrypt(final List<String> encrypt) {
        // Copies into a new ArrayList, so later changes to the caller's list do not reach this
        // object. A null argument throws NullPointerException from the ArrayList constructor.
        this.encrypt = new ArrayList<String>(encrypt);
    }

    public DataSourceDefine withEncrypt(final List<String> encrypt) {
        // Makes the same defensive copy as setEncrypt, with the same NullPointerException on null.
        this.encrypt = new ArrayList<String>(encrypt);
        return this;
    }
}
