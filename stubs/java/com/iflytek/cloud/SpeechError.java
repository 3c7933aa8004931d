// Stand-in for part of the iFlytek speech SDK (com.iflytek.cloud), which no registry serves and
// whose cloud is out of reach here.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (error code " + errorCode + ")" : getMessage();
    }
}
