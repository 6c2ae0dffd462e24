/*
 * Holds the settings for a picture verification code and can be built only through the nested
 * Builder, because the outer class has getters and no setters. The fields fall into three groups:
 * the redirect URL, scope and token; the image as Base64 or URL with its session id, the enabled
 * flag and the result type; and the hint, tag and message texts.
 */
package com.nd.hy.android.auth.module;

public class PicVerifyCodeRequest {

    private String redirectUrl;
    private String scope;
    private String token;

    private String imageBase64;
    private String sessionId;
    private String imageUrl;
    /**
     * Stays false unless withEnabled(true) was called on the Builder, since the boolean default
     * carries through build.
     */
    private boolean enabled;
    /**
     * Null unless the Builder was given one of the PicVerifyCodeResultType values.
     */
    private PicVerifyCodeResultType resultType;

    private String hint;
    private String tag;
    private String message;

    public String getImageBase64() {
        return imageBase64;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHint() {
        return hint;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public PicVerifyCodeResultType getResultType() {
        return resultType;
    }

    public String getToken() {
        return token;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Mirrors every field of the outer class. Each with method sets one value and returns this, so
     * calls chain in any order and a repeated call keeps the last value.
     */
    public static class Builder {
        private String redirectUrl;
        private String scope;
        private String token;

        private String imageBase64;
        private String sessionId;
        private String imageUrl;
        private boolean enabled;
        private PicVerifyCodeResultType resultType;

        private String hint;
        private String tag;
        private String message;

        public Builder withImageBase64(String imageBase64){
            this.imageBase64 = imageBase64;
            return this;
        }

        public Builder withSessionId(String sessionId){
            this.sessionId = sessionId;
            return this;
        }

        public Builder withImageUrl(String imageUrl){
            this.imageUrl = imageUrl;
            return this;
        }
        public Builder withHint(String hint){
            this.hint = hint;
            return this;
        }

        public Builder withToken(String token){
            this.token = token;
            return this;
        }

        public Builder withRedirectUrl(String redirectUrl){
            this.redirectUrl = redirectUrl;
            return this;
        }

        public Builder withScope(String scope){
            this.scope = scope;
            return this;
        }

        public Builder withTag(String tag){
            this.tag = tag;
            return this;
        }

        public Builder withMessage(String message){
            this.message = message;
            return this;
        }

        public Builder withEnabled(boolean enabled){
            this.enabled = enabled;
            return this;
        }

        public Builder withResultType(PicVerifyCodeResultType resultType){
            this.resultType = resultType;
            return this;
        }

        /**
         * Creates a fresh request and copies all eleven fields, so the Builder can be reused or
         * changed afterwards without touching requests already built. Anything never set stays
         * null, or false for enabled.
         */
        public PicVerifyCodeRequest build(){
            PicVerifyCodeRequest request = new PicVerifyCodeRequest();
            request.imageBase64 = this.imageBase64;
            request.sessionId = this.sessionId;
            request.hint = this.hint;
            request.imageUrl = this.imageUrl;
            request.token = this.token;
            request.redirectUrl = this.redirectUrl;
            request.scope = this.scope;
            request.message = this.message;
            request.enabled = this.enabled;
            request.resultType = this.resultType;
            request.tag = this.tag;
            return request;
        }
    }
}
