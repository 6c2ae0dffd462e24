package com.nd.smartcan.datalayer.interfaces;

/** An action run with a parameter (worker jobs, notifications, field actions). */
public interface IActionInterface {
    Object doAction(Object param);
}
