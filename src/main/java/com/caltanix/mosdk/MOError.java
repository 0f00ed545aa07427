/*
 * Carries an integer code and a message for SDK failures as a subclass of java.lang.Error, which
 * makes it unchecked: callers need not declare it, and a catch of Exception does not catch it.
 * Codes are grouped by leading digits: 0 for success, 1001xx general, 2001xx user and token,
 * 300xxx billing, and 500200 for server returns.
 */
package com.caltanix.mosdk;

public class MOError extends Error {
    public static final int MOERROR_OK = 0;
    
    public static final int MOERROR_NETWORK_ERROR = 100100; // 网络错误
    public static final int MOERROR_DATA_ERROR = 100101; // 数据错误
    public static final int MOERROR_INTERNAL_ERROR = 100102; // 内部错误
    public static final int MOERROR_ARGS_ERROR = 100103; // 参数错误
    public static final int MOERROR_CLIENT_ERROR = 100104; // 客户端错误
    public static final int MOERROR_UI_RESP_ERROR =100105;
    
    public static final int MOERROR_USER_NO_LOGIN = 200100; // 未登录
    public static final int MOERROR_USER_RE_LOGIN = 200101; // 重新登录
    public static final int MOERROR_AUTH_FAIL = 200102; // 认证失败
    public static final int MOERROR_TOKEN_CANCELLED = 200103; // 用户取消认证
    public static final int MOERROR_TOKEN_INVALID = 200104; // 无效Token
    public static final int MOERROR_TOKEN_EXPIRED = 200105; // Token过期

    public static final int MOERROR_PRODUCT_INVALID = 300100; // 无效的商品ID
    public static final int MOERROR_REQUEST_PRODUCTS_FAIL = 300101; // 商品请求失败
    public static final int MOERROR_IAP_IS_DISABLED = 300102; // IAP被禁用
    public static final int MOERROR_PROCESSING_PAYMENTS = 300103; // 正在支付中
    public static final int MOERROR_CREATE_ORDER_FAIL = 300104; // 创建订单失败
    public static final int MOERROR_COMPLETE_ORDER_FAIL = 300105; // 完成订单失败
    public static final int MOERROR_BILLING_CANCELLED = 300106; // 取消支付
    public static final int MOERROR_BILLING_ERROR = 300107; // 计费错误

    /**
     * The billing range splits into sub-blocks: 3001xx generic, 3003xx for Google in-app billing,
     * and 3004xx shared by three other payment channels, numbered 401–404, 405–406 and 407.
     */
    public static final int MOERROR_GOOGLE_IAB_DISCONNECTED = 300301;
    public static final int MOERROR_GOOGLE_IAB_CANCELLED = 300302;
    public static final int MOERROR_GOOGLE_IAB_ERROR = 300303;

    public static final int MOERROR_MYCARD_CANCELLED = 300401; // 取消支付
    public static final int MOERROR_MYCARD_BILLING_ERROR = 300402; // 计费错误
    public static final int MOERROR_MYCARD_INGAME_ERROR = 300403;
    public static final int MOERROR_MYCARD_MEMBER_ERROR = 300404;
    
    public static final int MOERROR_ONESTORE_BILLING_ERROR = 300405; // 计费错误
    public static final int MOERROR_ONESTORE_REQUEST_ERROR=300406;
    
    
    public static final int MOERROR_MOL_BILLING_ERROR = 300407; // 计费错误

    
    public static final int MOERROR_SERVER_RET_ERROR = 500200;

    private static final long serialVersionUID = 1L;

    private int mCode;
    private String mMessage;

    /**
     * super is never given the message, so Throwable's own detail message stays null. getMessage
     * is overridden to return mMessage instead, and getLocalizedMessage follows it by default. A
     * null message becomes "", so new MOError(100100, null).toString() gives "MOError: 100100|".
     */
    public MOError(int code, String message) {
        if (message == null)
            message = "";
        this.mCode = code;
        this.mMessage = message;
    }

    @Override
    public String toString() {
        return "MOError: " + mCode + "|" + mMessage;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }
}
