/*
 * Turns a Properties set into the logger's live setup in three passes over the keys. First each
 * top-level "appender.<name>" key becomes an appender registered with AppenderRegistry. Then the
 * "inherit." flags go into the category registry. Last, the root and each "category." entry get
 * their level and appender names. Appenders are registered before categories resolve their
 * appender names. Bad levels, classes or setters end in a ConfigException.
 */
package com.nd.hy.android.logger.core.config;

import com.nd.hy.android.logger.core.Category;
import com.nd.hy.android.logger.core.CategoryRegistry;
import com.nd.hy.android.logger.core.Level;
import com.nd.hy.android.logger.core.appender.Appender;
import com.nd.hy.android.logger.core.appender.AppenderRegistry;
import com.nd.hy.android.logger.core.exceptions.ConfigException;
import com.nd.hy.android.logger.core.filter.AbstractFilter;
import com.nd.hy.android.logger.core.layout.PatternLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The logger's configuration in log4j style properties:
 * <pre>
 * root=DEBUG, logcat                       level of the root category, then its appenders
 * category.com.foo=INFO, file              the same for the category of a namespace prefix
 * inherit.com.foo=false                    whether that prefix also writes to its parents' appenders
 * appender.file=some.AppenderClass         an appender by name and class
 * appender.file.async=true                 written on the dispatcher thread
 * appender.file.pattern=%d [%p] - %m%n     its pattern layout
 * appender.file.filter=some.FilterClass    a filter, with filter.* properties set on it
 * appender.file.fileName=...               any other property goes to the appender's setter
 * </pre>
 */
public class LoggerConfig {
    private static final String APPENDER = "appender.";
    private static final String CATEGORY = "category.";
    private static final String INHERIT = "inherit.";

    private final Properties properties;

    public LoggerConfig(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Creates the appenders and sets up the categories of the registry.
     */
    public void apply(CategoryRegistry registry) {
        for (String key : properties.stringPropertyNames()) {
            // Only keys with no dot after the prefix define appenders: "appender.file" does,
            // "appender.file.async" does not.
            if (key.startsWith(APPENDER) && key.indexOf('.', APPENDER.length()) < 0) {
                AppenderRegistry.register(createAppender(key.substring(APPENDER.length())));
            }
        }
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(INHERIT)) {
                // The rest of the key is the namespace prefix, so "inherit.com.foo=false" stores
                // false for "com.foo". Any value other than "true" (case ignored) counts as false.
                registry.putInheritFlag(key.substring(INHERIT.length()), Boolean.parseBoolean(properties.getProperty(key).trim()));
            }
        }
        Category root = registry.getRootCategory();
        root.setName("");
        // The root takes the empty name, and an absent "root" key means DEBUG with no appenders.
        configure(root, properties.getProperty("root", "DEBUG"));
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(CATEGORY)) {
                String name = key.substring(CATEGORY.length());
                Category category = registry.getCategory(name);
                // A namespace not yet in the registry gets a new category hung directly under the
                // root, not under a nearer dotted parent.
                if (category == null) {
                    category = new Category();
                    category.setName(name);
                    category.setParent(root);
                    registry.addCategory(category);
                }
                configure(category, properties.getProperty(key));
            }
        }
    }

    private void configure(Category category, String value) {
        // The value reads "LEVEL, name, name...". For example, "INFO, file, , logcat" gives level
        // INFO and the appenders file and logcat; blank parts are dropped.
        String[] parts = value.split(",");
        Level level = Level.getLevel(parts[0]);
        if (level == null) {
            throw new ConfigException("Invalid level '" + parts[0] + "' of category " + category.getName());
        }
        category.setLevel(level);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            if (!parts[i].trim().isEmpty()) {
                names.add(parts[i].trim());
            }
        }
        category.setAppenderNames(names.toArray(new String[0]));
        // Old appenders are cleared first, so reapplying a config replaces the category's
        // appenders instead of adding to them, before resolveAppenders runs with the new names.
        category.getAppenders().clear();
        category.resolveAppenders();
    }

    /**
     * Builds one appender from "appender.<name>", which holds its class name, and from every
     * "appender.<name>.*" key. The class is created by reflection, so it needs a public
     * no-argument constructor.
     */
    private Appender createAppender(String name) {
        String prefix = APPENDER + name + ".";
        Appender appender = (Appender) newInstance(properties.getProperty(APPENDER + name));
        appender.setName(name);
        AbstractFilter filter = null;
        if (properties.getProperty(prefix + "filter") != null) {
            filter = (AbstractFilter) newInstance(properties.getProperty(prefix + "filter"));
            // A configured filter is always created with accept set to true and added before the
            // property loop, so "filter.*" keys reach it whatever order the keys come in.
            filter.setAccept(true);
            appender.addFilter(filter);
        }
        for (String key : properties.stringPropertyNames()) {
            if (!key.startsWith(prefix)) {
                continue;
            }
            String property = key.substring(prefix.length());
            // Values are trimmed, but the pattern below is read untrimmed, so spaces at the ends
            // of a layout survive.
            String value = properties.getProperty(key).trim();
            if ("async".equals(property)) {
                appender.setAsync(Boolean.parseBoolean(value));
            } else if ("pattern".equals(property)) {
                PatternLayout layout = new PatternLayout();
                layout.setPattern(properties.getProperty(key));
                appender.setLayout(layout);
            } else if (property.startsWith("filter.")) {
                if (filter != null) {
                    setProperty(filter, property.substring("filter.".length()), value);
                }
            } else if (!"filter".equals(property)) {
                setProperty(appender, property, value);
            }
        }
        return appender;
    }

    private static Object newInstance(String className) {
        try {
            // Every failure, including a missing or null class name, becomes a ConfigException.
            return Class.forName(className.trim()).newInstance();
        } catch (Exception e) {
            throw new ConfigException("Cannot create " + className, e);
        }
    }

    /**
     * Calls the object's one-argument setter of the property with the value converted to the
     * setter's type (String, int, long or boolean).
     */
    private static void setProperty(Object target, String property, String value) {
        // For example, the property "maxSize" looks for setMaxSize; with value "2048" and a long
        // parameter it calls setMaxSize(2048L).
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(setter) || method.getParameterTypes().length != 1) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            try {
                if (type == String.class) {
                    method.invoke(target, value);
                } else if (type == int.class) {
                    method.invoke(target, Integer.parseInt(value));
                } else if (type == long.class) {
                    method.invoke(target, Long.parseLong(value));
                } else if (type == boolean.class) {
                    method.invoke(target, Boolean.parseBoolean(value));
                } else {
                    // A setter with another parameter type is skipped, and the search goes on
                    // among the overloads.
                    continue;
                }
                return;
            } catch (Exception e) {
                throw new ConfigException("Cannot set " + property + " of " + target.getClass().getName(), e);
            }
        }
        // Reached when no public setter of that name takes a supported type.
        throw new ConfigException("No property " + property + " in " + target.getClass().getName());
    }
}
