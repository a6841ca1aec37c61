package com.telbenix.sosapp.Utils;

/**
 * Told which sub-service of the popup was tapped.
 */
public interface PopupItemClickDelegate {
    void onPopupItemClick(String subServiceName);
}
