// Stand-in for part of the iFlytek speech SDK (com.iflytek.cloud), which no registry serves and
// whose cloud is out of reach here. One result of a dictation, as its JSON text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
