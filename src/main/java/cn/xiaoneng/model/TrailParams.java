package cn.xiaoneng.model;

/**
 * One visit-trail record: the page the user sees and, for an order page, the order.
 */
public class TrailParams {

    /** Page title. */
    public String ttl = null;

    public String url = null;

    /** Referring page. */
    public String ref = null;

    public String sellerId = null;

    public String orderId = null;

    public String orderPrice = null;

    public int isVip = 0;

    public String ntalkerParam = null;
}
