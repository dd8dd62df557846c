/*
 * Deletes the file at a download response's path after logging that path, and returns the result
 * of File.delete, which is false when nothing was deleted.
 */
package com.garlerio.effect.vendor;

import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.utils.Logger;

import java.io.File;

public class FileManager {

    public static boolean deleteFile(DownloadResponse downloadResponse) {
        File file = new File(downloadResponse.getPath());
        Logger.logError("FileManager", "deleting file on path: " + downloadResponse.getPath());
        return file.delete();
    }
}
