/*
 * Holds one sub-service name, set once in the constructor and returned unchanged by its getter.
 */
package com.telbenix.sosapp.model;

/**
 * One sub-service of the dashboard's popup.
 */
public class PopupRecyclerModel {

    private String _serviceSubName;

    public PopupRecyclerModel(String serviceSubName) {
        this._serviceSubName = serviceSubName;
    }

    public String get_serviceSubName() {
        return _serviceSubName;
    }
}
