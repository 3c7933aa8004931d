package com.prilevik.pvrservice;

interface IClientStatusCallback {
    void onClientStatusChanged(int status, in int[] events);
}
