/*
 * Gathers in one interface the string and integer constants for locales, sign-in providers, event
 * arguments, configuration keys, plugin ids, event names, signature parameters and request codes.
 * Interface fields are implicitly public static final. Each one here is a compile-time constant,
 * so Java copies its value into every class that reads it, and those classes must be recompiled
 * after a value changes or they keep the old one. Nothing here holds state or runs code, so the
 * constants can be read in any order.
 */
package com.caltanix.mosdk;

/**
 * The suppressed inspection is the IDE hint that members could have narrower visibility; interface
 * constants are always public, so that hint cannot be acted on here.
 */
@SuppressWarnings("WeakerAccess")
public interface MOConstants {

    /**
     * BCP 47 language tags: the two Chinese entries differ by script subtag (Hans for simplified,
     * Hant for traditional), the Japanese and Korean ones add a region subtag, and en carries the
     * language alone.
     */
    String LOCALE_ZH_HANS = "zh-Hans";
    String LOCALE_ZH_HANT = "zh-Hant";
    String LOCALE_JA_JP = "ja-JP";
    String LOCALE_KO_KR = "ko-KR";
    String LOCALE_EN = "en";

    String MO_PACKAGE_NAME = "com.caltanix.mo";
    /**
     * Holds the scheme name alone, with no colon or slashes, so those must be added when a URI is
     * built from it.
     */
    String MO_SCHEME = "caltanix";

    /**
     * All three provider ids follow the auth.<name> pattern, in lowercase.
     */
    String AUTH_ID_CALTANIX = "auth.caltanix";
    String AUTH_ID_FACEBOOK = "auth.facebook";
    String AUTH_ID_GOOGLE = "auth.google";

    /**
     * Argument names in the dotted arg. form, usable as MOEvent names; MOEvent ignores null or
     * empty names, and every name in this block is non-empty.
     */
    String ARG_EXTRA_1 = "arg.extra.1";
    String ARG_EXTRA_2 = "arg.extra.2";
    String ARG_APPLICATION = "arg.application";
    String ARG_CONTEXT = "arg.context";
    String ARG_ACTIVITY = "arg.activity";
    String ARG_FRAGMENT_ACTIVITY = "arg.fragment.activity";
    String ARG_URL = "arg.url";
    String ARG_CHANNEL = "arg.channel";
    String ARG_HOST = "arg.host";
    String ARG_PORT = "arg.port";
    String ARG_AUTO = "arg.auto";
    String ARG_CLASS = "arg.class";
    String ARG_SERVER = "arg.server";
    String ARG_PLACE = "arg.place";
    String ARG_ROLE = "arg.role";
    String ARG_USER_ID = "arg.user.id";
    /**
     * The constant name is spelled ACCONT but the value reads arg.guest.account.id; anything that
     * matches this key as text must use the value's spelling.
     */
    String ARG_GUEST_ACCONT_ID = "arg.guest.account.id";
    String ARG_USER_NAME = "arg.user.name";
    String ARG_PRODUCT = "arg.product";
    String ARG_ORDER = "arg.order";
    String ARG_VALUE = "arg.value";
    String ARG_USER = "arg.user";
    String ARG_PARAMS = "arg.params";
    String ARG_LISTENER = "arg.listener";
    String ARG_AUTH_LISTENER = "arg.auth.listener";
    /**
     * Ten indexed names, arg.i0 through arg.i9, in which the digit in each value equals the digit
     * in the constant name.
     */
    String ARG_I0 = "arg.i0";
    String ARG_I1 = "arg.i1";
    String ARG_I2 = "arg.i2";
    String ARG_I3 = "arg.i3";
    String ARG_I4 = "arg.i4";
    String ARG_I5 = "arg.i5";
    String ARG_I6 = "arg.i6";
    String ARG_I7 = "arg.i7";
    String ARG_I8 = "arg.i8";
    String ARG_I9 = "arg.i9";
    String ARG_PROGRESS = "arg.progress";
    String ARG_RETURN = "arg.return";
    String ARG_PLUGIN = "arg.plugin";
    String ARG_PLUGINS = "arg.plugins";
    String ARG_EVENT_STATISTICS_NAME = "arg.event.statistics.name";
    String ARG_EVENT_STATISTICS_PARAM = "arg.event.statistics.param";
    String ARG_PERMISSIONS = "arg.permissions";
    String ARG_INFO = "arg.info";
    String ARG_CLOSABLE = "arg.closable";

