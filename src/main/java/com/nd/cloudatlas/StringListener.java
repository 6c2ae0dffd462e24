/*
 * Callback that receives a single string through accept.
 */
package com.nd.cloudatlas;

public interface StringListener {
    void accept(String args);
}
