package cn.xiaoneng.model;

/**
 * Parameters of one chat window: its title, the product and goods shown in it, and a message that
 * is sent when it opens.
 */
public class ChatParams {

    public String name = null;

    public String title = null;

    /** The chat window's class; ChatActivity when none is given. */
    public String activityClassName = null;

    public String chatWindowClassName = null;

    public ProductItem productItem = new ProductItem();

    public GoodsParams goodsInfo = new GoodsParams();

    public String erpParam = null;

    public String customerContent = null;

    public String headUrl = null;

    public String headLocalDir = null;

    public int clickUrlToShowType = 0;

    /** Sent for the visitor once the chat is open. */
    public String sendMsg = null;

    /**
     * The goods card of the chat window.
     */
    public static class GoodsParams {

        public int appGoodsInfoType = 0;

        public int clientGoodsInfoType = 0;

        public int clickToShowType = 0;

        public String goodsId = null;

        public String goodsName = null;

        public String goodsPrice = null;

        public String goodsImage = null;

        public String goodsUrl = null;

        public String goodsShowUrl = null;
    }
}
