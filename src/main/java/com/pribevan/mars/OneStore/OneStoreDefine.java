/*
 * Numbers four order protocols: create order, verify order, request UJ order list and request all
 * product IDs.
 */
package com.pribevan.mars.OneStore;

public class OneStoreDefine {
    public static final int PROTOCOL_CREATE_ORDER = 1;
    public static final int PROTOCOL_VERIFY_ORDER = 2;
    public static final int PROTOCOL_REQUEST_UJ_ORDER_LIST = 3;
    public static final int PROTOCOL_REQUEST_ALL_PRODUCT_ID = 4;
}
