package cn.xiaoneng.uiapi;

/**
 * Events of the chat SDK for the app: errors, clicks in the chat window and new messages.
 */
public interface SdkListener extends OnErrorListener {

    /** A link, e-mail address or phone number was tapped; type tells which. */
    void onClickContent(int type, String content);

    /** A highlighted keyword was tapped. */
    void onClickMatched(String text, String type);

    /** A message arrived while its chat window was not shown. */
    void onUnreadMessage(String settingId, String userName, String content, int unreadCount);

    /** A chat message was sent or received. */
    void onChatMessage(boolean isSelf, String settingId, String userName, String content, long time,
                       boolean unread, int unreadCount, String userIcon);

    /** The goods card was tapped. */
    void onClickGoods(int appGoodsType, int clientGoodsType, String goodsId, String goodsName, String goodsPrice,
                      String goodsImage, String goodsUrl, String goodsShowUrl);
}
