/*
 * Carries six string values that can be set only through the nested Builder, because the outer
 * class has getters but no setters. Any value not given to the Builder stays null.
 */
package com.nd.hy.android.auth.module;

public class AuthParams {
    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;
    private String fifthValue;
    private String sixthValue;

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }

    public String getFourthValue() {
        return fourthValue;
    }

    public String getFifthValue() {
        return fifthValue;
    }

    public String getSixthValue() {
        return sixthValue;
    }

    /**
     * Each with method stores one value and returns the same Builder, so calls chain in any order
     * and a later call for the same value overwrites the earlier one.
     */
    public static class Builder {
        private String firstValue;
        private String secondValue;
        private String thirdValue;
        private String fourthValue;
        private String fifthValue;
        private String sixthValue;

        public Builder withSecondValue(String value) {
            this.secondValue = value;
            return this;
        }

        public Builder withThirdValue(String value) {
            this.thirdValue = value;
            return this;
        }

        public Builder withFourthValue(String value) {
            this.fourthValue = value;
            return this;
        }

        public Builder withFifthValue(String value) {
            this.fifthValue = value;
            return this;
        }

        public Builder withSixthValue(String value) {
            this.sixthValue = value;
            return this;
        }

        public Builder withFirstValue(String value) {
            this.firstValue = value;
            return this;
        }

        /**
         * Copies the current values into a new instance on each call, so one Builder can produce
         * several AuthParams, and later changes to it do not reach instances already built.
         */
        public AuthParams build(){
            AuthParams params = new AuthParams();
            params.thirdValue = this.thirdValue;
            params.secondValue = this.secondValue;
            params.fourthValue = this.fourthValue;
            params.fifthValue = this.fifthValue;
            params.sixthValue = this.sixthValue;
            params.firstValue = this.firstValue;
            return params;
        }
    }
}
