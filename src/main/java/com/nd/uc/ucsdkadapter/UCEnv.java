/*
 * Numbered server environments with a lookup from the int code back to the constant; Development,
 * Test and QA are deprecated.
 */
package com.nd.uc.ucsdkadapter;

import android.util.SparseArray;

public enum UCEnv {
    Product(0),
    /** @deprecated */
	@Deprecated Development(1),
	/** @deprecated */
	@Deprecated Test(2),
	/** @deprecated */
	@Deprecated QA(3),
    PreProduct(4),
    AWS(5),
    PartyHome(6);
    
    
    /**
     * Each constant registers itself here while it is being constructed. The map is built lazily
     * through a method because enum constants are created before the class's other static fields
     * are initialized. Giving mappings an initializer would erase those entries.
     */
    private static synchronized SparseArray<UCEnv> getMappings()
    {
        if (mappings == null)
        {
            mappings = new SparseArray<UCEnv>();
        }
        return mappings;
    }
    

    private static SparseArray<UCEnv> mappings;
        UCEnv(int value)
    {
        intValue = value;
        getMappings().put(value, this); 
    }

    private int intValue;

    public int getValue()
    {
        return intValue;
    }

    /**
     * Returns null for an unknown code, for example forValue(7).
     */
    public static UCEnv forValue(int value)
    {
        return getMappings().get(value);
    }
}
