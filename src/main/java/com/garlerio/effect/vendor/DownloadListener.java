/*
 * Callbacks for one download: start, progress, file ready, success, error message.
 */
package com.garlerio.effect.vendor;

public interface DownloadListener {

    void onStart();

    void onSuccess(String fileUrl);

    <T extends Downloadable>void onFileReady(String filePath, T downloadable);

    void onProgress(long progress);

    void onError(String errorMessage);

}
