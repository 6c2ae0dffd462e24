/*
 * Builds the bytes of a single DNS query: the header, then the domain written as length-prefixed
 * labels, then the question bytes. A random request id chosen at construction is written into the
 * first two bytes, so the response can be matched to it.
 */
package com.nd.android.smartcan.network.dns;

import java.security.SecureRandom;

/**
 * 向DNS服务器发送的查询请求包
 */
public class RequestPacket {
    /**
     * 请求包头信息
     */
    private static byte[] header = new byte[]{0x00,0x00,0x01,0x00,0x00,0x01,0x00,0x00,0x00,0x00,0x00,0x00};

    /**
     * 类型等信息
     */
    private static byte[] question = new byte[]{0x00,0x00,0x01,0x00,0x01};

    /**
     * 请求ID的随机数来源
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private int reqId;
    private String domain;

    /**
     * 构造方法
     * @param domain 需要解析的域名
     */
    public RequestPacket(String domain) {
        this.domain = domain;
        // nextInt(0x10000) gives 0 to 65535, exactly the range that two bytes can hold.
        this.reqId = RANDOM.nextInt(0x10000);
    }

    /**
     * 获取请求数据包
     * @return 域名对应的字节
     */
    public byte[] getQueryData() {
        byte nameLabelLen = 0; // 域名各段的长度
        int pos = 0; // 当前位置

        if (this.domain == null) {
            return null;
        }

        this.domain = this.domain.trim().toLowerCase();

        if (this.domain.length() == 0) {
            return null;
        }

        // 12字节首部 + 域名 + 1字节首段长度 + 请求中的结束符及类型信息
        byte[] queryData = new byte[header.length + question.length + this.domain.length() + 1];
        // Each label takes one length byte plus its characters, and the dots plus one extra byte
        // account for those length bytes. So "a.bc" (4 chars) fills 5 bytes: 1,'a',2,'b','c', and
        // the packet is 12 + 5 + 4 + 1 = 22 bytes.
        String[] nameLabels = this.domain.split("\\.");
        pos = header.length; // 写入域名的位置

        for (int i = 0; i < nameLabels.length; i++) {
            nameLabelLen = (byte) nameLabels[i].length();
            queryData[pos++] = nameLabelLen;
            byte[] nameLabelBytes = nameLabels[i].getBytes();
            System.arraycopy(nameLabelBytes, 0, queryData, pos, nameLabelBytes.length);

            pos += nameLabelBytes.length;
        }

        // The header is copied before warpReqId, which must run last because it overwrites the
        // first two header bytes.
        System.arraycopy(header, 0, queryData, 0, header.length);
        System.arraycopy(question, 0, queryData, pos, question.length);

        warpReqId(queryData);

        return queryData;
    }

    /**
     * 获取请求ID
     * @return 请求ID
     */
    public int getReqId() {
        return this.reqId;
    }

    /**
     * 将ReqId封包到字节数据中
     * @param queryData 请求数据包
     */
    private void warpReqId(byte[] queryData) {
        // Big-endian: reqId 0x1234 becomes byte 0x12 followed by 0x34.
        queryData[0] = (byte) (this.reqId >>> 8 & 0xff);
        queryData[1] = (byte) (this.reqId & 0xff);
    }

    /**
     * 获取DNS类型
     * @return 域名类型
     */
    public int getType() {
        return 1;
    }
}
