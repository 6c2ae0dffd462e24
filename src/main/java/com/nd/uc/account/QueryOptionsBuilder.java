/*
 * Fluent builder for the options map that IOrgManager methods take: create() starts with an empty
 * map, and each with call stores a Boolean under a fixed snake_case key, replacing any earlier
 * value for that key.
 */
package com.nd.uc.account;

import java.util.HashMap;
import java.util.Map;

/**
 * 构造查询参数
 */
public class QueryOptionsBuilder {

    private Map<String, Object> params = new HashMap<>();

    private QueryOptionsBuilder() {
    }

    public QueryOptionsBuilder withExt(boolean withExt) {
        params.put("with_ext", withExt);
        return this;
    }

    public QueryOptionsBuilder withDescendant(boolean descendant) {
        params.put("descendant", descendant);
        return this;
    }

    public QueryOptionsBuilder withForceNet(boolean forceNet) {
        params.put("force_net", forceNet);
        return this;
    }

    public QueryOptionsBuilder withUserAmount(boolean userAmount) {
        params.put("user_amount", userAmount);
        return this;
    }

    /**
     * Returns the live map, not a copy, so builder calls made later still change a map already
     * handed out.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public static QueryOptionsBuilder create() {
        return new QueryOptionsBuilder();
    }
}
