/*
 * A checked exception for a failed stream lookup; DownloadManager shows its message to the user.
 */
package com.elvelix.gratis.abb.extractor.exceptions;

public class ExtractionException extends Exception {
    public ExtractionException(String message) {
        super(message);
    }
}
