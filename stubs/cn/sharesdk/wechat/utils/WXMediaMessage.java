// Stand-in for ShareSDK's WeChat module: a media message exchanged with WeChat.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
