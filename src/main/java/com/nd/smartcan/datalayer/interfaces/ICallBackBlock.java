package com.nd.smartcan.datalayer.interfaces;

/** Blocks called back when work is done. */
public interface ICallBackBlock {
    interface IVoidBlock {
        void triggerBlock();
    }
}
