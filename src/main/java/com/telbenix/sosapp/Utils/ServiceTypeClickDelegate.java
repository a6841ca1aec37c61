package com.telbenix.sosapp.Utils;

/**
 * Told which service tile was tapped.
 */
public interface ServiceTypeClickDelegate {
    void onRecyclerItemClick(String serviceName);
}
