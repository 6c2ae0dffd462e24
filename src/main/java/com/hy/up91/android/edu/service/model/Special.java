/*
 * Stores a course package as an ActiveAndroid Special row, filled from JSON. The package's course
 * ids are kept as an integer list in a column, while childNodes holds full Course objects and
 * expand holds a display flag. Those two have JSON keys but no @Column, so they are not stored
 * with the row. equals, hashCode and toString each cover every declared field, expand and
 * childNodes included.
 */
package com.hy.up91.android.edu.service.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "Special")
public class Special extends Model implements Serializable {

    /**
     * The JSON key Id fills packageId, the same name that Course uses for its package id.
     */
    @Column
    @JsonProperty(value = "Id")
    private int packageId;

    @Column
    @JsonProperty(value = "Title")
    private String title;

    @Column
    @JsonProperty(value = "Description")
    private String description;

    @JsonProperty(value = "expand")
    private boolean expand;

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    @Column
    @JsonProperty(value = "IsRecommended")
    private boolean isRecommended;

    @Column
    @JsonProperty(value = "LogoUrl")
    private String logoUrl;

    @Column
    @JsonProperty(value = "CreateTime")
    private String createTime;

    /**
     * Holds integer course ids, while childNodes holds Course objects; nothing here keeps the two
     * lists in step.
     */
    @Column(collection = ArrayList.class, element = Integer.class, isJsonText = true)
    @JsonProperty(value = "Courses")
    private ArrayList<Integer> courses;

    @JsonProperty(value = "childNodes")
    private List<Course> childNodes;

    /**
     * setRecommended and setIsRecommended both write the same isRecommended field.
     */
    public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    public List<Course> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<Course> childNodes) {
        this.childNodes = childNodes;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public ArrayList<Integer> getCourses() {
        return courses;
    }

    public void setCourses(ArrayList<Integer> courses) {
        this.courses = courses;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Special special = (Special) o;

        // Because expand and childNodes take part in equality, toggling expand or replacing
        // childNodes changes both equals and hashCode. A Special should not be changed that way
        // while it sits in a hash-based set or is used as a map key.
        if (packageId != special.packageId) return false;
        if (isRecommended != special.isRecommended) return false;
        if (expand != special.expand) return false;
        // Each object field is compared null-safely: two nulls match, and a null never matches a
        // non-null.
        if (title != null ? !title.equals(special.title) : special.title != null) return false;
        if (description != null ? !description.equals(special.description) : special.description != null)
            return false;
        if (logoUrl != null ? !logoUrl.equals(special.logoUrl) : special.logoUrl != null)
            return false;
        if (createTime != null ? !createTime.equals(special.createTime) : special.createTime != null)
            return false;
        if (courses != null ? !courses.equals(special.courses) : special.courses != null)
            return false;
        // childNodes equality goes through List.equals, which compares the Course elements in
        // order using Course.equals, so only their parent state, courseId and packageId count.
        return childNodes != null ? childNodes.equals(special.childNodes) : special.childNodes == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, in a different order, which keeps equal objects
        // hashing equally; booleans count as 1 or 0 and null fields as 0.
        int result = super.hashCode();
        result = 31 * result + packageId;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (isRecommended ? 1 : 0);
        result = 31 * result + (logoUrl != null ? logoUrl.hashCode() : 0);
        result = 31 * result + (createTime != null ? createTime.hashCode() : 0);
        result = 31 * result + (courses != null ? courses.hashCode() : 0);
        result = 31 * result + (childNodes != null ? childNodes.hashCode() : 0);
        result = 31 * result + (expand ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, childNodes included, so the output also contains each child's own
        // toString.
        return "Special{" +
            "packageId=" + packageId +
            ", title='" + title + '\'' +
            ", description='" + description + '\'' +
            ", isRecommended=" + isRecommended +
            ", logoUrl='" + logoUrl + '\'' +
            ", createTime='" + createTime + '\'' +
            ", courses=" + courses +
            ", childNodes=" + childNodes +
            ", expand=" + expand +
            '}';
    }
}
