// Stand-in for the event server's encryption failure.
package com.bea.core.encryption;

public class EncryptionServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public EncryptionServiceException(Throwable cause) {
        super(cause);
    }
}
