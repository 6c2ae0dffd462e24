/*
 * Immutable settings holding the manager implementation, the avatar implementation and the
 * protocol update URL, assembled through the nested Builder. build() replaces a missing manager
 * with UCOManager and a missing avatar with UCAvatarImpl. The protocol URL may stay null, which
 * getProtocols treats like an empty one.
 */
package com.nd.smartcan.accountclient;

public final class UCManagerConfiguration {

    /**
     * Package-private so same-package code, such as getProtocols, reads them directly without
     * getters.
     */
    final UCManagerInterface ucManagerInterface;
    final UCAvatar ucAvatar;
    final String protocolUpdateUrl;

    private UCManagerConfiguration(Builder builder) {
        ucManagerInterface = builder.ucManagerInterface;
        ucAvatar = builder.ucAvatar;
        protocolUpdateUrl = builder.protocolUpdateUrl;
    }

    public UCAvatar getUcAvatar() {
        return ucAvatar;
    }

    public static UCManagerConfiguration createDefault(){
        return new Builder().build();
    }

    public static class Builder{

        private UCManagerInterface ucManagerInterface;
        private UCAvatar ucAvatar;
        private String protocolUpdateUrl;

        public Builder() {}

        public Builder ucManagerInterface(UCManagerInterface ucManagerInterface) {
            this.ucManagerInterface = ucManagerInterface;
            return this;
        }

        public Builder ucAvatar(UCAvatar ucAvatar) {
            this.ucAvatar = ucAvatar;
            return this;
        }

        public Builder withProtocolUpdateUrl(String url) {
            this.protocolUpdateUrl = url;
            return this;
        }

        /**
         * Runs inside build before construction, so a built configuration never holds a null
         * manager or avatar.
         */
        private void initEmptyFieldsWithDefaultValues() {
            if(ucManagerInterface == null) {
                ucManagerInterface = new UCOManager();
            }
            if(ucAvatar == null) {
                ucAvatar = new UCAvatarImpl();
            }
        }

        public UCManagerConfiguration build(){
            initEmptyFieldsWithDefaultValues();
            return new UCManagerConfiguration(this);
        }
    }
}
