/*
 * Describes when reports are sent and whether that plan is on, set once through the nested builder
 * and read-only afterwards.
 */
package com.nd.apm;

/**
 * 配置上报时机
 */

public class Strategy {
    private Opportunity opportunity;//上报时机
    private boolean enabled;//打开/关闭 该策略

    private Strategy(StrategyBuilder builder) {
        opportunity = builder.opportunity;
        enabled = builder.enabled;
    }

    public Opportunity getOpportunity() {
        return opportunity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class StrategyBuilder {
        private Opportunity opportunity;
        /**
         * Left unset, enabled is false, so a strategy stays off unless setEnabled(true) is called.
         */
        private boolean enabled;

        public StrategyBuilder setOpportunity(Opportunity opportunity) {
            this.opportunity = opportunity;
            return this;
        }

        public StrategyBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Strategy build() {
            // A missing opportunity defaults to BACKGROUND, so a built strategy never returns null
            // from getOpportunity.
            if (opportunity == null) {
                opportunity = Opportunity.BACKGROUND;
            }
            return new Strategy(this);
        }
    }


    //上报时机
    public enum Opportunity {
        BACKGROUND, FOREGROUND
    }
}
