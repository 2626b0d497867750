// Stand-in for the QQ wallet SDK (a billing service, not rebuilt here): the members this app calls.
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {

    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
}
