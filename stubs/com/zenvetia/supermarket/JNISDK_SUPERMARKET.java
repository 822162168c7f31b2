/*
 * Stand-in for com.zenvetia.supermarket.JNISDK_SUPERMARKET, the maker's native helper of the
 * phone-kit super store order: the order's field names, the store server's address (this
 * machine; the system property "zenvetia.superstore.url" may point it elsewhere) and a plain
 * (Base64) encoding of the order text.
 */
package com.zenvetia.supermarket;

import com.zenvetia.lite.JNISDK_LITE;

public class JNISDK_SUPERMARKET {

    public static final String PP_INFO_CMD = "cmd";
    public static final String PP_CMD_order = "order";
    public static final String PP_INFO_ProductName = "product";
    public static final String PP_INFO_Price = "price";
    public static final String PP_INFO_BuyCount = "count";
    public static final String PP_INFO_UserName = "name";
    public static final String PP_INFO_UserMobile = "mobile";
    public static final String PP_INFO_Need_UN = "need_un";
    public static final String PP_INFO_UN = "un";
    public static final String PP_INFO_UN_Title = "un_title";
    public static final String PP_INFO_StoreNo = "store";
    public static final String PP_INFO_Info = "info";
    public static final String PP_INFO_UserMemo = "memo";

    /** Ends in a query so that "&cc=1" can be added. */
    public static final String SERVER_URL_EZ = System.getProperty("zenvetia.superstore.url",
            "http://127.0.0.1:8089/superstore?v=1");

    /** The same plain encoding as JNISDK_LITE.UrlEasyEncodeEx_Bin. */
    public static int UrlEasyEncodeEx_Bin(byte[] aIn, int aLength, byte[] aOut) {
        return JNISDK_LITE.UrlEasyEncodeEx_Bin(aIn, aLength, aOut, 0);
    }
}
