/*
 * Stand-in for the NewPipe extractor library (which is not served by any registry),
 * written for this project.
 */
package org.schabi.newpipe.extractor.exceptions;

public class ExtractionException extends Exception {
    public ExtractionException(String message) {
        super(message);
    }

    public ExtractionException(String message, Throwable cause) {
        super(message, cause);
    }
}
