package com.nd.smartcan.accountclient.utils;

import com.nd.smartcan.accountclient.core.OrgNode;
import com.nd.smartcan.commons.util.language.MapHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrgNodeUtil {

    /**
     * String排序，其中null会排在最前面。
     * <p>
     * 此方法还可拿来作SQL排序
     *
     * @param left
     *            左值
     * @param right
     *            右值
     * @return 返回 大于 0 ，小于 0 ，等于 0 分别代表 大于 小于 ，等于
     */
    public static int stringCompare(String left, String right) {

        if (left == null) {
            return right == null ? 0 : -1;
        }
        if (right == null) {
            return 1;
        }

        return left.compareTo(right);
    }

    /**
     * Long排序
     * <p>
     *
     * @param left
     *            左值
     * @param right
     *            右值
     * @return 返回 大于 0 ，小于 0 ，等于 0 分别代表 大于 小于 ，等于
     */
    public static int longCompare(long left, long right) {

        if (left < right) {
            return -1;
        } else if (left == right) {
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * 按节点 NodeId 排序
     *
     * @param targetList
     *            列表
     * @param isAsc
     *            是否升序 true为升序, false为降序
     */
    public static void sortByNodeId(List<OrgNode> targetList, final boolean isAsc) {

        Collections.sort(targetList, new Comparator<OrgNode>() {

            public int compare(OrgNode object1, OrgNode object2) {
                int compareResult = longCompare(object1.getNodeId(), object2.getNodeId());
                return isAsc ? (compareResult) : -(compareResult);
            }

        });

    }

    /**
     * 按组织ID排序
     *
     * @param targetList
     *            列表
     * @param isAsc
     *            是否升序 true为升序, false为降序
     */
    public static void sortByOrgId(List<OrgNode> targetList, final boolean isAsc) {

        Collections.sort(targetList, new Comparator<OrgNode>() {

            public int compare(OrgNode object1, OrgNode object2) {
                int compareResult = longCompare(object1.getOrgId(), object2.getOrgId());
                return isAsc ? (compareResult) : -(compareResult);
            }

        });

    }

    /**
     * 按节点 NodeId 排序
     *
     * @param targetList
     *            列表
     * @param isAsc
     *            是否升序 true为升序, false为降序
     */
    public static void sortByParentId(List<OrgNode> targetList, final boolean isAsc) {

        Collections.sort(targetList, new Comparator<OrgNode>() {

            public int compare(OrgNode object1, OrgNode object2) {
                int compareResult = longCompare(object1.getParentId(), object2.getParentId());
                return isAsc ? (compareResult) : -(compareResult);
            }

        });

    }

    /**
     * 按姓名排序
     *
     * @param targetList
     *            列表
     * @param isAsc
     *            是否升序 true为升序, false为降序
     */
    public static void sortByNodeName(List<OrgNode> targetList, final boolean isAsc) {

        Collections.sort(targetList, new Comparator<OrgNode>() {

            public int compare(OrgNode object1, OrgNode object2) {
                int compareResult = stringCompare(object1.getNodeName(), object2.getNodeName());
                return isAsc ? (compareResult) : -(compareResult);
            }

        });

    }

    /**
     * 按 OrgExinfo 中的字符串字段排序OrgNodes
     *
     * @param targetList
     *            列表
     * @param key
     *            排序字段
     * @param isAsc
     *            是否升序
     */
    public static void sortByOrgExInfoWithString(List<OrgNode> targetList, final String key, final boolean isAsc) {

        Collections.sort(targetList, new Comparator<OrgNode>() {

            public int compare(OrgNode object1, OrgNode object2) {

                int compareResult = stringCompare(MapHelper.getStringValueByKey(object1.getOrgExinfo(), key, ""), MapHelper.getStringValueByKey(object2.getOrgExinfo(), key, ""));

                return isAsc ? (compareResult) : -(compareResult);
            }

        });

    }

    /**
     * 按 OrgExinfo 中的数值字段排序OrgNodes
     *
     * @param targetList
     *            列表
     * @param key
     *            排序字段
     * @param isAsc
     *            是否升序
     */
    public static void sortByOrgExInfoWithLong(List<OrgNode> targetList, final String key, final boolean isAsc) {

        Collections.sort(targetList, new Comparator<OrgNode>() {

            public int compare(OrgNode object1, OrgNode object2) {

                int compareResult = longCompare(MapHelper.getLongValueByKey(object1.getOrgExinfo(), key, 0L), MapHelper.getLongValueByKey(object2.getOrgExinfo(), key, 0L));

                return isAsc ? (compareResult) : -(compareResult);
            }

        });

    }

    /**
     * 按 AdditionalProperties 中的字符串字段排序OrgNodes
     *
     * @param targetList
     *            列表
     * @param key
     *            排序字段
     * @param isAsc
     *            是否升序
     */
    public static void sortByAdditionalPropertiesWithString(List<OrgNode> targetList, final String key, final boolean isAsc) {

        Collections.sort(targetList, new Comparator<OrgNode>() {

            public int compare(OrgNode object1, OrgNode object2) {

                int compareResult = stringCompare(MapHelper.getStringValueByKey(object1.getAdditionalProperties(), key, ""), MapHelper.getStringValueByKey(object2.getAdditionalProperties(), key, ""));

                return isAsc ? (compareResult) : -(compareResult);
            }

        });

    }

    /**
     * 按 AdditionalProperties 中的数值字段排序OrgNodes
     *
     * @param targetList
     *            列表
     * @param key
     *            排序字段
     * @param isAsc
     *            是否升序
     */
    public static void sortByAdditionalPropertiesWithLong(List<OrgNode> targetList, final String key, final boolean isAsc) {

        Collections.sort(targetList, new Comparator<OrgNode>() {

            public int compare(OrgNode object1, OrgNode object2) {

                int compareResult = longCompare(MapHelper.getLongValueByKey(object1.getAdditionalProperties(), key, 0L), MapHelper.getLongValueByKey(object2.getAdditionalProperties(), key, 0L));

                return isAsc ? (compareResult) : -(compareResult);
            }

        });

    }




}