    /**
     * A second naming family: snake_case values that start with mosdk_, which never equal the
     * dotted arg. values above. Membership goes by value, not by constant name, so
     * ARG_MOSDK_LOCALE and ARG_MOSDK_PLUGINS belong here despite their ARG_ prefix.
     */
    String APP_ICON_INVISIBLE = "mosdk_app_icon_invisible";
    String MO_ICON_VISIBLE = "mosdk_mo_icon_visible";
    String SETTING_INVISIBLE = "mosdk_setting_invisible";
    String APP_NAME = "mosdk_app_name";
    String ARG_MOSDK_LOCALE = "mosdk_locale";
    String APP_KEY = "mosdk_app_key";
    String APP_SCREEN_MODIFIERS = "mosdk_app_screen_modifiers";
    String BILLING_CHANNEL = "mosdk_billing_channel";
    String ARG_MOSDK_PLUGINS = "mosdk_plugins";
    String APP_UPGRADE_TYPE = "mosdk_app_upgrade_type";
    /**
     * Unlike their neighbours, these three values carry no mosdk_ prefix and read as the choices
     * for APP_UPGRADE_TYPE rather than as keys.
     */
    String UPGRADE_TYPE_MARKET = "market";
    String UPGRADE_TYPE_PACKAGE = "package";
    String UPGRADE_TYPE_WEB = "web";
    String APP_UPGRADE_LINK = "mosdk_app_upgrade_link";
    String APP_UPGRADE_FORCED = "mosdk_app_upgrade_forced";
    String Bugly_app_key = "mosdk_bugly_app_key";
    String Bugly_app_id = "mosdk_bugly_app_id";
    String PARTYTRACK_APP_KEY = "mosdk_partytrack_app_key";
    String PARTYTRACK_APP_ID = "mosdk_partytrack_app_id";
    String PARTYTRACK_DEBUG = "mosdk_partytrack_debug";
    String APPSFLYER_APP_ID = "mosdk_appsflyer_app_id";
    String APPSFLYER_APP_KEY = "mosdk_appsflyer_app_key";
    String FACEBOOK_AUTH_ENABLED = "mosdk_facebook_auth_enabled";
    String GOOGLE_AUTH_ENABLED = "mosdk_google_auth_enabled";
    String FACEBOOK_APP_ID = "mosdk_facebook_app_id";
    String FACEBOOK_PERMISSIONS = "mosdk_facebook_permissions";
    String FACEBOOK_APP_NAME = "mosdk_facebook_app_name";
    String FACEBOOK_APP_SCHEME = "mosdk_facebook_app_scheme";
    String FACEBOOK_APP_LINK = "mosdk_facebook_app_link";
    String FACEBOOK_INVITE_TITLE = "mosdk_facebook_invite_title";
    String FACEBOOK_INVITE_MSG = "mosdk_facebook_invite_msg";
    String FACEBOOK_SHARE_TITLE = "mosdk_facebook_share_title";
    String FACEBOOK_SHARE_MSG = "mosdk_facebook_share_msg";
    String FACEBOOK_SHARE_URL = "mosdk_facebook_share_url";
    String FACEBOOK_SHARE_IMG = "mosdk_facebook_share_img";
    String GOOGLE_IAB_PUBLIC_KEY = "mosdk_google_iab_public_key";
    String ONESTORE_APP_ID = "mosdk_onestore_app_id";
    String ONESTORE_MODE = "mosdk_onestore_mode";
    String PAYPAL_CLIENT_ID = "mosdk_paypal_client_id";
    String PAYPAL_MERCHANT = "mosdk_paypal_merchant";

