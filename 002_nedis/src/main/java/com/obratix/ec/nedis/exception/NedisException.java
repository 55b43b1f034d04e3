/*
 * unchecked exception for nedis failures, holding a message, a cause, or both.
 */
package com.obratix.ec.nedis.exception;

public class NedisException extends RuntimeException {

    public NedisException(String message) {
        super(message);
    }

    public NedisException(Throwable cause) {
        super(cause);
    }

    public NedisException(String message, Throwable cause) {
        super(message, cause);
    }
}
