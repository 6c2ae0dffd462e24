/*
 * Converts primitives to and from little-endian byte arrays, with the lowest byte at index 0, and
 * converts between bytes and uppercase hex text; it also has helpers that join or slice arrays.
 * The readers take a start index and return -1 when fewer bytes remain than the type needs.
 * Writers and readers round-trip, e.g. intToBytes(513) gives {1,2,0,0} and bytesToInt reads 513
 * back.
 */
package com.nd.smartcan.commons.util.code;

/**
 * 编码转换
 */
public class ByteConvertor {
    /**
     * short转字节
     * @param s value
     * @return 字节
     */
    public static byte[] shortToBytes(short s) {
        byte[] targets = new byte[2];
        for (int i = 1; i >= 0; i--) {
            // Byte i holds bits 8i to 8i+7, e.g. 0x1234 gives {0x34,0x12}; the loop direction has
            // no effect on the result.
            targets[i] = (byte) ((s >>> i * 8) & 0xff);
        }
        return targets;
    }

    /**
     * 字节转short
     * @param buffer 字节参数
     * @return 转换为short
     */
    public static short bytesToShort(byte[] buffer) {
        return bytesToShort(buffer, 0);
    }

    /**
     * 字节转short
     * @param buffer 字节参数
     * @param startIndex  起始索引
     * @return 转换为short
     */
    public static short bytesToShort(byte[] buffer, int startIndex) {
        if (startIndex + 2 > buffer.length) {
            return (-1);
        }

        // Masking with 0xff stops sign extension before the two bytes are combined.
        short s0 = (short) (buffer[startIndex + 0] & 0xff);
        short s1 = (short) (buffer[startIndex + 1] & 0xff);

        s1 <<= 8;

        return (short) (s0 | s1);
    }

    /**
     * int转字节
     * @param s value
     * @return 字节
     */
    public static byte[] intToBytes(int s) {
        byte[] targets = new byte[4];

        for (int i = 3; i >= 0; i--) {
            // The >> shift is arithmetic, but the 0xff mask keeps only the wanted byte, so
            // negative values encode too, e.g. -1 gives four 0xFF bytes.
            targets[i] = (byte) ((s >> i * 8) & 0xff);
        }

        return targets;
    }

    /**
     * 字节转int(strict--严格模式)
     * @param buffer 字节参数
     * @return 转换为int
     */
    public static int bytesToInt(byte[] buffer) {
        return bytesToInt(buffer, 0);
    }

    /**
     * 字节转int(strict--严格模式)
     * @param buffer 字节参数
     * @param startIndex  起始索引
     * @return 转换为int
     */
    public static int bytesToInt(byte[] buffer, int startIndex) {
        if (startIndex + 4 > buffer.length) {
            return (-1);
        }
        int s0 = buffer[startIndex + 0] & 0xff;// 最低位
        int s1 = buffer[startIndex + 1] & 0xff;
        int s2 = buffer[startIndex + 2] & 0xff;
        int s3 = buffer[startIndex + 3] & 0xff;// 最高位

        s1 <<= 8;

        s2 <<= 16;

        s3 <<= 24;

        return (s0 | s1 | s2 | s3);
    }

    /**
     * long转字节
     * @param s value
     * @return 字节
     */
    public static byte[] longToBytes(long s) {
        byte[] targets = new byte[8];

        for (int i = 0; i < 8; i++) {
            int offset = i * 8;
            targets[i] = (byte) ((s >> offset) & 0xff);
        }
        return targets;
    }

    /**
     * 字节转long
     * @param buffer 字节参数
     * @return 转换为long
     */
    public static long bytesToLong(byte[] buffer) {
        return bytesToLong(buffer, 0);
    }

