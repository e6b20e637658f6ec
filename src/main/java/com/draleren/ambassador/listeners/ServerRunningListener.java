/*
 * Declares no methods, so implementing it adds no obligations; it acts only as a type tag.
 */
package com.draleren.ambassador.listeners;

public interface ServerRunningListener {
}
