/*
 * Represents a chat member (type 1) on top of the BaseInfo fields, adding a level. parse builds
 * one from JSON object text and sets isSelf when the userid equals the ChatSessionManager
 * singleton's uid. merge folds a newer record into an existing one and returns whether any field
 * changed.
 */
package cn.xiaoneng.model;

import cn.xiaoneng.core.ChatSessionManager;

import org.json.JSONObject;

/**
 * 成员信息实体类
 */
public class MemberInfo extends BaseInfo {

    /**
     * 等级
     */
    public int level = 0;

    /**
     * Emits a space before each key:value pair, so the text starts with a space; type, isSelf and
     * userIconLocal are left out.
     */
    @Override
    public String toString() {
        String infoString = "";

        infoString += " uid:" + this.uid;
        infoString += " status:" + this.status;
        infoString += " uname:" + this.userName;
        infoString += " usericon:" + this.userIcon;
        infoString += " usignature:" + this.signature;
        infoString += " isenter:" + this.isEnter;
        infoString += " level:" + this.level;
        infoString += " sex:" + this.sex;
        infoString += " age:" + this.age;

        return infoString;
    }

    /**
     * Only keys present in the JSON are copied, and absent ones keep the BaseInfo defaults. Null
     * or blank input yields null. So does any exception, such as malformed JSON or a value of the
     * wrong type for getInt.
     */
    public static MemberInfo parse(String json) {
        MemberInfo member = null;
        try {
            if (json == null || json.trim().length() == 0)
                return null;

            JSONObject jobj = new JSONObject(json);

            member = new MemberInfo();
            member.type = 1; // 成员
            if (jobj.has("userid")) {
                member.uid = jobj.getString("userid");
                // The session uid is the receiver of equals, so a null session uid throws and the
                // whole parse returns null.
                if (ChatSessionManager.getInstance().uid.equals(member.uid)) {
                    member.isSelf = true;
                }
            }

            if (jobj.has("username")) {
                member.userName = jobj.getString("username");
            }
            if (jobj.has("usericon")) {
                member.userIcon = jobj.getString("usericon");
                // The local path is the xn_pic_dir directory plus the last path segment of the
                // icon URL, so img/a.png gives dir + a.png. With no slash, lastIndexOf returns -1
                // and the whole value is used.
                member.userIconLocal = ChatSessionManager.getInstance().getConfig().get("xn_pic_dir")
                        + member.userIcon.substring(member.userIcon.lastIndexOf("/") + 1);
            }
            if (jobj.has("signature")) {
                member.signature = jobj.getString("signature");
            }

            if (jobj.has("sex")) {
                member.sex = jobj.getInt("sex");
            }
            if (jobj.has("age")) {
                member.age = jobj.getInt("age");
            }

            if (jobj.has("status")) {
                member.status = jobj.getInt("status");
            }
            if (jobj.has("hasConnTchat")) {
                member.isEnter = jobj.getInt("hasConnTchat");
            }

            if (jobj.has("level")) {
                member.level = jobj.getInt("level");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return member;
    }

    /**
     * 合并成员信息
     *
     * @return 发生合并动作，返回true；否则返回false
     */
    public static boolean merge(MemberInfo memberDst, MemberInfo memberSrc) {
        boolean changed = false;
        try {
            if (memberSrc == null || memberDst == null)
                return false;
            // A source without a uid may still be merged into any destination, while a different
            // non-null uid rejects the merge.
            if (memberSrc.uid != null && !memberSrc.uid.equals(memberDst.uid)) {
                return false;
            }

            // 用户昵称不为空，且不等
            if (memberSrc.userName != null && memberSrc.userName.trim().length() != 0) {
                // Blank source strings never overwrite, so an update that omits a field cannot
                // erase a known value.
                if (!memberSrc.userName.equals(memberDst.userName)) {
                    memberDst.userName = memberSrc.userName;
                    changed = true;
                }
            }
            // 用户头像不为空，且不等
            if (memberSrc.userIcon != null && memberSrc.userIcon.trim().length() != 0) {
                if (!memberSrc.userIcon.equals(memberDst.userIcon)) {
                    memberDst.userIcon = memberSrc.userIcon;
                    memberDst.userIconLocal = ChatSessionManager.getInstance().getConfig().get("xn_pic_dir")
                            + memberDst.userIcon.substring(memberDst.userIcon.lastIndexOf("/") + 1);
                    changed = true;
                }
            }
            // 个性签名
            if (memberSrc.signature != null && memberSrc.signature.trim().length() != 0) {
                if (!memberSrc.signature.equals(memberDst.signature)) {
                    memberDst.signature = memberSrc.signature;
                    changed = true;
                }
            }

            // 性别
            if (memberDst.sex != memberSrc.sex) {
                // Only 0 or 1 is accepted; any other source value, such as -1, leaves the
                // destination's sex as it was.
                if (memberSrc.sex >= 0 && memberSrc.sex <= 1) {
                    memberDst.sex = memberSrc.sex;
                    changed = true;
                }
            }
            // 年龄
            if (memberDst.age != memberSrc.age) {
                // Here and for isEnter, status and level below, a negative source value is
                // skipped, so -1 never replaces a known value.
                if (memberSrc.age >= 0) {
                    memberDst.age = memberSrc.age;
                    changed = true;
                }
            }

            // 进入状态
            if (memberDst.isEnter != memberSrc.isEnter) {
                if (memberSrc.isEnter >= 0) {
                    memberDst.isEnter = memberSrc.isEnter;
                    changed = true;
                }
            }
            // 会话状态
            if (memberDst.status != memberSrc.status) {
                if (memberSrc.status >= 0) {
                    memberDst.status = memberSrc.status;
                    changed = true;
                }
            }
            // 等级
            if (memberDst.level != memberSrc.level) {
                if (memberSrc.level >= 0) {
                    memberDst.level = memberSrc.level;
                    changed = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // True only if at least one destination field was overwritten; type, isSelf and uid are
        // never copied.
        return changed;
    }

}
