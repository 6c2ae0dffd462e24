/*
 * Represents a visitor (type 0) on top of the BaseInfo fields, adding remark, external name, extra
 * data, queue position and user type. parse reads JSON object text into a new instance, choosing a
 * display name from several keys and deriving the queue position when the visitor is waiting.
 * merge folds a newer record into an existing one and returns whether any field changed. Both read
 * shared state from the ChatSessionManager singleton: the session uid for isSelf and the
 * xn_pic_dir config for local icon paths.
 */
package cn.xiaoneng.model;

import cn.xiaoneng.core.ChatSessionManager;

import org.json.JSONObject;

/**
 * 访客信息实体类
 */
public class VisitorInfo extends BaseInfo {

    /**
     * 用户备注名
     */
    public String remark = null;

    /**
     * 外部姓名
     */
    public String externalName = null;

    /**
     * 附加数据
     */
    public String extra = null;

    /**
     * 排队位置
     */
    public int queuePosition = -1;

    /**
     * 用户类型
     */
    public int userType = 0;

    /**
     * Uses the same space-prefixed key:value layout as MemberInfo; externalName is printed, while
     * remark, queuePosition and userType are not.
     */
    @Override
    public String toString() {
        String infoString = "";

        infoString += " uid:" + this.uid;
        infoString += " status:" + this.status;
        infoString += " uname:" + this.userName;
        infoString += " usericon:" + this.userIcon;
        infoString += " externalname:" + this.externalName;
        infoString += " usignature:" + this.signature;
        infoString += " isenter:" + this.isEnter;
        infoString += " sex:" + this.sex;
        infoString += " age:" + this.age;

        return infoString;
    }

