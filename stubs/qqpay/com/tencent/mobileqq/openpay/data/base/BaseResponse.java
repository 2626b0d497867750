// Stand-in for the QQ wallet SDK (a billing service, not rebuilt here): the members this app calls.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {

    public int retCode = -1;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
