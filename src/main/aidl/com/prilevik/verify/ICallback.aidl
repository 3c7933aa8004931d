package com.prilevik.verify;

interface ICallback {
    void onVerifyResult(int result);
}
