/*
 * Stand-in for the NewPipe extractor library (which is not served by any registry),
 * written for this project.
 */
package org.schabi.newpipe.extractor;

import java.io.IOException;

public interface Downloader {
    String download(String siteUrl) throws IOException;
}
