/*
 * Declares the callbacks through which chat events reach the application. Connection-wide status
 * and error codes come first, then per-session events keyed by a chatKey string: notices, session
 * start, user info and its updates, joins and leaves, message history, goods messages, queue state
 * and transfers. An implementer must supply every method, because the interface declares no
 * default bodies.
 */
package cn.xiaoneng.model;

import java.util.List;

import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.chat.SessionState;

public interface ChatListener {

	/**
	 * Unlike onUserStatus, this carries no chatKey, so the status is not tied to one session.
	 */
	public void onStatusChanged(int status);

	public void onError(int errorCode);

	public void onNotice(String chatKey, String noticeContent);// 通知消息回调

	public void onCallback(String chatKey, SessionState sessionState);

	public void onMessageList(String chatKey, int siteId, String groupKey, int count,// 历史消息列表回调
			List<ChatGroup> groupList);

	public void onGoodsMessage(String chatKey, int type, int siteId, String goodsImg, int goodsPrice,
			int goodsKey, int goodsNum, int goodsKind, int goodsState);// 商品(营销)消息回调

	public void onSessionStart(String chatKey, String chatToken, String chatName, String faceUrl, int type);// 会话开始回调

	public void onUserInfo(String chatKey, String userId, BaseInfo baseInfo);// 用户信息回调

	public void onUserInfoChanged(String chatKey, String userId, BaseInfo baseInfo, boolean isSelf);// 用户信息更新回调

	public void onUserJoin(String chatKey, String token, BaseInfo userInfo);

	public void onLeave(String chatKey, String token);

	public void onHistory(String chatKey, List<BaseMessage> oMessage, BaseMessage baseMessage, int description);// 本地历史消息回调

	public void onUserStatus(String chatKey, int status);// 用户会话状态

	public void onVisitorState(String chatKey, int siteId, int status, int lineup);

	public void onTransfer(String chatKey, String chatName);// 转接回调
}