    /**
     * Returns null for null or blank input and for any exception, such as malformed JSON, a
     * non-numeric status, or a null session uid in the isSelf check. Keys that are absent keep
     * their defaults.
     */
    public static VisitorInfo parse(String json) {
        VisitorInfo visitor = null;
        try {
            if (json == null || json.trim().length() == 0)
                return null;

            JSONObject jobj = new JSONObject(json);

            visitor = new VisitorInfo();
            visitor.type = 0; // 访客
            if (jobj.has("userid")) {
                visitor.uid = jobj.getString("userid");
                if (ChatSessionManager.getInstance().uid.equals(visitor.uid)) {
                    visitor.isSelf = true;
                }
            }

            // The display name falls back in the order externalname, nickname, username, each
            // tried only while the name is still null or blank. For example, an empty externalname
            // with nickname A yields A. The externalName field itself is not set here.
            if (jobj.has("externalname")) {
                visitor.userName = jobj.getString("externalname");
            }
            if ((visitor.userName == null || visitor.userName.trim().length() == 0) && jobj.has("nickname")) {
                visitor.userName = jobj.getString("nickname");
            }
            if ((visitor.userName == null || visitor.userName.trim().length() == 0) && jobj.has("username")) {
                visitor.userName = jobj.getString("username");
            }
            if (jobj.has("usericon")) {
                visitor.userIcon = jobj.getString("usericon");
                // The local icon path is xn_pic_dir plus the text after the icon URL's last slash,
                // or the whole value when it has no slash.
                visitor.userIconLocal = ChatSessionManager.getInstance().getConfig().get("xn_pic_dir")
                        + visitor.userIcon.substring(visitor.userIcon.lastIndexOf("/") + 1);
            }
            if (jobj.has("signature")) {
                visitor.signature = jobj.getString("signature");
            }

            if (jobj.has("sex")) {
                visitor.sex = jobj.getInt("sex");
            }
            if (jobj.has("age")) {
                visitor.age = jobj.getInt("age");
            }

            if (jobj.has("status")) {
                visitor.status = jobj.getInt("status");
            }
            if (jobj.has("hasConnTchat")) {
                visitor.isEnter = jobj.getInt("hasConnTchat");
            }

            // Only status 3 sets a position, one above the num value. optInt gives 0 when num is
            // absent, so the position is then 1, and num 4 gives 5. Other statuses keep -1.
            if (visitor.status == 3) {
                visitor.queuePosition = jobj.optInt("num") + 1;
            }

            if (jobj.has("usertype")) {
                visitor.userType = jobj.getInt("usertype");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return visitor;
    }

    /**
     * 合并访客信息
     *
     * @return 发生合并动作，返回true；否则返回false
     */
    public static boolean merge(VisitorInfo visitorDst, VisitorInfo visitorSrc) {
        boolean changed = false;
        try {
            if (visitorSrc == null || visitorDst == null)
                return false;
            // A source with a null uid is merged into any destination, while a different non-null
            // uid stops the merge with false.
            if (visitorSrc.uid != null && !visitorSrc.uid.equals(visitorDst.uid)) {
                return false;
            }

            // 用户昵称不为空，且不等
            if (visitorSrc.userName != null && visitorSrc.userName.trim().length() != 0) {
                // For the string fields, blank source values are ignored, so missing data in an
                // update cannot clear what is already known.
                if (!visitorSrc.userName.equals(visitorDst.userName)) {
                    visitorDst.userName = visitorSrc.userName;
                    changed = true;
                }
            }
            // 用户头像不为空，且不等
            if (visitorSrc.userIcon != null && visitorSrc.userIcon.trim().length() != 0) {
                if (!visitorSrc.userIcon.equals(visitorDst.userIcon)) {
                    visitorDst.userIcon = visitorSrc.userIcon;
                    // The local path is rebuilt whenever the icon changes, so both fields stay in
                    // step.
                    visitorDst.userIconLocal = ChatSessionManager.getInstance().getConfig().get("xn_pic_dir")
                            + visitorDst.userIcon.substring(visitorDst.userIcon.lastIndexOf("/") + 1);
                    changed = true;
                }
            }
            // 用户备注名不为空，且不等
            if (visitorSrc.remark != null && visitorSrc.remark.trim().length() != 0) {
                if (!visitorSrc.remark.equals(visitorDst.remark)) {
                    visitorDst.remark = visitorSrc.remark;
                    changed = true;
                }
            }
            // 外部姓名不为空，且不等
            if (visitorSrc.externalName != null && visitorSrc.externalName.trim().length() != 0) {
                if (!visitorSrc.externalName.equals(visitorDst.externalName)) {
                    visitorDst.externalName = visitorSrc.externalName;
                    changed = true;
                }
            }
            // 个性签名
            if (visitorSrc.signature != null && visitorSrc.signature.trim().length() != 0) {
                if (!visitorSrc.signature.equals(visitorDst.signature)) {
                    visitorDst.signature = visitorSrc.signature;
                    changed = true;
                }
            }

            // 性别
            if (visitorDst.sex != visitorSrc.sex) {
                // Sex is taken only when the source holds 0 or 1, whereas age, isEnter and status
                // below accept any non-negative value.
                if (visitorSrc.sex >= 0 && visitorSrc.sex <= 1) {
                    visitorDst.sex = visitorSrc.sex;
                    changed = true;
                }
            }
            // 年龄
            if (visitorDst.age != visitorSrc.age) {
                if (visitorSrc.age >= 0) {
                    visitorDst.age = visitorSrc.age;
                    changed = true;
                }
            }

            // 进入状态
            if (visitorDst.isEnter != visitorSrc.isEnter) {
                if (visitorSrc.isEnter >= 0) {
                    visitorDst.isEnter = visitorSrc.isEnter;
                    changed = true;
                }
            }
            // 会话状态
            if (visitorDst.status != visitorSrc.status) {
                if (visitorSrc.status >= 0) {
                    visitorDst.status = visitorSrc.status;
                    changed = true;
                }
            }
            // 队列位置
            if (visitorDst.queuePosition != visitorSrc.queuePosition) {
                // A source position of -1, the default for a visitor not at status 3, never
                // overwrites, so the destination keeps its last position.
                if (visitorSrc.queuePosition >= 0) {
                    visitorDst.queuePosition = visitorSrc.queuePosition;
                    changed = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // userType and extra are not merged; the result is true only if some field above was
        // written.
        return changed;
    }

}
