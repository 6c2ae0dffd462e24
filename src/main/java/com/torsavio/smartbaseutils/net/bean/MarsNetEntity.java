/*
 * Empty serializable base type for network entities, which @Keep keeps from being removed when
 * code is minified.
 */
package com.torsavio.smartbaseutils.net.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public abstract class MarsNetEntity implements Serializable {


}