    String MOL_APP_ID = "mosdk_mol_app_id";
    String MOL_APP_KEY = "mosdk_mol_app_key";
    String TALKINGDATA_APP_ID = "mosdk_talkingdata_app_id";


    String ARG_MOSDK_LOGIN_HOST = "mosdk_login_host";
    String ARG_MOSDK_LOGIN_PORT = "mosdk_login_port";
    String ARG_MOSDK_PAY_HOST = "mosdk_pay_host";
    String ARG_MOSDK_PAY_PORT = "mosdk_pay_port";
    String ARG_MOSDK_TERMS_URL1 = "mosdk_terms_url1";
    String ARG_MOSDK_TERMS_URL2 = "mosdk_terms_url2";
    String ARG_MOSDK_AAS_CHANNEL = "mosdk_aas_channel";
    String ARG_MOSDK_AAS_LINK = "mosdk_aas_link";

    String mosdk_tip_logic_title = "mosdk_tip_logic_title";
    String mosdk_tip_logic_type = "mosdk_tip_logic_type";
    String mosdk_tip_logic_link = "mosdk_tip_logic_link";
    String mosdk_tip_logic_content = "mosdk_tip_logic_content";
    String mosdk_tip_logic_ok_btn_title = "mosdk_tip_logic_ok_btn_title";
    String mosdk_tip_logic_cancle_btn_title = "mosdk_tip_logic_cancle_btn_title";

    String mosdk_announcement_enable = "mosdk_announcement_enable";
    String mosdk_announcement_title = "mosdk_announcement_title";
    String mosdk_announcement_items = "mosdk_announcement_items";
    /**
     * Unlike its neighbours, the value ends in an underscore, so it works as a prefix: appending
     * "1" gives "mosdk_announcement_content_1".
     */
    String mosdk_announcement_content = "mosdk_announcement_content_";

    /**
     * These values are short lowercase words, except the last, which contains spaces. The three
     * keys that follow use a gppackage_thirdpay segment in their values that their constant names
     * lack, so text matching must go by the values.
     */
    String mosdk_third_pay_style_paypal = "paypal";
    String mosdk_third_pay_style_mol = "mol";
    String mosdk_third_pay_style_gp = "gp";
    String mosdk_third_pay_style_paymentwall = "paymentwall";
    String mosdk_third_pay_style_gpextra = "gpextra";
    String mosdk_third_pay_style_mycard = "mycard";
    String mosdk_third_pay_style_others = "others";
    String mosdk_third_pay_style_unkown_pay = "unkown pay style";
    String mosdk_third_pay_enable = "mosdk_gppackage_thirdpay_enable";
    String mosdk_third_pay_form_title = "mosdk_gppackage_thirdpay_form_title";
    String mosdk_third_pay_styles = "mosdk_gppackage_thirdpay_options";

    String mosdk_third_login_fb_title = "mosdk_third_login_fb_title";
    String mosdk_third_login_gt_title = "mosdk_third_login_gt_title";
    String mosdk_third_login_gl_title = "mosdk_third_login_gl_title";
    String mosdk_third_libs_login = "mosdk_third_libs_login";


    /**
     * Several of these values mix camelCase after the shared prefix, and Java string comparison is
     * case-sensitive, so a lookup must reproduce each value's exact capitalisation.
     */
    String mosdk_gp_extral_pay_scheme = "mosdk_gp_extral_pay_scheme";
    String mosdk_gp_extral_pay_plugin_package_name = "mosdk_gp_extral_pay_plugin_package_name";
    String mosdk_gp_extral_pay_base64EncodedPublicKey = "mosdk_gp_extral_pay_base64EncodedPublicKey";
    String mosdk_gp_extral_pay_customOrderId = "mosdk_gp_extral_pay_customOrderId";
    String mosdk_gp_extral_pay_SkuSuffix = "mosdk_gp_extral_pay_SkuSuffix";
    String mosdk_gp_extral_pay_enableDebugLogging = "mosdk_gp_extral_pay_enableDebugLogging";
    String mosdk_gp_extral_pay_paymentAvtivityReturnCode = "mosdk_gp_extral_pay_paymentAvtivityReturnCode";



