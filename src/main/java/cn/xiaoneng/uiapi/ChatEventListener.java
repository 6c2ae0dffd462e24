package cn.xiaoneng.uiapi;

/**
 * Hook of the chat SDK that the app may set.
 */
public interface ChatEventListener {
}
