/*
 * Scans a directory tree of Java source files and collects the loaded classes that carry ORMLite
 * table or field annotations. findAnnotatedClasses drives the walk: for each ".java" file it asks
 * getPackageOfClass for the package declared in the source text, builds the fully qualified name,
 * loads the class by reflection, and passes it and its member classes to classHasAnnotations.
 * Results go into the list the caller supplies, and no other state is kept between calls.
 */
package com.nd.smartcan.frame.orm.ormutil;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;

/**
 * 注解工具类
 *
 */
public final class AnnotationUtils {

    /**
     * Depth limit for the directory walk: a directory reached with level 20 or more is not
     * entered, so a walk started at level 0 goes at most 20 directory levels below the root.
     */
    private static final int MAX_FIND_SOURCE_LEVEL = 20;
    private static final String TAG = "AnnotationUtils";

    private AnnotationUtils() {
    }

    /**
     * 通过传入的Class获取该Class是否包含注解项
     *
     * @param clazz Class
     * @return 默认为不包含
     */
    public static boolean classHasAnnotations(Class<?> clazz) {
        // Climbs the superclass chain, so a table annotation on any ancestor, or an annotated
        // field declared in any ancestor, counts. The loop ends when getSuperclass returns null.
        while (clazz != null) {
            if (clazz.getAnnotation(DatabaseTable.class) != null) {
                return true;
            }
            Field[] fields;
            try {
                // getDeclaredFields returns only this class's own fields, which is why the
                // hierarchy is climbed. A reflection failure is logged and reported as "no
                // annotations".
                fields = clazz.getDeclaredFields();
            } catch (Exception e) {
                Logger.e(TAG, " classHasAnnotations error is  " + e.getMessage());
                return false;
            }
            for (Field field : fields) {
                if (field.getAnnotation(DatabaseField.class) != null
                        || field.getAnnotation(ForeignCollectionField.class) != null) {
                    return true;
                }
            }
            try {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                Logger.e(TAG, "     " + e);
                return false;
            }
        }
        return false;
    }

    /**
     * 查找类(包含其内部类)
     *
     * @param list       容器
     * @param sourceRoot 源目录
     * @param level      递归深度(防止出错)
     * @throws SQLException
     * @throws IOException
     */
    public static void findAnnotatedClasses(List<Class<?>> list, File sourceRoot, int level)
            throws SQLException, IOException {
        if (sourceRoot == null) {
            return;
        }
        // Each entry is either descended into as a directory or handled as a ".java" source file.
        // Any other file is ignored.
        for (File source : sourceRoot.listFiles()) {
            if (source.isDirectory()) {
                if (level < MAX_FIND_SOURCE_LEVEL) {
                    findAnnotatedClasses(list, source, level + 1);
                }
            } else if (source.getName().endsWith(".java")) {
                // The package comes from the source text, not from reflection. A file with no
                // package line is skipped, so classes in the default package are never collected.
                String pack = getPackageOfClass(source);
                if (pack == null) {
                    continue;
                }
                String fileName = source.getName();
                // For example "User.java" becomes "User"; nested classes are reached through their
                // declaring class below.
                String className = fileName.substring(0, fileName.length() - ".java".length());
                String classNameFull = pack + "." + className;

                Class<?> clazz;
                try {
                    // The class must be present on the runtime classpath. A source file whose
                    // class cannot be loaded is logged and skipped.
                    clazz = Class.forName(classNameFull);
                } catch (Exception e) {
                    Logger.e(TAG, "     " + e);
                    continue;
                }
                if (classHasAnnotations(clazz)) {
                    list.add(clazz);
                }
                try {
                    // Member classes are checked as well, since they have no source file of
                    // their own.
                    Class<?>[] subClasses = clazz.getDeclaredClasses();
                    // Only direct member classes are examined; classes nested deeper than one
                    // level are not visited.
                    for (Class<?> subClass : subClasses) {
                        if (classHasAnnotations(subClass)) {
                            list.add(subClass);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "     " + e);
                }
            }
        }
    }

    /**
     * 获取class的源码中的java 包名
     * NOTE : 非反射
     *
     * @param classFile class文件
     * @return 扫描到的包名, 未找到时为null
     * @throws IOException
     */
    public static String getPackageOfClass(File classFile) throws IOException {
        String pack = null;
        // Reads line by line and stops at the first line whose first token, split on space, tab or
        // semicolon, is "package". For example, "package a.b;" gives ["package","a.b"] and returns
        // "a.b". An indented line produces an empty first token and is passed over, and the method
        // returns null if no line matches.
        BufferedReader reader = new BufferedReader(new FileReader(classFile));
        try {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains("package")) {
                    String[] split = line.split("[ \t;]");
                    if (split.length > 1 && split[0].equals("package")) {
                        pack = split[1];
                        break;
                    }
                }
            }
        } finally {
            // Closing in finally releases the file handle even when readLine throws.
            reader.close();
        }
        return pack;
    }
}
