/*
 * Declares an empty interface with no methods for implementers to supply.
 */
package com.nd.hy.android.reader.image.widget.photoview;

public interface PhotoCallbacks {

}
