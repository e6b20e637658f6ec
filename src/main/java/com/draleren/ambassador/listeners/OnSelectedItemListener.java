/*
 * Callbacks for selecting or removing a ServiceJobList.ServiceSubType, each passed along with its
 * list position.
 */
package com.draleren.ambassador.listeners;

import com.draleren.ambassador.datamodels.ServiceJobList;

public interface OnSelectedItemListener {
    void onSelected(ServiceJobList.ServiceSubType serviceType, int position);
    void onRemove(ServiceJobList.ServiceSubType serviceType, int position);
}
