/*
 * Single callback fired with a count once all photos have uploaded.
 */
package com.draleren.ambassador.listeners;

public interface MultifileUploadListener {
    void allPhotosUploaded(int size);
}
