/*
 * Each call returns a new PageDelegateImp with no target set yet.
 */
package com.nd.smartcan.frameimp.view;

public class PageDelegateImpFactory implements IPageDelegateFactory {
    @Override
    public IPageDelegate newIPageDelegate() {
        return new PageDelegateImp();
    }
}
