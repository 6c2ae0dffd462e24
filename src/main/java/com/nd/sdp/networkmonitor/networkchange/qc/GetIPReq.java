/*
 * Empty request entity for the server IP lookup; it adds no fields.
 */
package com.nd.sdp.networkmonitor.networkchange.qc;

import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;

public class GetIPReq extends MarsNetEntity {
}
