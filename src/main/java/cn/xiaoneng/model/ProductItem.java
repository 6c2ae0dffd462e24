package cn.xiaoneng.model;

/**
 * The product the chat is about and how it is routed to staff.
 */
public class ProductItem {

    public String itemId = null;

    /** Group routing: 0 to 3. */
    public int groupType = 0;

    /** Group option: 0 or 1. */
    public int groupOp = 0;

    /** Staff routing: 0 to 2. */
    public int staffType = 0;
}
