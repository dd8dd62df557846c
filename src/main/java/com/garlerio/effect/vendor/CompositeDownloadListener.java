/*
 * Fans each download callback out to every listener registered through addListener, in the order
 * they were added.
 */
package com.garlerio.effect.vendor;

import java.util.ArrayList;

final class CompositeDownloadListener implements DownloadListener {

   /**
    * addListener drops nulls but keeps duplicates, so a listener added twice is called twice for
    * each event.
    */
   private ArrayList<DownloadListener> listeners = new ArrayList<>();

    @Override
    public void onStart() {
        // With no listeners added, every callback does nothing.
        for (DownloadListener listener: listeners) {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    public void onSuccess(String path) {
        for (DownloadListener listener: listeners) {
            if (listener != null) {
                listener.onSuccess(path);
            }
        }
    }

    @Override
    public void onFileReady(String filePath, Downloadable downloadable) {
        for (DownloadListener listener: listeners) {
            if (listener != null) {
                listener.onFileReady(filePath, downloadable);
            }
        }
    }

    @Override
    public void onProgress(long progress) {
        for (DownloadListener listener: listeners) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    }

    @Override
    public void onError(String error) {
        for (DownloadListener listener: listeners) {
            if (listener != null) {
                listener.onError(error);
            }
        }
    }

    public void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

}
