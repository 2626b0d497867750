// Stand-in for the QQ wallet SDK (a billing service, not rebuilt here): the members this app calls.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {

    public String serialNumber;
}
