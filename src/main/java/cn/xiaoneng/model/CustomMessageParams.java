/*
 * Plain holder of a custom message's fields for the core's sendCustomMessage; every field starts
 * null, zero or false, and nothing here checks them.
 */
package cn.xiaoneng.model;

/**
 * A custom (goods card) message to send.
 */
public class CustomMessageParams {

    public String title = null;

    public String picUrl = null;

    public String link = null;

    public String sellerId = null;

    public int amount = 0;

    public int cost = 0;

    public int count = 0;

    public String brand = null;

    public String model = null;

    public String color = null;

    public String size = null;

    public int state = 0;

    public int stock = 0;

    /**
     * ValuationActivity sets kind 53 and uses cost, count, picUrl and description for its rating.
     */
    public int kind = 0;

    public int mode = 0;

    public String code = null;

    public String description = null;

    public String itemRemark = null;

    public boolean selected = false;

    public boolean visible = false;
}
