/*
 * Plain mutable holder pairing an int value with an int position.
 */
package com.nd.sdp.im.common.utils.string;

class ValueSet {
	public int value;

	public int pos;

	public ValueSet() {
	}
}
