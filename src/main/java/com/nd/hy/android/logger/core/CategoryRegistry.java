/*
 * Stores the logging configuration: categories keyed by name, a root category for names that match
 * nothing, and inherit flags keyed by name prefix. LoggerFactory looks categories up here and
 * copies the resolved inherit flag onto each one it returns.
 */
package com.nd.hy.android.logger.core;

import com.nd.hy.android.logger.core.config.LoggerConfig;
import com.nd.hy.android.logger.core.exceptions.ConfigException;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * zh:分类目录
 */
public class CategoryRegistry {
    private Category rootCategory = new Category();

    private Map<String, Category> categories = new HashMap<>();

    private Map<String, Boolean> inheritFlags = new HashMap<>();

    private boolean inheritDefault = true;

    private LoggerConfig config;

    public CategoryRegistry() {
    }

    public Category getRootCategory() {
        return rootCategory;
    }

    public void setRootCategory(Category rootCategory) {
        this.rootCategory = rootCategory;
    }

    /**
     * 添加一个类目的配置
     * @param category 类目
     */
    public void addCategory(Category category) {
        // Only a null category is rejected; a category whose name is already present replaces the
        // earlier one.
        if (category == null) {
            throw new ConfigException("Invalid category which is " + category);
        }

        categories.put(category.getName(), category);
    }

    public Category getCategory(String namespace) {
        return categories.get(namespace);
    }

    public void putInheritFlag(String prefix, boolean inherit) {
        inheritFlags.put(prefix, inherit);
    }

    /**
     * The longest stored prefix of the name wins: with "com" mapped to false and "com.nd" mapped
     * to true, "com.nd.x" resolves to true and "com.x" to false. A name with no matching prefix
     * falls back to inheritDefault, but a null name returns false.
     */
    public boolean isInherit(String prefix) {
        if (prefix == null) {
            return false;
        }

        String bestMatchPrefix = null;
        Boolean inherit = null;
        for (Entry<String, Boolean> entry : inheritFlags.entrySet()) {
            String pre = entry.getKey();
            if (prefix.startsWith(pre)) {
                if (bestMatchPrefix == null || bestMatchPrefix.length() < pre.length()) {
                    bestMatchPrefix = pre;
                    inherit = entry.getValue();
                }
            }
        }

        if (inherit == null) {
            return inheritDefault;
        }

        return inherit.booleanValue();
    }

    public void setInheritDefault(boolean inheritDefault) {
        this.inheritDefault = inheritDefault;
    }

    public Map<String, Category> getCategories() {
        return categories;
    }

    public LoggerConfig getConfig() {
        return config;
    }
}