    // 计算签名的参数名
    String PARAM_SIGN = "sign";
    /**
     * PARAM_SECRET names another parameter, while SIGN_TYPE_MD5 and SIGN_TYPE_RSA are the two
     * lowercase values written under sign_type.
     */
    String PARAM_SIGN_TYPE = "sign_type";
    String PARAM_SECRET = "secret";
    String SIGN_TYPE_MD5 = "md5";
    String SIGN_TYPE_RSA = "rsa";

    // 事件目标ID
    String PLUGIN_ID_CALTANIX = "com.caltanix.mosdk.caltanix.Plugin";
    /**
     * Each plugin id has the form of a fully qualified class name, package
     * com.caltanix.mosdk.<name> and simple name Plugin. Renaming such a class without updating its
     * string breaks any match that compares these ids to class names.
     */
    String PLUGIN_ID_FACEBOOK = "com.caltanix.mosdk.facebook.Plugin";
    String PLUGIN_ID_GOOGLE = "com.caltanix.mosdk.google.Plugin";
    String PLUGIN_ID_MOL = "com.caltanix.mosdk.mol.Plugin";
    String PLUGIN_ID_KAKAO = "com.caltanix.mosdk.kakao.Plugin";
    String PLUGIN_ID_IGAWORKS = "com.caltanix.mosdk.igaworks.Plugin";
    String PLUGIN_ID_TALKING_DATA = "com.caltanix.mosdk.talkingdata.Plugin";
    String PLUGIN_ID_PAYPAL = "com.caltanix.mosdk.paypal.Plugin";
    String PLUGIN_ID_ONESTORE = "com.caltanix.mosdk.onestore.Plugin";
    String PLUGIN_ID_PARTY_TRACE = "com.caltanix.mosdk.partytrack.Plugin";
    String PLUGIN_ID_APPS_FLYER = "com.caltanix.mosdk.appsflyer.Plugin";
    String PLUGIN_ID_Bugly = "com.caltanix.mosdk.bugly.Plugin";
    String PLUGIN_ID_CAFE = "com.caltanix.mosdk.cafe.Plugin";
    String PLUGIN_ID_MYCARD = "com.caltanix.mosdk.mycard.Plugin";
    String PLUGIN_ID_FoaltWindow = "com.caltanix.mosdk.floatwindow.Plugin";
    /**
     * 0x1234 is 4660 and 0x5678 is 22136. Together with the two hex codes below and 100–110 at the
     * end, every integer code in this interface is distinct, so one dispatch on the code value can
     * tell them apart.
     */
    int mosdk_google_REQUEST_GOOGLE_SIGN_IN = 0x1234;
    int mosdk_google_PURCHASE_REQUEST_CODE = 0x5678;
    String PLUGIN_ID_TEST = "com.caltanix.mosdk.test.Plugin";

    String PLUGIN_ID_Webpay="com.caltanix.mosdk.webpay.Plugin";

    String PLUGIN_ID_Helpshft="com.caltanix.mosdk.helpshft.Plugin";


    /**
     * 0x9654 is 38484 and 0x12C is 300. Both fit in 16 bits (below 65536), the limit
     * FragmentActivity places on request codes if these are passed to startActivityForResult.
     */
    int mosdk_google_plugin_paymentAvtivityReturnCode= 0x9654;
    int mosdk_float_window_alter_window_request_code = 0x12C;

    // 事件类型
    String EVENT_PLATFORM_USER = "event.platform.user";
    /**
     * Event names go by their values: LOGINED and LOGOUTED sit under event.platform.billing.,
     * while LOGIN and LOGOUT do not. PURCHASE's value is event.platform.purcharse, and a match
     * must use that exact text.
     */
    String EVENT_PLATFORM_LOGIN = "event.platform.login";
    String EVENT_PLATFORM_LOGINED = "event.platform.billing.logined";
    String EVENT_PLATFORM_LOGOUT = "event.platform.logout";
    String EVENT_PLATFORM_LOGOUTED = "event.platform.billing.logouted";
    String EVENT_PLATFORM_PAYMENTLIST="event.platform.paymentlist";
    String EVENT_PLATFORM_PURCHASE = "event.platform.purcharse";
    String EVENT_PLATFORM_PRODUCTS = "event.platform.products";
    String EVENT_PLATFORM_BILLING_START = "event.platform.billing.start";
    String EVENT_PLATFORM_BILLING_END = "event.platform.billing.end";
    String EVENT_PLATFORM_UC = "event.platform.uc";
    String EVENT_PLATFORM_UC_LOGO = "event.platform.uc.logo";
    String EVENT_PLATFORM_EVENT_STATISTICS = "event.platform.event.statistics";

