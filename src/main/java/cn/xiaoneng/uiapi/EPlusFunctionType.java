/*
 * Tags a PlusFunctionItem as one of the four built-in plus-menu actions.
 */
package cn.xiaoneng.uiapi;

/**
 * Built-in plus-menu functions.
 */
public enum EPlusFunctionType {
    DEFAULT_PICTRUE,
    DEFAULT_CAMERA,
    DEFAULT_VIDEO,
    DEFAULT_EVALUATE
}
