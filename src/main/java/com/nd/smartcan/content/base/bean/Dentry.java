/*
 * Holds one directory entry as the content service returns it in JSON. Jackson fills the private
 * fields through their @JsonProperty snake_case names and skips unknown keys. Only the id and the
 * path have setters, so code outside deserialisation can change only those two. The upload
 * processor reads such an entry from a completed upload reply and stores it on the task record.
 */
package com.nd.smartcan.content.base.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/** A content-service directory entry (file or folder) as the service returns it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dentry implements Serializable {
    /**
     * Fixed so that serialised instances keep loading while the field set is unchanged. Java
     * serialisation of an instance also needs every value in info to be Serializable.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("dentry_id")
    private UUID dentryId;
    @JsonProperty("parent_id")
    private UUID parentId;
    @JsonProperty("path")
    private String path;
    @JsonProperty("name")
    private String name;
    @JsonProperty("other_name")
    private String otherName;
    /** 0 directory, 1 file, 2 link/cover. */
    @JsonProperty("type")
    private int type;
    @JsonProperty("scope")
    private int scope;
    /** 1 valid, -1 deleted or still uploading. */
    @JsonProperty("valid")
    private int valid;
    /**
     * Creation and update times are read as plain longs. No conversion is applied.
     */
    @JsonProperty("create_at")
    private long createAt;
    @JsonProperty("update_at")
    private long updateAt;
    /**
     * A free-form object whose values Jackson leaves as maps, lists, strings, numbers or booleans.
     */
    @JsonProperty("info")
    private Map<String, Object> info;

    public UUID getDentryId() {
        return dentryId;
    }

    public void setDentryId(UUID dentryId) {
        this.dentryId = dentryId;
    }

    public UUID getParentId() {
        return parentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getOtherName() {
        return otherName;
    }

    public int getType() {
        return type;
    }

    public int getScope() {
        return scope;
    }

    public int getValid() {
        return valid;
    }

    public long getCreateAt() {
        return createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public Map<String, Object> getInfo() {
        return info;
    }

    @Override
    public String toString() {
        // Prints only the id, path, name, type and valid flag. Parent, scope, times and info are
        // left out.
        return "Dentry{dentryId=" + dentryId + ", path=" + path + ", name=" + name + ", type=" + type
                + ", valid=" + valid + "}";
    }
}
