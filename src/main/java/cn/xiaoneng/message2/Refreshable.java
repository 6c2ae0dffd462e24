/*
 * Declares a single no-argument refresh hook for implementing classes.
 */
package cn.xiaoneng.message2;

public interface Refreshable{
	void refresh();
}
