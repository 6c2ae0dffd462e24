/*
 * Holds bit-flag values that BizContext ORs together per key; DEFAULT (0) sets no bit.
 */
package com.nd.smartcan.commons.util.dataRelay;

public class BizConstant {


    // 配置 监听
    public enum BizFlag {
        DEFAULT(0),
        // JSAPI添加http头
        ADD_HTTP_HEADER(1);

        private final int FlagValue;

        private BizFlag(int value) {
            this.FlagValue = value;

        }

        public int getFlagValue() {
            return (this.FlagValue);
        }
    }

}
