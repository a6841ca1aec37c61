package com.telbenix.sosapp.model;

/**
 * One service tile of the dashboard: its name and its image URL ("" for the bundled image).
 */
public class DashboardRecyclerModel {

    private String _serviceName;
    private String serviceImage;

    public DashboardRecyclerModel(String serviceName, String serviceImage) {
        this._serviceName = serviceName;
        this.serviceImage = serviceImage;
    }

    public String get_serviceName() {
        return _serviceName;
    }

    public String getServiceImage() {
        return serviceImage;
    }
}
