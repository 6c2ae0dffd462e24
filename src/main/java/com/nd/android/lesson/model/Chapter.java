/*
 * Models one node of a course catalog tree: a chapter with its lesson resources and nested child
 * chapters. Jackson reads it from JSON and ActiveAndroid stores it as a Model. Before display,
 * initChapter or convertPlatform walks the tree recursively. Each resource gets the chapter's
 * purchase state, preview is enabled only on resources of type 101 or 103, the last resource is
 * marked, and children get a level plus a fold or expand state. convertPlatform also builds a
 * parallel PlatformCatalog tree, and the list helpers copy direct children into flat lists
 * filtered by price and purchase state.
 */
package com.nd.android.lesson.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.platform.course.view.model.PlatformCatalog;
import com.nd.hy.android.platform.course.view.model.PlatformResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//章节 小节
public class Chapter extends Model implements Serializable {
    /**
     * Key under which convertPlatform stores this chapter in each PlatformCatalog's exData.
     */
    public static final String TAG = "Chapter";
    /**
     * 课程目录ID
     */
    @JsonProperty("id")
    @Column
    private long catalogId;

    @Column
    @JsonProperty("unit_id")
    private long unitId;

    /**
     * 父目录ID
     */
    @Column
    @JsonProperty("parent_id")
    private long parentId;
    /**
     * 目录排序
     */
    @JsonProperty("sort_number")
    private int sortNumber;
    /**
     * 目录名称
     */
    @Column
    @JsonProperty("title")
    private String title;
    /**
     * 购买状态 1 已购买，0 未购买
     */
    @Column
    @JsonProperty("has_buy")
    private int hasBuy;
    /**
     * 金额信息
     */
    @Column
    @JsonProperty("price")
    private int price;
    /**
     * 资源列表
     */
    @Column(isJsonText = true, collection = ArrayList.class, element = LessonResource.class)
    @JsonProperty("resource_list")
    private List<LessonResource> lessonResources;
    /**
     * 子章节列表
     */
    @Column(isJsonText = true, collection = ArrayList.class, element = Chapter.class)
    @JsonProperty("children_list")
    private List<Chapter> chapters;

    @JsonProperty("allow_preview")
    private boolean allowPreview;

    private boolean isChecked;
    private boolean favorable;
    private boolean isAll;

    /**
     * courseId and uid are stored columns with no JSON key, filled through setCourseId and
     * setUserId.
     */
    @Column
    private long courseId;
    @Column
    private long uid;
    @JsonProperty("has_package")
    @Column
    private boolean hasPackage;// 是否在打包购买的目录里
    private int level;
    private boolean fold;
    private int originalPrice;
    private boolean isFirstChapter;

    public void setIsFold(boolean fold) {
        this.fold = fold;
    }

    public boolean isFold() {
        return fold;
    }

    public void setUserId(long id) {
        this.uid = id;
    }

    public void setCourseId(long cid) {
        this.courseId = cid;
    }

    public long getCourseId() {
        return courseId;
    }

    public long getUserId() {
        return uid;
    }

    public boolean isFirstChapter() {
        return isFirstChapter;
    }

    public void setFirstChapter(boolean isFisrtChapter) {
        this.isFirstChapter = isFisrtChapter;
    }

    /**
     * Builds the shallow copy used by getSimplizeChapterList. Resources, children, the preview
     * flag, course id, user id and level all stay at their defaults.
     */
    public Chapter(long catalogId, long unitId, long parentId, String title, int sortNumber, int hasBuy, int price, boolean hasPackage) {
        this.catalogId = catalogId;
        this.unitId = unitId;

        this.parentId = parentId;
        this.title = title;
        this.sortNumber = sortNumber;
        this.hasBuy = hasBuy;
        this.price = price;
        this.hasPackage = hasPackage;
    }


    /**
     * No-argument constructor, used when Jackson or ActiveAndroid create instances.
     */
    public Chapter() {
    }

