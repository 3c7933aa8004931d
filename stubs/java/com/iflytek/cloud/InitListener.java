// Stand-in for part of the iFlytek speech SDK (com.iflytek.cloud), which no registry serves and
// whose cloud is out of reach here.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