    /**
     * 字节转long
     * @param buffer 字节参数
     * @param startIndex  起始索引
     * @return 转换为long
     */
    public static long bytesToLong(byte[] buffer, int startIndex) {
        if (startIndex + 8 > buffer.length) {
            return (-1);
        }
        // Each byte is masked and widened to long before shifting, so shifts past 31 bits keep all
        // 64 bits.
        long s0 = buffer[startIndex + 0] & 0xff;
        long s1 = buffer[startIndex + 1] & 0xff;
        long s2 = buffer[startIndex + 2] & 0xff;
        long s3 = buffer[startIndex + 3] & 0xff;
        long s4 = buffer[startIndex + 4] & 0xff;
        long s5 = buffer[startIndex + 5] & 0xff;
        long s6 = buffer[startIndex + 6] & 0xff;
        long s7 = buffer[startIndex + 7] & 0xff;

        s1 <<= 8;
        s2 <<= 16;
        s3 <<= 24;

        s4 <<= 8 * 4;
        s5 <<= 8 * 5;
        s6 <<= 8 * 6;
        s7 <<= 8 * 7;

        return (s0 | s1 | s2 | s3 | s4 | s5 | s6 | s7);
    }

    /**
     * 字节转换为字符串
     * @param aBytes 字节
     * @return 字符串
     */
    public static String bytesToHexString(byte[] aBytes) {
        StringBuffer _hexBuffer = new StringBuffer(aBytes.length * 2);

        for (int i = 0; i < aBytes.length; i++) {
            // Values below 16 get a leading zero so every byte takes exactly two characters, e.g.
            // {0x0A,(byte)0xFF} gives "0AFF".
            if (((aBytes[i] & 0xFF)) < 0x10) {
                _hexBuffer.append("0");
            }
            _hexBuffer.append(Long.toString(aBytes[i] & 0XFF, 16).toUpperCase());
        }
        return _hexBuffer.toString();
    }
    
    /**
     *  16进制的字符串表示转成字节数组
     *  
     * @param hexString 16进制格式的字符串
     * @return  byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Odd-length input gives null. Otherwise each output byte reads two characters, e.g.
        // "0A1F" gives {0x0A,0x1F}.
        if (hexString.length() % 2 == 1) {
            return null;
        }
        if (hexString.indexOf("0x") >= 0) {
            hexString = hexString.substring(2, hexString.length());
        }
        byte[] vBytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i += 2) {

            // Integer.decode parses the "0x"-prefixed pair, and byteValue keeps the low 8 bits, so
            // "FF" becomes -1.
            vBytes[i / 2] = Integer.decode("0x" + hexString.substring(i, i + 2)).byteValue();
        }
        return vBytes;
    }

    /**
     * 合并字节
     * @param arrays 多个字节
     * @return 返回合并后的字节
     */
    public static byte[] concatAll(final byte[]... arrays) {
        // The first pass sizes the result so the second pass can copy each array at its running
        // offset, in argument order.
        int totalLen = 0;

        for (byte[] array : arrays) {
            totalLen += array.length;
        }

        byte[] result = new byte[totalLen];

        int startIndex = 0;

        for (byte[] array : arrays) {

            System.arraycopy(array, 0, result, startIndex, array.length);

            startIndex += array.length;
        }
        return result;
    }

    /**
     * 拷贝字节
     * @param src 源
     * @param target 目标 
     * @param fromIndex 开始索引
     * @param offset 拷贝长度
     */
    public static void copyBytes(byte[] src, byte[] target, final int fromIndex, final int offset) {
        // Copies src[fromIndex+i] to target[i] and stops at whichever array ends first. Target
        // always fills from index 0. For example, fromIndex 2 and offset 3 with a 4-byte src copy
        // src[2] and src[3] into target[0] and target[1].
        for (int i = 0; i < offset; i++) {
            int targetIndex = fromIndex + i;
            if (targetIndex >= src.length) {
                break;
            }
            if (i >= target.length) {
                break;
            }
            target[i] = src[targetIndex];
        }
    }
}