    String EVENT_PLATFORM_request_permission="event.platform.request.permission";
    String EVENT_PLATFORM_request_multiply_permissions="event.platform.request.multiply.permissions";


    /**
     * The show event follows the dotted event.platform. form, but the dismiss event's value is its
     * own constant name. The two argument names also equal their constant names.
     */
    String EVENT_floatwindow_showfloatwindow="event.platform.floatwindow.showfloatwindow";
    String EVENT_floatwindow_dismissfloatwindow="EVENT_floatwindow_dismissfloatwindow";
    String arg_floatwindow_activity="arg_floatwindow_activity";
    String arg_floatwindow_gameuser="arg_floatwindow_gameuser";


    String EVENT_webpay_start="event.platform.webpay.start";
    /**
     * The showFAQs value contains helpshdt while showConversation contains helpshft, so the two
     * share no prefix beyond event.platform.
     */
    String EVENT_helpshft_showFAQs="event.platform.helpshdt.showFAQs";
    String EVENT_helpshft_showConversation="event.platform.helpshft.showConversation";

    

    /**
     * Both argument names, like arg_helpshft_activity and the three webpay names below, have
     * values equal to their constant names, underscores included.
     */
    String arg_platform_reuqest_permission_permission="arg_platform_reuqest_permission_permission";
    String arg_platform_reuqest_permission_activity="arg_platform_reuqest_permission_activity";

    String arg_helpshft_activity="arg_helpshft_activity";


    String arg_webpay_mo_locale="arg_webpay_mo_locale";
    String arg_webpay_mo_appid="arg_webpay_mo_appid";
    String arg_webpay_mo_activity="arg_webpay_mo_activity";

    /**
     * These two reuse the exact values of ARG_SERVER and ARG_ROLE, so both constant names address
     * the same argument. Changing one value without the other would split them into two different
     * keys.
     */
    String arg_webpay_mo_gameserver="arg.server";
    String arg_webpay_mo_gamerole="arg.role";


    /**
     * The values drop the arg_ prefix that the constant names carry; each starts with
     * webpay_buy_product_success_.
     */
    String arg_webpay_buy_product_success_message="webpay_buy_product_success_message";
    String arg_webpay_buy_product_success_channel="webpay_buy_product_success_channel";
    String arg_webpay_buy_product_success_orderId="webpay_buy_product_success_orderId";
    String arg_webpay_buy_product_success_productId="webpay_buy_product_success_productId";
    String arg_webpay_buy_product_success_state="webpay_buy_product_success_state";


    //request_mulitiply_permission code
    int mosdk_caltanix_CODE_RECORD_AUDIO=100;
    int mosdk_caltanix_CODE_GET_ACCOUNTS=101;
    int mosdk_caltanix_CODE_READ_PHONE_STATE=102;
    int mosdk_caltanix_CODE_CALL_PHONE=103;
    int mosdk_caltanix_CODE_CAMERA=104;
    int mosdk_caltanix_CODE_ACCESS_FINE_LOCATION=105;
    int mosdk_caltanix_CODE_ACCESS_COARSE_LOCATION=106;
    int mosdk_caltanix_CODE_READ_EXTERNAL_STORAGE=107;
    int mosdk_caltanix_CODE_WRITE_EXTERNAL_STORAGE=108;
    int mosdk_caltanix_CODE_MULTI_PERMISSION=109;
    int mosdk_caltanix_CODE_settings_page=110;
}
