// Stand-in for the SDK (see stubs/ in README.md): the SDK's exception, with its error code.
package com.crystaldecisions.sdk.exception;

public class SDKException extends Exception {
    private final String errorCode;

    public SDKException(String message) {
        this(null, message);
    }

    public SDKException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCodeString() {
        return errorCode;
    }

    /** The CMS cannot be reached. */
    public static class OCAFramework extends SDKException {
        public OCAFramework(String message) {
            super(message);
        }
    }
}
