/*
 * Single callback receiving the chosen Goals.Data.Weekly entry.
 */
package com.draleren.ambassador.listeners;

import com.draleren.ambassador.datamodels.Goals;

public interface OnGoalItemSelected {
    void OnSelected(Goals.Data.Weekly weekly);
}
