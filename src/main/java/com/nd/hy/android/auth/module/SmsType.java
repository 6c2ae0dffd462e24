/*
 * Six SMS purposes: Register, Login, Forget, Security and two Solution variants.
 */
package com.nd.hy.android.auth.module;

public enum SmsType {
    Register, Login, Forget, Security, SolutionForget, SolutionSecurity
}
