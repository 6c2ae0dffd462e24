/*
 * Deprecated class that declares no members, so it holds no state and does nothing.
 */
package com.nd.smartcan.frame.log;

@Deprecated
public class Log4j2ConfigDelegate {

}
