/*
 * Eight solution constants, Custom through Uc101Test, with no fields or behaviour.
 */
package com.nd.hy.android.auth.module;

public enum SolutionType {
    Custom, SinaWeibo, QQAccount, Uap, IdStar, Fsu, Uc101, Uc101Test
}
