/*
 * Plain serializable record of public string fields and an int index, with no behavior.
 */
package com.nd.hy.android.hermes.assist.model;

import java.io.Serializable;

public class QiYuExData implements Serializable  {
    public String key;
    public String value;
    public String hidden;
    public String label;
    public String href;
    public int index;
}
