package com.nd.smartcan.commons.util.language;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 与集合有关的工具类
 */
public class CollectionUtils {

    /**
     * 判断集合是否为null或长度为0
     * @param c 要判断的集合
     * @return 该集合为null或长度为0时，返回true， 否则返回false
     */
    public static <T> boolean isEmpty(Collection<T> c) {
        return c == null || c.size() == 0;
    }

    /**
     * 判断 int 数组是否为空
     *
     * @param c 数组对象
     * @return true:空; false:不空
     */
    public static boolean isEmpty(int[] c){
        return c==null||c.length==0;
    }

    /**
     * 判断 long 数组是否为空
     *
     * @param c 数组对象
     * @return true:空; false:不空
     */
    public static boolean isEmpty(long[] c){
        return c==null||c.length==0;
    }

    /**
     * 判断 byte 数组是否为空
     *
     * @param c 数组对象
     * @return true:空; false:不空
     */
    public static boolean isEmpty(byte[] c){
        return c==null||c.length==0;
    }

    /**
     * 判断 char 数组是否为空
     *
     * @param c 数组对象
     * @return true:空; false:不空
     */
    public static boolean isEmpty(char[] c){
        return c==null||c.length==0;
    }

    /**
     * 判断 对象数组 是否为空
     *
     * @param c 数组对象
     * @return true:空; false:不空
     */
    public static <T> boolean isEmpty(T[] c){
        return c==null||c.length==0;
    }



    /**
     * 将一个数组转换为ArrayList
     * (注意该方法只适合处理对象数组，不适用于基本类型数组)
     * @param arr   待转换的数组
     * @return  一个保存arr中元素的ArrayList列表
     */
    public static <T> List<T> arrayToList(T[] arr){
        List<T> list = new ArrayList<T>();
        // Null or empty input gives a new empty list and never null; this holds for every
        // xxxToList method here.
        if(arr != null && arr.length != 0){
            for(T elem : arr){
                list.add(elem);
            }
        }
        return list;
    }

    /**
     * 将int数组转换为List
     *
     * @param arr int数组
     * @return 包装类型的ArrayList
     */
    public static List<Integer> intArrayToList(int[] arr){
        List<Integer> list = new ArrayList<Integer>();
        if(arr != null && arr.length != 0){
            for(int i : arr){
                list.add(i);
            }
        }
        return list;
    }

    /**
     * 将long数组转换为List
     *
     * @param arr long数组
     * @return 包装类型的ArrayList
     */
    public static List<Long> longArrayToList(long[] arr){
        List<Long> list = new ArrayList<Long>();
        if (arr != null && arr.length != 0){
            for (long i : arr){
                list.add(i);
            }
        }
        return list;
    }

    /**
     * 将double数组转换为List
     *
     * @param arr double数组
     * @return 包装类型的ArrayList
     */
    public static List<Double> doubleArrayToList(double[] arr){
        List<Double> list = new ArrayList<Double>();
        if (arr != null && arr.length != 0){
            for (double i : arr){
                list.add(i);
            }
        }
        return list;
    }

    /**
     * 将List列表转换为一个数组，新数组的component type (组件类型) 和transArray的相同
     * (注意该方法只适合处理对象类型列表，不适用于基本类型数组)
     * 若 List为空或size为0,则返回一个component type (组件类型)和transArray相同的 长度为0 的数组
     * @param list 待转换的ArrayList
     * @param transArray 指定转换为何种数组
     * @return      转换后的数组
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] listToArray(List<T> list, T[] transArray) {
        // A null transArray returns null, and this check comes first, even when the list has
        // elements.
        if (transArray == null)
            return null;
        if (list == null || list.size() == 0){
            // transArray is used only for its component type, so an empty result is a fresh
            // zero-length array of that type.
            return (T[]) Array.newInstance(transArray.getClass().getComponentType(), 0);
        } else {
            // toArray fills transArray itself when it is large enough, so callers may get back the
            // same array they passed in.
            return list.toArray(transArray);
        }
    }

    /**
     * 将数值类型的对象数组以long[]返回
     * @param values 数值类型数组
     * @return long[]
     */
    public static long[] objectArrayToLongArray(Object[] values) {
        if (values == null || values.length == 0)
            return new long[0];
        long[] newValues = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            Object object = values[i];
            if (object instanceof Long) {
                // Types not listed, including null, leave 0 at that index; Double and Float are
                // truncated toward zero, so 2.9 becomes 2.
                newValues[i] = (Long) object;
            } else if (object instanceof Double) {
                newValues[i] = ((Double) object).longValue();
            } else if (object instanceof Float) {
                newValues[i] = ((Float) object).longValue();
            } else if (object instanceof String) {
                // A non-numeric String throws NumberFormatException, which goes to the caller.
                newValues[i] = Long.parseLong((String) object);
            } else if (object instanceof Integer) {
                newValues[i] = (Integer) object;
            }
        }
        return newValues;
    }

    /**
     * 将数值类型的对象数组以int[]返回
     * @param values 数值类型数组
     * @return int[]
     */
    public static int[] objectArrayToIntArray(Object[] values) {
        if (values == null || values.length == 0)
            return new int[0];
        int[] iValues = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            Object object = values[i];
            if (object instanceof Long) {
                // A Long is narrowed with intValue, so a value outside the int range wraps, for
                // example 4294967297 becomes 1.
                iValues[i] = ((Long) object).intValue();
            } else if (object instanceof Integer) {
                iValues[i] = (Integer) object;
            } else if (object instanceof Double) {
                iValues[i] = ((Double) object).intValue();
            } else if (object instanceof Float) {
                iValues[i] = ((Float) object).intValue();
            } else if (object instanceof String) {
                // Unlisted types and null leave 0 here as well, and a bad String throws
                // NumberFormatException.
                iValues[i] = Integer.parseInt((String) object);
            }
        }
        return iValues;
    }
    
}
