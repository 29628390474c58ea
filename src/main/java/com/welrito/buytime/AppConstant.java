/*
 * Shared constants for the app: integer result codes, string error codes that
 * AppException.handleException compares against, SharedPreferences keys, intent extra keys,
 * channel identifiers and keys for stored device size and location. Nothing here holds state;
 * other classes read these values so that a key written in one place matches the one read in
 * another.
 */
package com.welrito.buytime;

/**
 * 
 * @ClassName: AppConstant
 * @Description: 静态常量类
 */
public class AppConstant {

    public final static int CODE_SUCCESS = 200;

    public final static int CODE_ERROR = 1;
    
    /**
     * These four error codes are checked with equals in AppException.handleException: "0" goes to
     * the timeout branch, "000001" to network, "000002" to the retry-later toast, and any other
     * string, including "000000", goes to the HTTP branch.
     */
    public final static String APP_EXCEPTION_TIMEOUT = "0";

    public final static String APP_EXCEPTION_NO_NETWORK = "000001";

    public final static String APP_EXCEPTION_SELF = "000002";

    public final static String APP_EXCEPTION_UNDEFINE = "000000";

    /** SharedPreferences keys */
    public static final String LOGIN_STATUS = "login_status";

    public static final String LOGIN_NAME = "login_name";

    public static final String LOGIN_PWD = "login_pwd";
    
    public static final String USER_NAME = "username";
    
    public static final String USER_INFO = "user_info";
    
    public static final String SWITCH_SHOW_PUSH = "switch_show_push";
    
    public static final String SWITCH_SHOW_PHONE = "switch_show_phone";

    public static final String USER_ID = "userid";

    public static final String USER_ICON = "usericon";

    public static final String USER_SEX = "usersex";

    public static final String USER_AGE = "user_age";

    public static final String USER_MAIL = "user_mail";

    public static final String USER_SIGN = "user_sign";
    
    public static final String CITY = "city";

    /** intent extra key */
    public static final String CATE_ID = "cate_id";

    public static final String BANK_INFO = "bank_info";

    public static final String REPORT_TYPE_INFO = "report_type_info";

    public static final String ORDER_ID = "order_id";

    public static final String ORDER_SN = "order_sn";

    public static final String TIME_INFO = "time_info";

    public static final String CATE_INFO = "cate_info";

    public static final String TITLE = "title";

    public static final String ID = "id";

    public static final String PUBLIC_INFO = "public_info";

    public static final String PHONE = "phone";

    public static final String VERIFY_CODE = "verify_code";

    public static final String CHANNEL_ALIPAY = "alipay";

    public static final String CHANNEL_WECHAT = "wx";
    
    /**
     * BuyTimeApplication.onCreate stores the screen height and width under these two keys as int
     * values on every start.
     */
    public static final String DEVICE_WIDTH = "device_width";
    
    public static final String DEVICE_HEIGHT = "device_height";
    
    public static final String LOCATION_LATITUDE = "location_latitude";

    public static final String LOCATION_LONGTITUDE = "location_longtitude";

    public static final String LOCATION_PROVINCE = "location_province";

    public static final String LOCATION_CITY = "location_city";

    public static final String LOCATION_DISTRICT = "location_district";

}
