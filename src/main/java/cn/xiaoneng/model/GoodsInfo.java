/*
 * Holds one goods (marketing) message as plain public fields, with the enabled, visible and
 * selected flags starting false. The static buildUrl turns a chat key and item id into the address
 * of the goods info JSON API. It reads the site id, the short uid and the context held by the
 * ChatSessionManager singleton, plus the server host kept in preferences.
 */
package cn.xiaoneng.model;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.util.PrefsHelper;
import cn.xiaoneng.util.XmlUtil;

/**
 * 商品(营销)消息实体类
 */
public class GoodsInfo {

    /**
     * 商品（营销）是否启用
     */
    public boolean enabled = false;

    /**
     * 是否可见
     */
    public boolean visible = false;

    /**
     * 是否选中
     */
    public boolean selected = false;

    /**
     * 链接地址
     */
    public String link;

    /**
     * 数量
     */
    public int amount;

    /**
     * 状态
     */
    public String state;

    /**
     * 规格
     */
    public String size;

    /**
     * 营销编码
     */
    public String code;

    public int state_;

    /**
     * 标题
     */
    public String title;

    /**
     * 描述
     */
    public String description;

    /**
     * 品牌
     */
    public String brand;

    /**
     * 颜色
     */
    public String color;

    /**
     * 图片地址
     */
    public String picUrl;

    /**
     * 类型
     */
    public int kind;

    /**
     * 价格
     */
    public int cost;

    /**
     * 库存（商品数量）
     */
    public int stock;

    public int count = 0;

    /**
     * 销售id
     */
    public String sellerId;

    /**
     * 模式
     */
    public int mode = 0;

    /**
     * 商品备注
     */
    public String itemRemark;

    /**
     * Returns null when chatKey is null or blank, or when any step throws, for instance if the
     * session manager's context or config is missing. A null itemId is concatenated as the text
     * null.
     */
    public static String buildUrl(String chatKey, String itemId, String itemParam) {
        try {
            if (chatKey == null || chatKey.trim().length() == 0) {
                return null;
            }

            if (itemParam == null || itemParam.trim().length() == 0) {
                // Normalizing to an empty string keeps the itemparam value from reading as null in
                // the query.
                itemParam = "";
            }

            PrefsHelper prefsHelper = new PrefsHelper(ChatSessionManager.getInstance().context, ChatSessionManager.getInstance().getConfig().get("xn_spname"));
            // With no stored manageserver entry the host is empty, so the result is only the path
            // beginning /goodsinfo/api.php.
            String hostAvatar = prefsHelper.getStringOrDefault("manageserver", "");
            String goodsApi = "/goodsinfo/api.php?siteid=" + ChatSessionManager.getInstance().siteId + "&itemid=" + itemId
                    + "&itemparam=" + itemParam + "&sellerid=" + XmlUtil.extractChatKey(chatKey) + "&user_id=" + ChatSessionManager.getInstance().shortUid + "&type=json";
            String url = hostAvatar + goodsApi;
            Logger2.info("商品消息    url&params = " + url);
            return url;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
