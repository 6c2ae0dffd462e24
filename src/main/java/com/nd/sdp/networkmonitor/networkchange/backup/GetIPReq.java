/*
 * Empty request entity for the external IP lookup; it adds no fields.
 */
package com.nd.sdp.networkmonitor.networkchange.backup;

import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;

public class GetIPReq extends MarsNetEntity {
}
