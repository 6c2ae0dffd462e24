/*
 * Empty subtype of CollectionResp that adds no fields or behavior.
 */
package com.nd.sdp.crashmonitor.net;

import com.nd.apm.collect.resp.CollectionResp;

public class CrashReportResp extends CollectionResp {
}
