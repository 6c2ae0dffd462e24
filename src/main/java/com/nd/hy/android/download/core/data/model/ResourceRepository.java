package com.nd.hy.android.download.core.data.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 资源仓库。
 * 包含名称、地址、业务数据等属性，可关联多个下载资源。
 *
 * @see #isConsume() 仓库是否被消耗
 * @see DownloadResource 仓库资源
 * @see DownloadTask 下载任务
 */
@Table(name = "ResourceRepository", id = "_id")
public class ResourceRepository extends Model implements Serializable {

    /**
     * Column names are used in raw query strings, such as "repository" in getResource, so renaming
     * them breaks those queries.
     */
    @Column(name = "name")
    String name;
    @Column(name = "uri", index = true)
    String uri;
    /**
     * TaskDao.resetTask clears this flag for every repository of a task; nothing shown here ever
     * sets it.
     */
    @Column(name = "consume")
    boolean consume;
    @Column(name = "extraData", index = true)
    String extraData;
    /**
     * Deleting the owning task cascades in the database and removes its repositories as well.
     */
    @Column(name = "task", onDelete = Column.ForeignKeyAction.CASCADE)
    DownloadTask downloadTask;

    /**
     * ActiveAndroid needs a public no-argument constructor to build rows it loads from the
     * database.
     */
    public ResourceRepository() {
    }

    /**
     * 新增一个无名称的仓库
     *
     * @param uri       该仓库地址
     * @param extraData 业务数据
     */
    public ResourceRepository(String uri, String extraData) {
        this(null, uri, extraData);
    }

    /**
     * 新增一个仓库
     *
     * @param name      仓库名称
     * @param uri       该仓库地址
     * @param extraData 业务数据
     */
    public ResourceRepository(String name, String uri, String extraData) {
        this.name = name;
        this.uri = uri;
        this.extraData = extraData;
    }

    /**
     * 获取该仓库Id
     *
     * @return 仓库id
     */
    public long getRepositoryId() {
        // Returns null before the first save, and unboxing it into long then throws
        // NullPointerException.
        return getId();
    }

    /**
     * 获取仓库名称
     *
     * @return 仓库名
     */
    public String getName() {
        return name;
    }

    /**
     * 设置仓库名称
     *
     * @param name 仓库名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取仓库URI
     *
     * @return 仓库路径
     */
    public String getUri() {
        return uri;
    }

    /**
     * 设置仓库URI
     *
     * @param uri 仓库路径
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * 判断自身仓库是否被消耗
     *
     * @return 是否被消耗.
     */
    public boolean isConsume() {
        return consume;
    }

    /**
     * 设置自身仓库状态
     *
     * @param consume 是否被消耗
     */
    public void setConsume(boolean consume) {
        this.consume = consume;
    }

    /**
     * 获取仓库业务数据
     *
     * @return 业务数据
     */
    public String getExtraData() {
        return extraData;
    }

    /**
     * 设置仓库数据
     *
     * @param extraData 业务数据
     */
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    /**
     * Finds the resources whose "repository" column points at this row, with one query on every
     * call.
     */
    public List<DownloadResource> getResource() {
        return getMany(DownloadResource.class, "repository");
    }
}