    public boolean isAll() {
        return isAll;
    }

    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean ischecked) {
        this.isChecked = ischecked;
    }

    public boolean isFavorable() {
        return favorable;
    }

    public void setFavorable(boolean favorable) {
        this.favorable = favorable;
    }

    public long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(long catalogId) {
        this.catalogId = catalogId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public int getHasBuy() {
        return hasBuy;
    }

    public void setHasBuy(int hasBuy) {
        this.hasBuy = hasBuy;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public List<LessonResource> getLessonResources() {
        return lessonResources;
    }

    public void setLessonResources(List<LessonResource> lessonResources) {
        this.lessonResources = lessonResources;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    /**
     * Copies each direct child through the eight-argument constructor, so the result holds new
     * objects without resources or grandchildren. A null child list gives an empty list, and
     * changes to the copies don't reach this tree.
     */
    public List<Chapter> getSimplizeChapterList() {
        List<Chapter> list = new ArrayList<Chapter>();
        for (Chapter chapter : (chapters == null ? new ArrayList<Chapter>() : chapters)) {

            list.add(new Chapter(chapter.getCatalogId(),
                    chapter.getUnitId(),
                    chapter.getParentId(),
                    chapter.getTitle(), chapter.getSortNumber(), chapter.getHasBuy(),
                    chapter.getPrice(), chapter.isHasPackage()));
        }
        return list;
    }

    /**
     * Keeps copies with price 0 that are not bought (hasBuy other than 1). For example, children
     * with (price, hasBuy) of (0,0), (0,1) and (300,0) yield only the first. Never returns null.
     */
    public List<Chapter> getFreeChapterList() {
        List<Chapter> list = getSimplizeChapterList();

        List<Chapter> vs = new ArrayList<Chapter>();
        if (list != null && list != null && !list.isEmpty()) {
            for (Chapter chapter : list) {
                if (chapter.getPrice() == 0 && chapter.getHasBuy() != 1) {
                    vs.add(chapter);
                }
            }
        }
        return vs;
    }

    /**
     * Keeps copies with any nonzero price, whether bought or not. In the same example only (300,0)
     * is kept.
     */
    public List<Chapter> getFeeCollectChapterList() {
        List<Chapter> list = getSimplizeChapterList();

        List<Chapter> vs = new ArrayList<Chapter>();

        if (list != null && list != null && !list.isEmpty()) {
            for (Chapter chapter : list) {

                if (chapter.getPrice() != 0) {
                    vs.add(chapter);
                }
            }
        }
        return vs;
    }


    /**
     * Converts this chapter as a root, at level 0 and index 0.
     */
    public PlatformCatalog convertPlatform() {
        return convertPlatform(0, 0);
    }

    /**
     * Converts recursively: ll is the depth and index is the position among siblings, and both are
     * copied onto the catalog.
     */
    public PlatformCatalog convertPlatform(int ll, int index) {
        PlatformCatalog catalog = new PlatformCatalog();
        catalog.setTitle(title);
        catalog.setLevel(ll);
        catalog.setIndex(index);

        catalog.setCatalogId(String.valueOf(catalogId));
        // Keeps a reference to this source chapter inside the catalog so the catalog can be mapped
        // back to it.
        catalog.getExData().put(TAG, this);


        if (lessonResources != null && !lessonResources.isEmpty()) {
            List<PlatformResource> platformResourceList = new ArrayList<PlatformResource>();
            // stays true only if some resource of type 103 or 101 was marked for preview
            boolean hasPreviewResource = false;
            for (int a = 0; a < lessonResources.size(); a++) {
                LessonResource resource = lessonResources.get(a);
                // Each resource takes the chapter's purchase state, where any nonzero hasBuy
                // counts as bought.
                resource.setHasBuy(hasBuy != 0);
                if (allowPreview) {
                    if (allowPreview) {
                        // Preview is enabled only on resource types 103 and 101, and only when the
                        // chapter itself allows preview.
                        if ((resource.getResourceType() == 103
                                || resource.getResourceType() == 101)) {
                            hasPreviewResource = allowPreview;
                            resource.setAllowPreview(allowPreview);
                        }
                    }

                }
                // Only the final resource in the list gets setIsLast(true).
                if (a == lessonResources.size() - 1) {
                    resource.setIsLast(true);
                }
                // The conversion runs after the flags above are set, so the platform resource
                // reflects them. Its index is the resource's position a.
                PlatformResource platformResource = resource.convertToPlatform(a);
                platformResourceList.add(platformResource);
            }
            // Clears the chapter's preview flag when no resource qualified, so a later
            // isAllowPreview or a second conversion sees false.
            allowPreview = hasPreviewResource;

            catalog.setPlatformResources(platformResourceList);
        }
        if (chapters != null && !chapters.isEmpty()) {
            List<PlatformCatalog> platformCatalogs = new ArrayList<PlatformCatalog>();
            int childIndex = 0;
            for (Chapter unitChapter : chapters) {
                int position = childIndex++;
                // Each child is converted first, one level deeper, which also resets its own
                // preview flag.
                PlatformCatalog platformCatalog = unitChapter.convertPlatform(ll + 1, position);
                // For the first top-level child, the inner loop scans siblings in order. The child
                // stays expanded while no bought sibling has been seen. Once one is found, it is
                // expanded only if this first child is bought itself. For example, hasBuy 0,0,1
                // ends collapsed and 0,0,0 ends expanded.
                if (ll == 0 && childIndex == 1) {
                    for (Chapter chapter : chapters) {
                        if (chapter.getHasBuy() != 0) {
                            platformCatalog.setExpand(unitChapter.getHasBuy() != 0);
                            break;
                        } else {
                            platformCatalog.setExpand(true);
                        }

                    }
                } else {
                    // Every other child is expanded only when it is bought.
                    platformCatalog.setExpand(unitChapter.getHasBuy() != 0);
                }

                platformCatalogs.add(platformCatalog);
            }
            catalog.setChildren(platformCatalogs);
        }

        return catalog;
    }

    /**
     * Prepares this subtree in place without building platform objects, storing ll as level, and
     * returns this so calls can be chained.
     */
    public Chapter initChapter(int ll) {
        setLevel(ll);
        if (lessonResources != null && !lessonResources.isEmpty()) {
            boolean hasPreviewable = false;
            for (int a = 0; a < lessonResources.size(); a++) {
                LessonResource resource = lessonResources.get(a);
                resource.setHasBuy(hasBuy != 0);

                if (allowPreview) {
                    if ((resource.getResourceType() == 103
                            || resource.getResourceType() == 101))
                        resource.setAllowPreview(true);
                }

                // Counted whether or not allowPreview is set, unlike the branch above.
                if (resource.getResourceType() == 101 || resource.getResourceType() == 103) {
                    hasPreviewable = true;
                }

                if (a == lessonResources.size() - 1) {
                    resource.setIsLast(true);
                    // Checked at the last resource, after every type has been seen, so the chapter
                    // loses its preview flag when none has type 101 or 103.
                    if (!hasPreviewable) {
                        setAllowPreview(false);
                    }
                }
            }
        }
        if (chapters != null && !chapters.isEmpty()) {
            int i = 0;
            for (int a = 0; a < chapters.size(); a++) {
                Chapter chapter = chapters.get(a);
                // Each child recurses first, then is unfolded if bought and folded otherwise.
                chapter.initChapter(ll + 1);
                chapter.setIsFold(chapter.getHasBuy() == 0);
                if (chapter.getHasBuy() > 0) {
                    i++;
                }
                // After the last top-level child, if none was bought, the first child is unfolded.
                // For example, hasBuy 0,0 unfolds the first child, while 0,1 leaves it folded.
                if (ll == 0 && a == chapters.size() - 1) {
                    if (i == 0) {
                        Chapter chapter2 = chapters.get(0);
                        chapter2.setIsFold(false);
                    }
                }
            }
        }
        return this;
    }

    public boolean isHasPackage() {
        return hasPackage;
    }

    public void setHasPackage(boolean hasPackage) {
        this.hasPackage = hasPackage;
    }

    /**
     * Reports false whenever the chapter has no resources, whatever the stored flag says.
     */
    public boolean isAllowPreview() {
        if (lessonResources != null && !lessonResources.isEmpty()) {
            return allowPreview;
        }
        return false;
    }

    public void setAllowPreview(boolean allowPreview) {
        this.allowPreview = allowPreview;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }
}
