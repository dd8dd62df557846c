/*
 * A downloadable item supplies its URL and title and receives the saved path.
 */
package com.garlerio.effect.vendor;

public interface Downloadable {

    String getUrl();

    String getTitle();

    void setFilePath(String filePath);

}
