/*
 * Holds the four AUC settings, set once in the constructor; the AUC login reads all four, and
 * appId must be a decimal integer string because callers parse it with Integer.valueOf.
 */
package com.nd.sdp.android.account.component;

/**
 * Description :auc配置类
 */
public class AucConfig {
    private String appId;
    private String appClient;
    private String solution;
    private String customSolutioncode;

    public AucConfig(String appId, String appClient, String solution, String customSolutioncode) {
        this.appId = appId;
        this.appClient = appClient;
        this.solution = solution;
        this.customSolutioncode = customSolutioncode;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppClient() {
        return appClient;
    }

    public String getSolution() {
        return solution;
    }

    public String getCustomSolutioncode() {
        return customSolutioncode;
    }

}
