package com.zenvetia.mapmanager.model;

/**
 * Result of a map service's initialisation: code 0 ok, -1 failed, -2 key error, -3 network error.
 */
public interface MapInitListener {
    void onReturn(int code, String msg);
}
