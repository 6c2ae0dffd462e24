package com.nd.smartcan.frameimp.view;

/** Makes a page delegate per page. */
public interface IPageDelegateFactory {
    IPageDelegate newIPageDelegate();
}
