package cn.xiaoneng.uiapi;

/**
 * The signed-in user.
 */
public interface AccountApi {

    /** Signs the user in; 2 when the same user is signed in already. */
    int resumeSession(String userId, String userName, int space);
}
