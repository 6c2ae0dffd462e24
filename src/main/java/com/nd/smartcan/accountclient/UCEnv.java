package com.nd.smartcan.accountclient;

import android.util.SparseArray;

/**
 * UC环境枚举。
 */
@Deprecated
public enum UCEnv {

    /**
     * 生产环境。
     */
    Product(0),

    /**
     * 开发环境。
     */
    @Deprecated
    Development(1),

    /**
     * 测试环境。
     */
    @Deprecated
    Test(2),

    /**
     * QA环境。
     */
    @Deprecated
    QA(3),

    /**
     * 预生产环境。
     */
    PreProduct(4),

    /**
     * AWS环境。
     */
    AWS(5),

    /**
     * party_home 环境
     */
    PartyHome(6);

    private int intValue;
    private static SparseArray<UCEnv> mappings;

    /**
     * Lazily creates the value-to-constant map so that constructors can register themselves.
     */
    private static synchronized SparseArray<UCEnv> getMappings() {
        if (mappings == null) {
            mappings = new SparseArray<UCEnv>();
        }
        return mappings;
    }

    /**
     * Enum constants are created before static initialisers run, so the map is created lazily here
     * rather than in a field initialiser.
     */
    UCEnv(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    /**
     * Get the integer value of this enum value.
     */
    public int getValue() {
        return intValue;
    }

    /**
     * Find the enum type by its integer value.
     *
     * @return null if the value is not found.
     */
    public static UCEnv forValue(int value) {
        // Returns null for any value that no constant declares, for example 7.
        return getMappings().get(value);
    }
}
