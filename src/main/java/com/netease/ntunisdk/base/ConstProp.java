/*
 * Collects the shared constants of the SDK base package in one interface. Most are string keys
 * under which values are stored and looked up; the rest are small integer or string codes for
 * login types, share targets, screen orientation, languages, pay types, splash settings and
 * similar choices. Every field in an interface is implicitly public, static and final, so any
 * class can read these through the interface name or by implementing it. Most keys equal their
 * field name, but several do not, so a value should always be read or written through the constant
 * itself and never by retyping the field name as a string.
 */
package com.netease.ntunisdk.base;

/**
 * Holds only constant fields and no methods. Each field is a constant expression, so code that
 * reads one takes in its value when that code is compiled. Changing a value here therefore means
 * rebuilding every class that uses it; until then, those classes keep the old value.
 */
public interface ConstProp {
	 /**
	  * Each ENABLE_EXLOGIN_ option has a plain key and a separate _NEW key with its own string.
	  * Setting one of the pair has no effect on the other, because they are distinct keys.
	  */
	 String ENABLE_EXLOGIN_MOBILE = "ENABLE_EXLOGIN_MOBILE";
	 String ENABLE_EXLOGIN_MOBILE_NEW = "ENABLE_EXLOGIN_MOBILE_NEW";
	 String ENABLE_EXLOGIN_WEIBO = "ENABLE_EXLOGIN_WEIBO";
	 String ENABLE_EXLOGIN_WEIBO_NEW = "ENABLE_EXLOGIN_WEIBO_NEW";
	 // 扩展登陆支持QQ
	 String ENABLE_EXLOGIN_QQ = "ENABLE_EXLOGIN_QQ";
	 String ENABLE_EXLOGIN_WECHAT = "ENABLE_EXLOGIN_WECHAT";
	 // 试玩登陆
	 String ENABLE_EXLOGIN_GUEST = "ENABLE_EXLOGIN_GUEST";
	 // 试玩登陆
	 String ENABLE_EXLOGIN_GUEST_NEW = "ENABLE_EXLOGIN_GUEST_NEW";
	 String ENABLE_EXLOGIN_FACEBOOK = "ENABLE_EXLOGIN_FACEBOOK";
	 /**
	  * GOOGLEPLUS and the GOOGL key that follows are two different strings. Code that checks one
	  * of them will not see a flag stored under the other.
	  */
	 String ENABLE_EXLOGIN_GOOGLEPLUS = "ENABLE_EXLOGIN_GOOGLEPLUS";
	 // google登陆
	 String ENABLE_EXLOGIN_GOOGL = "ENABLE_EXLOGIN_GOOGL";
	 String ENABLE_EXLOGIN_LINE = "ENABLE_EXLOGIN_LINE";
	 // 扩展登陆显示navtive登陆
	 String ENABLE_EXLOGIN_NATIVE = "ENABLE_EXLOGIN_NATIVE";
	 // 是否启用客户端实现签名简单的游戏联合登录
	 String ENABLE_CLIENT_SAUTH = "ENABLE_CLIENT_SAUTH";
	 /**
	  * The public static final on these lines only restates what the interface already implies, so
	  * removing it would change nothing. The INNER_MODE_ values equal their names.
	  */
	 public static final String INNER_MODE_AAS_AUTO_GUESTBIND = "INNER_MODE_AAS_AUTO_GUESTBIND";// 自动绑定临时账号
	 public static final String INNER_MODE_ADVERTISING_CHANNEL = "INNER_MODE_ADVERTISING_CHANNEL";//广告渠道
	 public static final String INNER_MODE_SECOND_CHANNEL = "INNER_MODE_SECOND_CHANNEL";//二次计费的渠道
	 public static final String INNER_MODE_SPECIAL_LOGIN_CHANNEL = "INNER_MODE_SPECIAL_LOGIN_CHANNEL";
	 /**
	  * The field is named MODE_, but its value uses the FEATURE_ prefix, the same as the MODE_
	  * block further down. A lookup by the literal "MODE_NEED_UNITED_LOGIN" therefore finds
	  * nothing.
	  */
	 public static final String MODE_NEED_UNITED_LOGIN = "FEATURE_NEED_UNITED_LOGIN";
	 public static final String INNER_MODE_NO_PAY = "INNER_MODE_NO_PAY";//禁用支付的渠道

	 /**
	  * PFKEY and PF, declared further down, are separate keys with different strings.
	  */
	 String PFKEY = "PFKEY";
	 String NEED_AAS = "NEED_AAS";
	 String TIMESTAMP = "TIMESTAMP";
	 String TIMELINE_KEY = "TIMELINE_KEY";
	 /**
	  * LISTENER_CB_CALLER, LISTENER_CB_UI and LISTENER_CB_GL take the values 0, 1 and 2. They are
	  * plain ints rather than an enum, so the language does not check a value against this set.
	  */
	 int LISTENER_CB_CALLER = 0;
	 int LISTENER_CB_UI = 1;
	 // SDK回调游戏线程
	 int LISTENER_CB_GL = 2;
	 /**
	  * PAY_COOLPAD is the only int constant with the PAY_ prefix. The other PAY_ constants are
	  * lowercase method strings, and the two PAYTYPE_ codes come later.
	  */
	 int PAY_COOLPAD = 6;
	 // 渠道ID
	 String CHANNEL_ID = "CHANNEL_ID";
	 // 渠道本地对应的SDK名
	 String SDK_NAME = "SDK_NAME";
	 /**
	  * CHANNEL_EXT_INFO and DERIVE_CHANNEL, like the channel keys around them, are key names whose
	  * value equals the field name.
	  */
	 String CHANNEL_EXT_INFO = "CHANNEL_EXT_INFO";
	 String DERIVE_CHANNEL = "DERIVE_CHANNEL";
	 String GAMEID = "GAMEID";
	 String PRI_SP = "PRI_SP";
	 String PRI_SAC = "PRI_SAC";
	 String CHANNEL_UNKNOW = "CHANNEL_UNKNOW";
	 String CPID = "CPID";
	 String CPCODE = "CPCODE";
	 /**
	  * The ECHOES_ group keys each hold one item, such as an app version, a server list, user
	  * status, avatar id, tid, url, dump id or custom log. Each value repeats its field name.
	  */
	 String ECHOES_APPVER = "ECHOES_APPVER";
	 String ECHOES_SERVERLIST = "ECHOES_SERVERLIST";
	 String ECHOES_USR_STATUS = "ECHOES_USR_STATUS";
	 String ECHOES_USR_AVATARID = "ECHOES_USR_AVATARID";
	 String ECHOES_TID = "ECHOES_TID";
	 String ECHOES_URL = "ECHOES_URL";
	 String ECHOES_DUMPID = "ECHOES_DUMPID";
	 String ECHOES_CUSTOM_LOG = "ECHOES_CUSTOM_LOG";
	 String ONE_PASSID = "ONE_PASSID";
	 String HAS_3N = "HAS_3N";
	 // UID字段
	 String UID = "UIN";
	 String FULL_UID = "FULL_UIN";
	 String INVALID_UID = "";
	 // 伪Uid
	 String PSEUDO_UID = "0";
	 // 登录设备id
	 String GB_DEVICE_ID = "GB_DEVICE_ID";
	 /**
	  * TRANS_ID and CLIENT_LOGIN_SN are separate keys, even though both relate to one login
	  * exchange.
	  */
	 String TRANS_ID = "TRANS_ID";
	 // 服务器此次登录流水号
	 String CLIENT_LOGIN_SN = "CLIENT_LOGIN_SN";
	 // 游客登录
	 int AUTH_NATIVE = 1;
	 // unlogin
	 int AUTH_UNLOGIN = 0;
	 int AUTH_GUEST = 2;
	 // 第三方登录
	 int AUTH_WEIBO = 3;
	 int AUTH_FACEBOOK = 4;
	 int AUTH_GOOGLE = 5;
	 // 手机号登录
	 int AUTH_MOBILE = 6;
	 int AUTH_QQ = 7;
	 int AUTH_WEIXIN = 8;
	 /**
	  * Every AUTH_ code is unique, but the codes are not declared in numeric order: AUTH_91 is 10
	  * and comes before AUTH_DUOKU at 9. No constant here takes 12 or 27, and the highest code is
	  * AUTH_MOWANG at 29. Any new code must avoid the existing values.
	  */
	 int AUTH_91 = 10;
	 int AUTH_DUOKU = 9;
	 int AUTH_BEETALK = 11;
	 int AUTH_XIANLIAO = 23;
	 int AUTH_KAKAO = 13;
	 int AUTH_TWITTER = 14;
	 int AUTH_DMM = 15;
	 int AUTH_PSN = 22;
	 int AUTH_STEAM = 16;
	 int AUTH_NINTENDO = 24;
	 int AUTH_MOWANG = 29;
	 int AUTH_DOUYIN = 25;
	 int AUTH_AMAZONE = 17;
	 int AUTH_YIXIN = 21;
	 int AUTH_VK = 28;
	 int AUTH_LINE = 18;
	 int AUTH_LINE_GAME = 19;
	 int AUTH_BATTLE = 20;
	 int AUTH_MOBILE_NOT_NETEASE = 26;
	 /**
	  * AUTH_CHANNEL is a key name, not one of the integer AUTH_ codes above it.
	  */
	 String AUTH_CHANNEL = "AUTH_CHANNEL";
	 // 登录认证方式名
	 String NT_AUTH_NAME_91 = "91";
	 String NT_AUTH_NAME_AMAZON = "amazon";
	 String NT_AUTH_NAME_BATTLE = "battle";
	 String NT_AUTH_NAME_BEETALK = "beetalk";
	 String NT_AUTH_NAME_DMM = "dmm";
	 String NT_AUTH_NAME_DOUYIN = "douyin";
	 String NT_AUTH_NAME_DUOKU = "duoku";
	 String NT_AUTH_NAME_FACEBOOK = "facebook";
	 String NT_AUTH_NAME_GARENA = "garena";
	 String NT_AUTH_NAME_GOOGLE = "google";
	 String NT_AUTH_NAME_GUEST = "guest";
	 String NT_AUTH_NAME_GameCenter = "gamecenter";
	 String NT_AUTH_NAME_JOYBOMB = "joybomb";
	 String NT_AUTH_NAME_KAKAO = "kakao";
	 String NT_AUTH_NAME_LINE = "line";
	 String NT_AUTH_NAME_LINE_GMAE = "linegame";
	 String NT_AUTH_NAME_MOBILE = "mobile";
	 String NT_AUTH_NAME_MOBILE_NOT_NETEASE = "mobileNotNetease";
	 String NT_AUTH_NAME_MOWANG = "mowang";
	 String NT_AUTH_NAME_NATIVE = "native";
	 String NT_AUTH_NAME_NINTENDO = "nintendo";
	 String NT_AUTH_NAME_PSN = "psn";
	 String NT_AUTH_NAME_QQ = "qq";
	 String NT_AUTH_NAME_STEAM = "steam";
	 String NT_AUTH_NAME_TWITTER = "twitter";
	 String NT_AUTH_NAME_UNLOGIN = "unlogin";
	 String NT_AUTH_NAME_VK = "vk";
	 String NT_AUTH_NAME_WECHAT = "wechat";
	 String NT_AUTH_NAME_WEIBO = "weibo";
	 String NT_AUTH_NAME_XIANLIAO = "xianliao";
	 String NT_AUTH_NAME_YIXIN = "yixin";
	 // 登录和SDK服务器之间的session
	 String SESSION = "SESSION";
	 /**
	  * INVALID_DEVICE_ID is a fixed string value, not a key, so code can compare a device id
	  * against it. NO_ANDROIDID on the next line is a key whose value equals its name.
	  */
	 String INVALID_DEVICE_ID="unknown_device";
	 String NO_ANDROIDID = "NO_ANDROIDID";
	 String DOMAIN = "DOMAIN";
	 String GAME_SUPPORT_LANGUAGE = "GAME_SUPPORT_LANGUAGE";
	 String GAME_SELECT_LANGUAGE = "GAME_SELECT_LANGUAGE";
	 String NT_ERROR_CODE = "NT_ERROR_CODE";
	 String NT_LINE_ERROR_CODE = "NT_LINE_ERROR_CODE";
	 String START_INTENT_URI = "START_INTENT_URI";

	 /**
	  * The four CCTYPE_ values each equal their field name, and CCTYPE_UNKNOW covers anything not
	  * matched by the other three.
	  */
	 String CCTYPE_CMCC = "CCTYPE_CMCC";
	 String CCTYPE_CTCC = "CCTYPE_CTCC";
	 String CCTYPE_CUCC = "CCTYPE_CUCC";
	 String CCTYPE_UNKNOW = "CCTYPE_UNKNOW";
	 
	 String PF = "PF";
	 /**
	  * GAME_REGION_ values are two-letter uppercase strings, stored under the GAME_REGION key
	  * declared further down.
	  */
	 String GAME_REGION_CN = "CN";
	 String GAME_REGION_US = "US";
	 String GAME_REGION_AS = "AS";
	 String GAME_REGION_SA = "SA";
	 String GAME_REGION_JP = "JP";
	 /**
	  * LANGUAGE_CODE is the key; the constants after it are its values. All the values are
	  * uppercase, with underscores for the variants, so a lowercase tag such as "en" does not
	  * equal LANGUAGE_CODE_EN under String.equals. AUTO is a value of its own, separate from any
	  * language.
	  */
	 String LANGUAGE_CODE = "LANGUAGE_CODE";
	 String LANGUAGE_CODE_AUTO = "AUTO";
	 String LANGUAGE_CODE_AR = "AR";
	 String LANGUAGE_CODE_DE = "DE";
	 String LANGUAGE_CODE_EN = "EN";
	 String LANGUAGE_CODE_ES = "ES";
	 String LANGUAGE_CODE_ES_EUR = "ES_EUR";
	 String LANGUAGE_CODE_FR = "FR";
	 String LANGUAGE_CODE_IN = "IN";
	 String LANGUAGE_CODE_IT = "IT";
	 String LANGUAGE_CODE_JA = "JA";
	 String LANGUAGE_CODE_KO = "KO";
	 String LANGUAGE_CODE_MS = "MS";
	 String LANGUAGE_CODE_NL = "NL";
	 String LANGUAGE_CODE_PT = "PT";
	 String LANGUAGE_CODE_PT_EUR = "PT_EUR";
	 String LANGUAGE_CODE_RU = "RU";
	 String LANGUAGE_CODE_TH = "TH";
	 String LANGUAGE_CODE_TR = "TR";
	 String LANGUAGE_CODE_VI = "VI";
	 String LANGUAGE_CODE_ZH_CN = "ZH_CN";
	 String LANGUAGE_CODE_ZH_HANS = "ZH_HANS";
	 String LANGUAGE_CODE_ZH_HANT = "ZH_HANT";
	 String LANGUAGE_CODE_ZH_HK = "ZH_HK";
	 String LANGUAGE_CODE_ZH_TW = "ZH_TW";

	 /**
	  * OFFER_ID, SDK_SERVER_URL, SERVER_ID and USER_ID are key names; each value equals the field
	  * name.
	  */
	 String OFFER_ID = "OFFER_ID";
	 String EXIT_CALLER_THREAD = "EXIT_CALLER_THREAD";
	 String SDK_SERVER_URL = "SDK_SERVER_URL";
	 String SERVER_ID = "SERVER_ID";
	 String USER_ID = "USER_ID";
	 /**
	  * The MONTHTYPE_ values are the strings "1", "2" and "0", not ints. They are stored under the
	  * MONTHTYPE key three lines down, so an int 1 never equals MONTHTYPE_SUBMONTH.
	  */
	 String MONTHTYPE_SUBMONTH = "1";
	 String MONTHTYPE_UNSUBMONTH = "2";
	 String MONTHTYPE_OTHER = "0";
	 String MONTHTYPE = "MONTHTYPE";
	 String GAME_NAME = "GAME_NAME";
	 String GAME_VERSION = "GAME_VERSION";
	 String GAME_ENGINE = "GAME_ENGINE";
	 String GAME_REGION = "GAME_REGION";
	 String GAME_UID = "GAME_UID";
	 /**
	  * ENGINE_ codes run from 0 to 3, with no gaps. They are ints, and GAME_ENGINE and
	  * ENGINE_VERSION are the string keys near them.
	  */
	 int ENGINE_COCOS = 0;
	 int ENGINE_UNITY3D = 1;
	 int ENGINE_NEOX = 2;
	 int ENGINE_UNREAL = 3;
	 String ENGINE_VERSION = "ENGINE_VERSION";
	 /**
	  * FAIL_ACTIVITY_CALSSS and SUCCESS_ACTIVITY_CALSSS are key names whose values match the field
	  * names exactly, spelling included. A lookup must use the constants.
	  */
	 String FAIL_ACTIVITY_CALSSS = "FAIL_ACTIVITY_CALSSS";
	 String SUCCESS_ACTIVITY_CALSSS = "SUCCESS_ACTIVITY_CALSSS";
	 // 防沉迷开关
	 String IS_ANTI_ADDICTION = "IS_ANTI_ADDICTION";
	 String APPID="APPID";
	 String LOGIN_TYPE = "LOGIN_TYPE";
	 /**
	  * The PAY_ method values are lowercase and differ from their field names, for example
	  * PAY_YUNSHANFUPAY is "yunshanfu". Comparisons must use these constants.
	  */
	 String PAY_WEIXINPAY = "weixinpay";// 微信支付
	 String PAY_WEIXINPAYQR = "weixinpayqr";// 微信扫码支付
	 String PAY_ALIPAYQR = "alipayqr";// 支付宝扫码支付
	 String PAY_TENPAYQR = "tenpayqr";// 财付通扫码支付
	 String PAY_ALIPAY = "alipay";// 支付宝
	 String PAY_UNIONPAY = "unionpay";// 银联支付
	 String PAY_BANKCARD = "bankcard";// 储蓄卡
	 String PAY_ECARD = "ecard";// 易卡支付
	 String PAY_MOBILECARD = "mobilecard";// 移动通联
	 String PAY_EPAY = "epay";// 易宝
	 String PAY_SMSPAY = "smspay";// 短信支付
	 String PAY_YUNSHANFUPAY = "yunshanfu";// 云闪付
	 String PAY_TENPAY = "tenpay";// 财付通
   /**
    * The constants from here on are indented differently, but that has no effect, since every
    * interface field is public, static and final either way.
    */
   String PRODUCT_NAME_PREFIX = "PRODUCT_NAME_PREFIX";
   String LOGIN_STAT = "LOGIN_STAT";
   String LAUNCHER_NAME="LAUNCHER_NAME";
   String DEBUG_LOG="DEBUG_LOG";
   String SINGLE_CB = "SINGLE_CB";
   // IAP相关参数
   String PURCHASE_REG_SERVER = "PURCHASE_REG_SERVER";

   String USER_KEY = "USER_KEY";
   // 支付产品的道具代号
   String PRODUCT_CODE = "PRODUCT_CODE";
   
   String GAS_GOODS_CART = "GAS_GOODS_CART";//gas道具加入购物车
   String FLOW_CODE = "FLOW_CODE";
   String FLOW_KEY = "FLOW_KEY";
   String WEBVIEW_BKCOLOR = "WEBVIEW_BKCOLOR";
   /**
    * The background colour values are the strings "1" and "0", which belong under the
    * WEBVIEW_BKCOLOR key on the line above.
    */
   String WEBVIEW_BKCOLOR_TRANSPARENT = "1";// 透明色
   String WEBVIEW_BKCOLOR_WHITE = "0";// 白色
   String WEBVIEW_CLBTN = "WEBVIEW_CLBTN";
   String WEBVIEW_FULLFIT = "WEBVIEW_FULLFIT";// 独立webview界面是否全屏
   String ENABLE_CHANNEL_QRCODESCANNER = "ENABLE_CHANNEL_QRCODESCANNER";
   String ENABLE_UNISDK_PERMISSION_UI = "ENABLE_UNISDK_PERMISSION_UI";
   String USERINFO_ROLE_TYPE_ID="USERINFO_ROLE_TYPE_ID";
   String USERINFO_ROLE_TYPE_NAME="USERINFO_ROLE_TYPE_NAME";
   String USERINFO_GANG_ROLE_ID="USERINFO_GANG_ROLE_ID";
   String USERINFO_GANG_ROLE_NAME="USERINFO_GANG_ROLE_NAME";
   String USERINFO_GANG_ID="USERINFO_GANG_ID"; //帮派ID
   String USERINFO_GANG_NAME="USERINFO_GANG_NAME";//帮派名
   String USERINFO_HOSTNAME="USERINFO_HOSTNAME";  // 区服名
   String USERINFO_MENPAI_ROLE_ID="USERINFO_MENPAI_ROLE_ID"; //身份ID
   String USERINFO_MENPAI_ROLE_NAME="USERINFO_MENPAI_ROLE_NAME";//身份名
   String USERINFO_MENPAI_ID="USERINFO_MENPAI_ID"; //门派ID
   String USERINFO_MENPAI_NAME="USERINFO_MENPAI_NAME";//门派名
   String USERINFO_DATATYPE="USERINFO_DATATYPE"; //上报类型 登录1,创建角色2,升级3
   /**
    * These ints are the codes for the USERINFO_DATATYPE key. The string USERINFO_STAGE_ values
    * below describe similar moments under a separate key, and nothing here converts between the
    * two schemes.
    */
   int USERINFO_DATATYPE_ENTER_SERVER=1;
   int USERINFO_DATATYPE_CREATE_ROLE=2;
   int USERINFO_DATATYPE_LEVEL_UP=3;
   String USERINFO_ROLE_LEVELMTIME="USERINFO_ROLE_LEVELMTIME"; //角色等级变化
   String USERINFO_ROLE_CTIME="USERINFO_ROLE_CTIME";//角色创角时间
   /**
    * USERINFO_STAGE is the key, and the USERINFO_STAGE_ constants after it are its values. Each
    * value equals its field name, so they can be compared by string equality.
    */
   String USERINFO_STAGE="USERINFO_STAGE";//数据上报阶段
   String USERINFO_STAGE_ENTER_MAIN="USERINFO_STAGE_ENTER_MAIN";//初始化状态
   String USERINFO_STAGE_CHOOSE_SERVER="USERINFO_STAGE_CHOOSE_SERVER";//选服状态
   String USERINFO_STAGE_CREATE_ROLE="USERINFO_STAGE_CREATE_ROLE";//创角状态
   String USERINFO_STAGE_LEVEL_UP="USERINFO_STAGE_LEVEL_UP";//升级状态
   String USERINFO_STAGE_ENTER_SERVER="USERINFO_STAGE_ENTER_SERVER";//登录服务器成功
   String USERINFO_STAGE_LEAVE_SERVER="USERINFO_STAGE_LEAVE_SERVER";//离开服务器
   String USERINFO_STAGE_PAY="USERINFO_STAGE_PAY";//支付过程中
   String USERINFO_STAGE_PAY_SUCESS="USERINFO_STAGE_PAY_SUCESS";//支付完成
   String USERINFO_GOLD_1="USERINFO_GOLD_1";//代币1
   String USERINFO_GOLD_2="USERINFO_GOLD_2";//代币2
   String USERINFO_NAME="USERINFO_NAME";//角色名
   String USERINFO_UID="USERINFO_UID";//登录用的UID
   String USERINFO_AID="USERINFO_AID";//帮会ID
   String USERINFO_ORG="USERINFO_ORG";//帮会名
   String USERINFO_RANK_LEVEL="USERINFO_RANK_LEVEL";//段位
   String USERINFO_RANK_LEVEL_2="USERINFO_RANK_LEVEL_2";//段位积分
   String USERINFO_RANK_EXP="USERINFO_RANK_EXP";//经验
   String USERINFO_RANK_EXP_2="USERINFO_RANK_EXP_2";//赛季经验
   String USERINFO_GRADE="USERINFO_GRADE";//战队品质
   String USERINFO_AVG_KD="USERINFO_AVG_KD";//平均KD
   String USERINFO_MAX_KD="USERINFO_MAX_KD";//最大KD
   String USERINFO_MAX_CK="USERINFO_MAX_CK";//最高连杀
   /**
    * Unlike the other USERINFO_ keys, REGION_ID and REGION_NAME use the lowercase strings
    * "region_id" and "region_name" rather than their field names.
    */
   String USERINFO_REGION_ID="region_id";//国家ID
   String USERINFO_REGION_NAME="region_name";//国家名
   String USERINFO_HOSTID="USERINFO_HOSTID";  // 区服ID
   String USERINFO_EXP="USERINFO_EXP";
   String USERINFO_SUM_PAY="USERINFO_SUM_PAY";
   String USERINFO_VIP="USERINFO_VIP";

   /**
    * From here the USERINFO_ keys come without comments. Each value still equals its field name.
    */
   String USERINFO_BALANCE="USERINFO_BALANCE";
   String USERINFO_VICE_WEAPON_ID="USERINFO_VICE_WEAPON_ID";
   String USERINFO_TOTAL_HEAD="USERINFO_TOTAL_HEAD";
   String USERINFO_TOTAL_KILL="USERINFO_TOTAL_KILL";
   String USERINFO_CAPABILITY="USERINFO_CAPABILITY";
   String USERINFO_FRIEND="USERINFO_FRIEND";
   String USERINFO_NUMBER="USERINFO_NUMBER";
   String USERINFO_VIP_SCORE="USERINFO_VIP_SCORE";
   String USERINFO_CUP_COUNT_1="USERINFO_CUP_COUNT_1";
   String USERINFO_CUP_COUNT_2="USERINFO_CUP_COUNT_2";
   String USERINFO_RANKING="USERINFO_RANKING"; //排行榜排名
   String USERINFO_BALANCE_ARRAY="USERINFO_BALANCE_ARRAY";
   /**
    * USERINFO_EXT_KEY and USERINFO_EXT_VALUE are two keys meant to be set together, holding a
    * custom name and its value.
    */
   String USERINFO_EXT_KEY="USERINFO_EXT_KEY";  //游戏自定义参数Key
   String USERINFO_EXT_VALUE="USERINFO_EXT_VALUE"; //游戏自定义参数Value
   String USERINFO_MAIN_WEAPON_ID="USERINFO_MAIN_WEAPON_ID";
   String WEBVIEW_SUPPORT_BACK_KEY = "WEBVIEW_SUPPORT_BACK_KEY";
   /**
    * SWRVE_FUNC is the key, and the SWRVE_FUNC_ constants are its values. The parameter keys after
    * them are grouped by prefix (EVENT_, IAP_, USERUPDATE_, PURCHASE_, CURRENCYGIVEN_), and each
    * prefix matches one FUNC_ value.
    */
   String SWRVE_FUNC = "SWRVE_FUNC";
   String SWRVE_FUNC_CURRENCYGIVEN = "SWRVE_FUNC_CURRENCYGIVEN";
   String SWRVE_FUNC_EVENT = "SWRVE_FUNC_EVENT";
   String SWRVE_FUNC_IAP = "SWRVE_FUNC_IAP";
   String SWRVE_FUNC_PURCHASE = "SWRVE_FUNC_PURCHASE";
   String SWRVE_FUNC_USERUPDATE = "SWRVE_FUNC_USERUPDATE";
   String SWRVE_EVENT_NAME = "SWRVE_EVENT_NAME";
   String SWRVE_EVENT_PAYLOAD = "SWRVE_EVENT_PAYLOAD";
   String SWRVE_IAP_CURRENCY = "SWRVE_IAP_CURRENCY";
   String SWRVE_IAP_PRODUCTID = "SWRVE_IAP_PRODUCTID";
   String SWRVE_IAP_PRODUCTPRICE = "SWRVE_IAP_PRODUCTPRICE";
   String SWRVE_IAP_QUANTITY = "SWRVE_IAP_QUANTITY";
   String SWRVE_IAP_REWARDS = "SWRVE_IAP_REWARDS";


   String SWRVE_USERUPDATE_ATTRIBUTES = "SWRVE_USERUPDATE_ATTRIBUTES";
   String SWRVE_PURCHASE_CURRENCY = "SWRVE_PURCHASE_CURRENCY";
   String SWRVE_PURCHASE_ITEM = "SWRVE_PURCHASE_ITEM";
   String SWRVE_PURCHASE_COST = "SWRVE_PURCHASE_COST";
   String SWRVE_PURCHASE_QUANTITY = "SWRVE_PURCHASE_QUANTITY";
   String SWRVE_CURRENCYGIVEN_CURRENCY = "SWRVE_CURRENCYGIVEN_CURRENCY";
   String SWRVE_CURRENCYGIVEN_AMOUNT = "SWRVE_CURRENCYGIVEN_AMOUNT";
   String SWRVE_RESOURCE = "SWRVE_RESOURCE";
   /**
    * Each init, login and pay outcome has its own distinct code. The values are neither
    * consecutive nor ordered, so one code cannot be worked out from another, and each must be
    * referenced by name.
    */
   public static final int COLLECT_SDKINIT_BEGIN = 60;
   public static final int COLLECT_SDKINIT_SUCC = 37;
   public static final int COLLECT_SDKINIT_FAIL = 7;
   public static final int COLLECT_SDKLOGIN_SUCC = 38;
   public static final int COLLECT_SDKLOGIN_FAIL = 8;
   public static final int COLLECT_SDKPAY_SUCC = 39;
   public static final int COLLECT_SDKPAY_FAIL = 9;
   //不展示弹框
   String DISABLE_AUTO_TIMEOUT_ALERT = "DISABLE_AUTO_TIMEOUT_ALERT";
   String SCR_ORIENTATION = "SCR_ORIENTATION";
   /**
    * SCR_ORIENTATION is the key, and the E_SO_ codes run from 1 to 6. They are declared out of
    * numeric order, with landscape 2 first and reverse landscape 3 last.
    */
   int E_SO_LANDSCAPE = 2;
   int E_SO_PORTRAIT = 1;
   int E_SO_PORTRAIT_SENSOR = 6;
   int E_SO_AUTO = 4;
   int E_SO_LANDSCAPE_SENSOR = 5;
   int E_SO_LANDSCAPE_REVERSE = 3;
   String NEED_PLAY_GAME_SERVICE = "NEED_PLAY_GAME_SERVICE"; // Google play game service
   String DEVICE_HAS_POST_DATA = "DEVICE_HAS_POST_DATA";  //设备信息是否已提交
   String DEVICE_IP="DEVICE_IP";
   String PROTOCOL_GAMEID = "PROTOCOL_GAMEID";
   /**
    * Each *_CALLER_THREAD constant is a separate key for its own feature group. Setting one of
    * them does not affect the others.
    */
   String FRIEND_CALLER_THREAD = "FRIEND_CALLER_THREAD";
   String SHARE_CALLER_THREAD = "SHARE_CALLER_THREAD";
   String LEAVE_SDK_CALLER_THREAD = "LEAVE_SDK_CALLER_THREAD";
   String LOGOUT_CALLER_THREAD = "LOGOUT_CALLER_THREAD";
   String LOGIN_CALLER_THREAD = "LOGIN_CALLER_THREAD";
   String WEB_LOGIN_CALLER_THREAD = "WEB_LOGIN_CALLER_THREAD";
   String WEBVIEW_CALLER_THREAD = "WEBVIEW_CALLER_THREAD";
   String ORDER_CALLER_THREAD = "ORDER_CALLER_THREAD";
   String CONTROLLER_CALLER_THREAD = "CONTROLLER_CALLER_THREAD";
   String CONTINUE_CALLER_THREAD = "CONTINUE_CALLER_THREAD";
   /**
    * ALLOW_CONTINUE_PAY and HAS_PAY_CB are key names placed among the thread keys; their values
    * equal their names.
    */
   String ALLOW_CONTINUE_PAY = "ALLOW_CONTINUE_PAY";
   String HAS_PAY_CB = "HAS_PAY_CB";
   String VERIFY_CALLER_THREAD = "VERIFY_CALLER_THREAD";
   String CODESCANNER_CALLER_THREAD = "CODESCANNER_CALLER_THREAD";
   String EXTEND_FUNC_CALLER_THREAD = "EXTEND_FUNC_CALLER_THREAD";
   String PUSH_CALLER_THREAD = "PUSH_CALLER_THREAD";
   String QRCODE_CALLER_THREAD = "QRCODE_CALLER_THREAD";
   String QUERYSKUDETAILS_CALLER_THREAD = "QUERYSKUDETAILS_CALLER_THREAD";
   String QUEST_CALLER_THREAD = "QUEST_CALLER_THREAD";
   String RANK_CALLER_THREAD = "RANK_CALLER_THREAD";
   String SHOW_VIEW_THREAD = "SHOW_VIEW_THREAD";
   String CC_PERFORMANCE = "CC_PERFORMANCE";
   /**
    * CC_PERFORMANCE takes these codes, where good is 0, soso is 1 and not supported is -1. Because
    * of the -1, a check for "not good" must test equality and not a sign.
    */
   int CC_PERFORMANCE_GOOD = 0;
   int CC_PERFORMANCE_SOSO = 1;
   int CC_PERFORMANCE_NOT_SUPPORT = -1;
   String CC_SHOW_FPS_SETTING = "CC_SHOW_FPS_SETTING";// 是否打开引擎层的fps显示
   String CC_DEFAULT_FPS = "CC_DEFAULT_FPS";// 引擎层的fps默认帧率
   String CC_WINDOW_STATE = "CC_WINDOW_STATE";//游戏hide show状态
   String SHOULDSCCPAUSED = "SHOULDSCCPAUSED";
   String PROTOCOL_FINISH_CALLER_THREAD = "PROTOCOL_FINISH_CALLER_THREAD";
   String SPLASH_COLOR = "SPLASH_COLOR";
   String FLOAT_BTN_POS = "FLOAT_BTN_POS";
   String WELCOME_WINDOW_TYPE = "WELCOME_WINDOW_TYPE";
   String SPLASH_PNG_SCALE_TYPE = "SPLASH_PNG_SCALE_TYPE";
   String CP_KEY = "CP_KEY";
   String FORUM_TITLE = "FORUM_TITLE";
   String FORUM_URL="FORUM_URL";

   /**
    * The UNISDK_ keys below each equal their field name. That includes the URL keys, whose values
    * are key names and not addresses.
    */
   String UNISDK_LOG_STATUS = "UNISDK_LOG_STATUS";
   String UNISDK_SERVER_KEY = "UNISDK_SERVER_KEY";
   String UNISDK_SERVER_PRIVATEPARAM = "UNISDK_SERVER_PRIVATEPARAM";
   String UNISDK_SERVER_EXTPARAM = "UNISDK_SERVER_EXTPARAM";
   String UNISDK_GUEST_LOGIN_STATE = "UNISDK_GUEST_LOGIN_STATE";
   String UNISDK_SERVER_MODE = "UNISDK_SERVER_MODE";
   String UNISDK_LOGIN_JSON = "UNISDK_LOGIN_JSON";
   String UNISDK_EXT_INFO  = "UNISDK_EXT_INFO";
   String UNISDK_SERVER_URL="UNISDK_SERVER_URL";
   String UNISDK_QUERYORDER_URL="UNISDK_QUERYORDER_URL";
   String UNISDK_CONSUMEORDER_URL="UNISDK_CONSUMEORDER_URL";
   String UNISDK_CREATEINDEX_URL="UNISDK_CREATEINDEX_URL";
   String UNISDK_CREATEORDER_URL="UNISDK_CREATEORDER_URL";
   String UNISDK_DRPF_URL="UNISDK_DRPF_URL";
   String UNISDK_LBS_URL="UNISDK_LBS_URL";
   String UNISDK_DEVICE_ID = "UNISDK_DEVICE_ID";
   String UNISDK_HAS_LOCAL_GUEST_ACCOUNT = "UNISDK_HAS_LOCAL_GUEST_ACCOUNT";
   String UNISDK_HEIGHT = "UNISDK_HEIGHT";
   String UNISDK_WIDTH = "UNISDK_WIDTH";
   String UNISDK_JF_CREATEINDEX = "UNISDK_JF_CREATEINDEX";
   String UNISDK_JF_EXT_CID = "UNISDK_JF_EXT_CID";
   String UNISDK_JF_GAS3 = "UNISDK_JF_GAS3";
   String UNISDK_JF_GAS3_URL = "UNISDK_JF_GAS3_URL";
   String UNISDK_JF_GAS3_WEB = "UNISDK_JF_GAS3_WEB";
   String UNISDK_JF_GAS_TOKEN = "UNISDK_JF_GAS_TOKEN";
   String UNISDK_JF_GET_SDKUID = "UNISDK_JF_GET_SDKUID";
   String UNISDK_JF_RULES_HOST = "UNISDK_JF_RULES_HOST";
   String UNISDK_JF_TIMEOUT = "UNISDK_JF_TIMEOUT";
   String UNISDK_QRCODE_FILE = "UNISDK_QRCODE_FILE";
   String UNISDK_UNIPATCH_CHECK_URL = "UNISDK_UNIPATCH_CHECK_URL";
   String UNISDK_UNIPATCH_LOG_URL = "UNISDK_UNIPATCH_LOG_URL";
   String EXTRA_DEVICE_INFO = "EXTRA_DEVICE_INFO";
   String EXTRA_DATA = "EXTRA_DATA";
   /**
    * DEVICE_INFO_SUCCESS is 0 and DEVICE_INFO_FAIL is -1, following the usual zero-for-success
    * rule.
    */
   int DEVICE_INFO_SUCCESS = 0;
   int DEVICE_INFO_FAIL = -1;   // 获取失败
   /**
    * Unlike the keys around it, this constant and the next hold full addresses rather than key
    * names. The first ends in a slash, and the second does not.
    */
   String DEVICE_INFO_CDN_URL = "https://sdkupdate.example/ngdevice/";
   String DEVICE_INFO_POST_URL = "https://appdump.example/device";
   String DEVICE_INFO_PERFORMANCE_SCORE = "DEVICE_INFO_PERFORMANCE_SCORE"; // 性能测试总分
   String DEVICE_INFO_PERFORMANCE_SCORE_RANGE = "DEVICE_INFO_PERFORMANCE_SCORE_RANGE";  // 性能测试分级
   /**
    * This key differs from DEVICE_INFO_PERFORMANCE_SCORE only by its trailing underscore, so the
    * two are distinct keys and are easily confused.
    */
   String DEVICE_INFO_PERFORMANCE_SCORE_ = "DEVICE_INFO_PERFORMANCE_SCORE_";
   String DEVICE_INFO_AVAILABLE_INTERNAL_MEMORY="DEVICE_INFO_AVAILABLE_INTERNAL_MEMORY";
   String DEVICE_INFO_TOTAL_INTERNAL_MEMORY="DEVICE_INFO_TOTAL_INTERNAL_MEMORY";
   String DEVICE_INFO_TOTAL_MEMORY = "DEVICE_INFO_TOTAL_MEMORY";
   String DEVICE_INFO_FREE_MEMORY = "DEVICE_INFO_FREE_MEMORY";
   String DEVICE_INFO_CPU_NAME = "DEVICE_INFO_CPU_NAME";
   String DEVICE_INFO_CPU_TYPE = "DEVICE_INFO_CPU_TYPE";
   String DEVICE_INFO_CPU_MAX_FREQ_KHZ = "DEVICE_INFO_CPU_MAX_FREQ_KHZ";
   String DEVICE_INFO_CPU_MIN_FREQ_KHZ = "DEVICE_INFO_CPU_MIN_FREQ_KHZ";
   String DEVICE_INFO_CPU_CORES_COUNT = "DEVICE_INFO_CPU_CORES_COUNT";
   String DEVICE_INFO_MODEL = "DEVICE_INFO_MODEL";
   String DEVICE_INFO_FINGERPRINT = "DEVICE_INFO_FINGERPRINT";
   String DEVICE_INFO_MANUFACTURER = "DEVICE_INFO_MANUFACTURER";
   String DEVICE_INFO_BOARD = "DEVICE_INFO_BOARD";
   String DEVICE_INFO_HARDWARE = "DEVICE_INFO_HARDWARE";
   String DEVICE_INFO_RELEASE = "DEVICE_INFO_RELEASE";
   String DEVICE_INFO_ROM_VERSION = "DEVICE_INFO_ROM_VERSION";
   String DEVICE_INFO_SDK_INT = "DEVICE_INFO_SDK_INT";
   String DEVICE_INFO_SCREEN_INCH = "DEVICE_INFO_SCREEN_INCH";
   String DEVICE_INFO_SCREEN_PIXEL = "DEVICE_INFO_SCREEN_PIXEL";
   String DEVICE_INFO_SCREEN_DPI = "DEVICE_INFO_SCREEN_DPI";
   String DEVICE_INFO_XDPI_YDPI = "DEVICE_INFO_XDPI_YDPI";
   String DEVICE_INFO_SCREEN_RESOLUTION = "DEVICE_INFO_SCREEN_RESOLUTION";
   String DEVICE_INFO_ARCH_TYPE = "DEVICE_INFO_ARCH_TYPE";
   String DEVICE_INFO_IS_ROOT = "DEVICE_INFO_IS_ROOT";
   String DEVICE_INFO_GL_VENDOR = "DEVICE_INFO_GL_VENDOR";
   String DEVICE_INFO_GL_VERSION = "DEVICE_INFO_GL_VERSION";
   String DEVICE_INFO_GL_RENDERER = "DEVICE_INFO_GL_RENDERER";
   String DEVICE_INFO_RO_BOARD_PLATFORM = "DEVICE_INFO_RO_BOARD_PLATFORM";
   String DEVICE_INFO_WEBVIEW_INFO = "DEVICE_INFO_WEBVIEW_INFO";
   String DEVICE_INFO_SUPPORTED_ABIS = "DEVICE_INFO_SUPPORTED_ABIS";
   String DEVICE_INFO_SUPPORTED_32_BIT_ABIS = "DEVICE_INFO_SUPPORTED_32_BIT_ABIS";
   String DEVICE_INFO_SUPPORTED_64_BIT_ABIS = "DEVICE_INFO_SUPPORTED_64_BIT_ABIS";
   /**
    * The DEVICE_INFO_IS_SUPPORT_ keys each name one hardware feature or sensor. Each value equals
    * its field name.
    */
   String DEVICE_INFO_IS_SUPPORT_FEATURE_NFC = "DEVICE_INFO_IS_SUPPORT_FEATURE_NFC";
   String DEVICE_INFO_IS_SUPPORT_FEATURE_NFC_HOST_CARD_EMULATION = "DEVICE_INFO_IS_SUPPORT_FEATURE_NFC_HOST_CARD_EMULATION"; // nfc
   String DEVICE_INFO_IS_SUPPORT_ACCELEROMETER = "DEVICE_INFO_IS_SUPPORT_ACCELEROMETER";
   String DEVICE_INFO_IS_SUPPORT_AMBIENT_TEMPERATURE = "DEVICE_INFO_IS_SUPPORT_AMBIENT_TEMPERATURE";
   String DEVICE_INFO_IS_SUPPORT_GAME_ROTATION_VECTOR = "DEVICE_INFO_IS_SUPPORT_GAME_ROTATION_VECTOR";
   String DEVICE_INFO_IS_SUPPORT_GEOMAGNETIC_ROTATION_VECTOR = "DEVICE_INFO_IS_SUPPORT_GEOMAGNETIC_ROTATION_VECTOR";
   String DEVICE_INFO_IS_SUPPORT_GRAVITY = "DEVICE_INFO_IS_SUPPORT_GRAVITY";
   String DEVICE_INFO_IS_SUPPORT_GYROSCOPE = "DEVICE_INFO_IS_SUPPORT_GYROSCOPE";
   String DEVICE_INFO_IS_SUPPORT_GYROSCOPE_UNCALIBRATED = "DEVICE_INFO_IS_SUPPORT_GYROSCOPE_UNCALIBRATED";
   String DEVICE_INFO_IS_SUPPORT_HEART_RATE = "DEVICE_INFO_IS_SUPPORT_HEART_RATE";
   String DEVICE_INFO_IS_SUPPORT_LIGHT = "DEVICE_INFO_IS_SUPPORT_LIGHT";
   String DEVICE_INFO_IS_SUPPORT_LINEAR_ACCELERATION = "DEVICE_INFO_IS_SUPPORT_LINEAR_ACCELERATION";
   String DEVICE_INFO_IS_SUPPORT_MAGNETIC_FIELD = "DEVICE_INFO_IS_SUPPORT_MAGNETIC_FIELD";
   String DEVICE_INFO_IS_SUPPORT_MAGNETIC_FIELD_UNCALIBRATED = "DEVICE_INFO_IS_SUPPORT_MAGNETIC_FIELD_UNCALIBRATED";
   String DEVICE_INFO_IS_SUPPORT_ORIENTATION = "DEVICE_INFO_IS_SUPPORT_ORIENTATION";
   String DEVICE_INFO_IS_SUPPORT_PICK_UP_GESTURE = "DEVICE_INFO_IS_SUPPORT_PICK_UP_GESTURE";
   String DEVICE_INFO_IS_SUPPORT_PRESSURE = "DEVICE_INFO_IS_SUPPORT_PRESSURE";
   String DEVICE_INFO_IS_SUPPORT_PROXIMITY = "DEVICE_INFO_IS_SUPPORT_PROXIMITY";
   String DEVICE_INFO_IS_SUPPORT_RELATIVE_HUMIDITY = "DEVICE_INFO_IS_SUPPORT_RELATIVE_HUMIDITY";
   String DEVICE_INFO_IS_SUPPORT_ROTATION_VECTOR = "DEVICE_INFO_IS_SUPPORT_ROTATION_VECTOR";
   String DEVICE_INFO_IS_SUPPORT_SIGNIFICANT_MOTION = "DEVICE_INFO_IS_SUPPORT_SIGNIFICANT_MOTION";
   String DEVICE_INFO_IS_SUPPORT_STEP_COUNTER = "DEVICE_INFO_IS_SUPPORT_STEP_COUNTER";
   String DEVICE_INFO_IS_SUPPORT_STEP_DETECTOR = "DEVICE_INFO_IS_SUPPORT_STEP_DETECTOR";
   String DEVICE_INFO_IS_SUPPORT_TILT_DETECTOR = "DEVICE_INFO_IS_SUPPORT_TILT_DETECTOR";
   String DEVICE_INFO_IS_SUPPORT_WAKE_GESTURE = "DEVICE_INFO_IS_SUPPORT_WAKE_GESTURE";

   /**
    * PAYTYPE_ codes 1 and 2 are ints; the PAYTYPE string key appears further down.
    */
   int PAYTYPE_STANDALONE = 1;//单机版支付
   int PAYTYPE_ONLINE = 2;//联网版支付

   /**
    * The NT_WEB_ keys name web page kinds. Each value equals its field name.
    */
   String NT_WEB_PROMOTION_MAIN = "NT_WEB_PROMOTION_MAIN";
   String NT_WEB_PROMOTION_ETC = "NT_WEB_PROMOTION_ETC";
   String NT_WEB_PROMOTION_EVENT = "NT_WEB_PROMOTION_EVENT"; // 活动详情
   String NT_WEB_FREE_CHARGEVIEW = "NT_WEB_FREE_CHARGEVIEW";
   String NT_WEB_COUPON = "NT_WEB_COUPON";
   //通知
   String NT_WEB_NOTICE_INTRO = "NT_WEB_NOTICE_INTRO";
   String NT_WEB_NOTICE_INGAME = "NT_WEB_NOTICE_INGAME";
   String NT_WEB_GAME_REVIEW = "NT_WEB_GAME_REVIEW"; // 游戏评价
   //客服中心
   String NT_WEB_CUSTOMER_SUPPORT_HOME = "NT_WEB_CUSTOMER_SUPPORT_HOME";
   String NT_WEB_CUSTOMER_SUPPORT_FAQ="NT_WEB_CUSTOMER_SUPPORT_FAQ";
   String NT_WEB_CUSTOMER_SUPPORT_INQUIRY="NT_WEB_CUSTOMER_SUPPORT_INQUIRY";
   String NT_WEB_CUSTOMER_SUPPORT_HISTORY="NT_WEB_CUSTOMER_SUPPORT_HISTORY";
   String NT_WEB_CUSTOMER_SUPPORT_GUIDE="NT_WEB_CUSTOMER_SUPPORT_GUIDE";

   /**
    * The field names carry an NT_ prefix, but their values do not; NT_COMPACT_URL is
    * "COMPACT_URL". Lookups must use the constants.
    */
   String NT_COMPACT_URL = "COMPACT_URL";
   String NT_COMPACT_LAN = "COMPACT_LAN";
   String NT_COMPACT_SHOW_AGREE_LINE = "COMPACT_SHOW_AGREE_LINE";
   String NT_COMPACT_AGREE_LINE_TEXT = "COMPACT_AGREE_LINE_TEXT";

   /**
    * These values, 0 to 2, belong under the WELCOME_WINDOW_TYPE key declared earlier.
    */
   int WELCOME_WINDOW_TYPE_DEFAULT = 0;
   int WELCOME_WINDOW_TYPE_TOAST = 1;
   int WELCOME_WINDOW_TYPE_NONE = 2;

   String PAY_CB_URL = "PAY_CB_URL";

   /**
    * E_LS_ codes 0 to 2 form a set of three login states.
    */
   int E_LS_NOT_LOGIN = 0;
   int E_LS_LOGIN_OK = 1;
   int E_LS_NEED_GS_CONFIRM = 2;
   
   /**
    * The ITEM_TYPE_ values are two-character strings, and ITEM_TYPE_ALL is "10". Because they are
    * strings, "0" or the int 0 does not match ITEM_TYPE_CONSUMABLE.
    */
   String ITEM_TYPE_CONSUMABLE = "00";      //消耗品
   String ITEM_TYPE_NON_CONSUMABLE = "01";      //非消耗品
   String ITEM_TYPE_SUBSCRIPTION = "02";      //周期性消耗品
   String ITEM_TYPE_AUTO_RECURRING_SUBSCRIPTIONS = "03";     //周期性订阅商品
   String ITEM_TYPE_ALL = "10";      //所有商品
   
   //地图定位
   String APP_LOCATION = "APP_LOCATION";
   //自定义splash类型
   String SPLASH_TYPE = "SPLASH_TYPE";
   /**
    * SPLASH_TYPE codes start at 1. The SPLASH_PNG_ scale codes below start at 0 and belong under
    * SPLASH_PNG_SCALE_TYPE, which is declared earlier.
    */
   int SPLASH_TYPE_PNG = 1;
   int SPLASH_TYPE_MEDIA = 2;
   //自定义启动png 的显示方式
   int SPLASH_PNG_CENTER_INSIDE = 0;
   int SPLASH_PNG_CENTER_CROP = 1;
   //自定义splash启动时间
   String SPLASH_TIME = "SPLASH_TIME";
   String SPLASH_SECOND = "SPLASH_SECOND";
   String SPLASH_SECOND_MAXTIME = "SPLASH_SECOND_MAXTIME";
   
   /**
    * FLOAT_BTN_POS_ codes 1 to 8 belong under the FLOAT_BTN_POS key declared earlier. None of them
    * is 0.
    */
   int FLOAT_BTN_POS_LEFT_TOP = 1;
   int FLOAT_BTN_POS_LEFT_CENTER = 2;
   int FLOAT_BTN_POS_LEFT_BOTTOM = 3;
   int FLOAT_BTN_POS_RIGHT_TOP = 4;
   int FLOAT_BTN_POS_RIGHT_CENTER = 5;
   int FLOAT_BTN_POS_RIGHT_BOTTOM = 6;
   int FLOAT_BTN_POS_CENTER_TOP = 7;
   int FLOAT_BTN_POS_CENTER_BOTTOM = 8;
   /**
    * SKIN_TYPE is the key, and the four SKIN_ values after it each equal their field names.
    */
   String SKIN_TYPE = "SKIN_TYPE";
   String SKIN_DEFAULT = "SKIN_DEFAULT";
   String SKIN_BLACK = "SKIN_BLACK";
   String SKIN_CHINESE_WHITE = "SKIN_CHINESE_WHITE";
   String SKIN_CHINESE_BLACK = "SKIN_CHINESE_BLACK";
   String SDK_SWITCHER_URL_PROJECT = "SDK_SWITCHER_URL_PROJECT";
   
   String MINI_PROGRAM_RELEASE_TYPE = "MINI_PROGRAM_RELEASE_TYPE";//小程序的版本类型
   String MINI_RESPONSE = "MINI_RESPONSE";
   String USR_NAME = "USR_NAME";
   String ENABLE_TV = "ENABLE_TV";

   String GAS3_UID = "GAS3_UID";
   
   String SDK_UPDATE_CHECK_STRICT = "SDK_UPDATE_CHECK_STRICT";//sdk更新强校验
   /**
    * MINIPTOGRAM_TYPE_RELEASE and the two MINIPROGRAM_TYPE_ codes run from 0 to 2. They relate to
    * the MINI_PROGRAM_RELEASE_TYPE key above.
    */
   int MINIPTOGRAM_TYPE_RELEASE = 0;
   int MINIPROGRAM_TYPE_TEST = 1;
   int MINIPROGRAM_TYPE_PREVIEW = 2;
   
   String ENABLE_GOOGE_PLAY_PROMO_CODES = "ENABLE_GOOGE_PLAY_PROMO_CODES";
   String PLATFORM_KEY = "PLATFORM_KEY";
   String GUEST_RECOVERY_CODE = "GUEST_RECOVERY_CODE";
   String GUEST_BIND_JSON = "GUEST_BIND_JSON";
   
   String GAME_INNER_SWITCH_USER = "GAME_INNER_SWITCH_USER";



   String MSA_OAID = "MSA_OAID";
   String OAID = "OAID";
   String VAID = "VAID";

   /**
    * REAL_NAME_VERIFIED is the key for these codes 0 to 3, and 0 means the channel cannot answer.
    * The codes are ints, but the key is a string.
    */
   int REAL_NAME_VERIFIED_NO = 0;// 该渠道不支持实名查询
   int REAL_NAME_VERIFIED_UNDER_18 = 1;// 未成年人
   int REAL_NAME_VERIFIED_18_AND_ABOVE = 2;//成年人
   int REAL_NAME_VERIFIED_AND_STATUS_UNKNOWN = 3;//已实名认证但是状态未知
   String REAL_NAME_VERIFIED = "REAL_NAME_VERIFIED";

   /**
    * Share codes fall into separate ranges: 99 for any, 100 to 126, 201 to 203, and 300 to 308.
    * New codes must avoid all of these values.
    */
   int NT_SHARE_TYPE_ANY = 99;//SHARE_TYPE_ANY
   int NT_SHARE_TYPE_WEIBO = 100;//SINA_WEIBO
   int NT_SHARE_TYPE_WEIXIN_FRIEND = 101;//WEIXIN_FRIEND
   int NT_SHARE_TYPE_WEIXIN_TIMELINE = 102;//WEIXIN_TIMELINE
   int NT_SHARE_TYPE_YIXIN_FRIEND = 103;//YIXIN_FRIEND
   int NT_SHARE_TYPE_YIXIN_TIMELINE = 104;//YIXIN_TIMELINE
   int NT_SHARE_TYPE_QQ = 105;//TENCENT_QQ
   int NT_SHARE_TYPE_QZONE = 106;//TENCENT_QZONE
   int NT_SHARE_TYPE_PLUS = 107;//GOOGLE_PLUS
   int NT_SHARE_TYPE_FACEBOOK = 108;//FACEBOOK_POST
   int NT_SHARE_TYPE_GARENA = 109;//GARENA
   int NT_SHARE_TYPE_KAKAO = 110;//KAKAO
   int NT_SHARE_TYPE_TWITTER = 111;//TWITTER
   int NT_SHARE_TYPE_ZALO = 112;//ZALO
   int NT_SHARE_TYPE_VK = 113;//VK
   int NT_SHARE_TYPE_LINE = 114;//LINE
   int NT_SHARE_TYPE_FACEBOOK_MESSENGER = 115;//FACEBOOK_MESSENGER
   int NT_SHARE_TYPE_FACEBOOK_LIKE = 116;//FACEBOOK_LIKE
   int NT_SHARE_TYPE_WEIBO_ATTENTION = 117;//WEIBO_ATTENTION
   int NT_SHARE_TYPE_WEIXIN_ATTENTION = 118;//WEIXIN_ATTENTION
   int NT_SHARE_TYPE_NAVER_CAFE = 119;//NAVER_CAFE
   int NT_SHARE_TYPE_WHATSAPP = 120;//WHATSAPP
   int NT_SHARE_TYPE_INSTAGRAM = 121;//INSTAGRAM
   int NT_SHARE_TYPE_YOUTUBE = 122;//YOUTUBE
   int NT_SHARE_TYPE_BAIDU_TIEBA = 123;//BAIDUTIEBA
   int NT_SHARE_TYPE_GODLIKE_TIMELINE = 124;//GODLIKE_TIMELINE
   int NT_SHARE_TYPE_GODLIKE_FRIEND = 125;//GODLIKE_FRIEND
   int NT_SHARE_TYPE_XIAN_LIAO = 126;
   int NT_SHARE_TYPE_INSTAGRAM_2 = 201;
   int NT_SHARE_TYPE_TWITTER_2 = 202;
   int NT_SHARE_TYPE_LINE_2 = 203;
   int NT_SHARE_TYPE_LINE_GAME = 300;
   int NT_SHARE_TYPE_MINI_PROGRAM = 301;
   int NT_SHARE_TYPE_DOUYIN = 302;
   int NT_SHARE_TYPE_KUAISHOU = 303;
   int NT_SHARE_TYPE_KAKAO_STORY = 304;
   int NT_SHARE_TYPE_TIKTOK = 305;
   int NT_SHARE_TYPE_TWITTER_LIKE = 306;
   int NT_SHARE_TYPE_INSTAGRAM_STORY = 307;
   int NT_SHARE_TYPE_MO_WANG = 308;

   /**
    * Each MODE_ value uses the FEATURE_ prefix, not MODE_, so a lookup by the field name as a
    * literal finds nothing.
    */
   String MODE_EXIT_VIEW = "FEATURE_EXIT_VIEW";
   String MODE_HAS_PAUSE_VIEW = "FEATURE_HAS_PAUSE_VIEW";
   String MODE_HAS_SHOWVIEW = "FEATURE_HAS_SHOWVIEW";
   String MODE_HAS_CONVERSATION = "FEATURE_HAS_CONVERSATION";
   String MODE_HAS_HELPSHIFT = "FEATURE_HAS_HELPSHIFT";
   String MODE_HAS_FAQS = "FEATURE_HAS_FAQS";
   String MODE_HAS_CC_RECORD = "FEATURE_HAS_CCRECORD";
   String MODE_HAS_ACHIEVEMENT = "FEATURE_HAS_ACHIEVEMENT";
   String MODE_HAS_RANK = "FEATURE_HAS_RANK";
   String MODE_HAS_NEARBY = "FEATURE_HAS_NEARBY";
   String MODE_HAS_FRIEND = "FEATURE_HAS_FRIEND";
   String MODE_HAS_SHARE = "FEATURE_HAS_SHARE";
   String MODE_HAS_VERIFYMOBILE = "FEATURE_HAS_VERIFYMOBILE";
   String MODE_HAS_QUERYSKUDETAILS = "FEATURE_HAS_QUERYSKUDETAILS";
   String MODE_HAS_LOGOUT = "FEATURE_HAS_LOGOUT";
   String MODE_HAS_QUERYORDER = "FEATURE_HAS_QUERYORDER";
   String MODE_HAS_FEEDBACK = "FEATURE_HAS_FEEDBACK";
   String MODE_NO_LOGIN = "FEATURE_NO_LOGIN";
   String MODE_HAS_MOREGAME_BTN = "FEATURE_HAS_MOREGAME_BTN";
   String MODE_HAS_ANNOUNCEMENT = "FEATURE_HAS_ANNOUNCEMENT";
   String MODE_HAS_MANAGER  = "FEATURE_HAS_MANAGER";
   String MODE_HAS_SWRVE = "FEATURE_HAS_SWRVE";
   String MODE_HAS_GOOGLEGAMESERVICE = "FEATURE_HAS_GOOGLEGAMESERVICE";
   String MODE_HAS_GUEST = "FEATURE_HAS_GUEST";
   String MODE_HAS_GUEST_BIND = "FEATURE_HAS_GUEST_BIND";
   String MODE_HAS_NATIVE_GUEST_LOGIN = "FEATURE_HAS_NATIVE_GUEST_LOGIN";
   String MODE_HAS_SWITCH_ACCOUNT = "FEATURE_HAS_SWITCH_ACCOUNT";
   String MODE_HAS_REALNAME_DIALOG = "FEATURE_HAS_REALNAME_DIALOG";
   String MODE_REAL_NAME = "FEATURE_REAL_NAME";
   String MODE_QR_CODE = "FEATURE_QR_CODE";


   String AAID="AAID";

   /**
    * This line's explicit modifiers add nothing, because interface fields already have them.
    */
   public static final String ENABLE_NAVIGATION_BAR = "ENABLE_NAVIGATION_BAR";//底部虚拟按键状态

   String SDK_SWITCHER_URL = "SDK_SWITCHER_URL";
   /**
    * These two constants are full addresses rather than keys. SDK_SWITCHER_URL,
    * SDK_SWITCHER_URL_PROJECT and SDK_SWITCHER_DATA are the related keys.
    */
   String SDK_SWITCHER_DEFAULT_URL = "https://sdkupdate.example/feature/query.json";
   String SDK_SWITCHER_PROJECT_URL = "https://sdkupdate.example/feature2/";
   String SDK_SWITCHER_DATA = "SDK_SWITCHER_DATA";

   /**
    * The SHIP_ keys each name one check, and each value equals its field name.
    */
   String SHIP_QQ_SSO_CHECK = "SHIP_QQ_SSO_CHECK";
   String SHIP_YIXIN_SSO_CHECK = "SHIP_YIXIN_SSO_CHECK";
   String SHIP_DEVICECHECK_OF_SELECTPLATFORM = "SHIP_DEVICECHECK_OF_SELECTPLATFORM";
   String SHIP_WEIXIN_SSO_CHECK = "SHIP_WEIXIN_SSO_CHECK";
   String SHIP_XIANLIAO_SSO_CHECK = "SHIP_XIANLIAO_SSO_CHECK";
   String SHIP_DOUYIN_SSO_CHECK = "SHIP_DOUYIN_SSO_CHECK";
   String SHIP_SINAWEIBO_SSO_CHECK = "SHIP_SINAWEIBO_SSO_CHECK";

	String WX_APPID = "WX_APPID";
	String WX_APP_KEY = "WX_APP_KEY";

	String UNISDKUTILS_GET_CPUNAME = "UNISDKUTILS_GET_CPUNAME";
	String UNISDKUTILS_GET_CPUCORE = "UNISDKUTILS_GET_CPUCORE";
	String UNISDKUTILS_GET_CPUMHZ = "UNISDKUTILS_GET_CPUMHZ";
	String UNISDKUTILS_IS_DEVICEROOTED3 = "UNISDKUTILS_IS_DEVICEROOTED3";

	/**
	 * HAS_SPLASH is 1 and NOT_HAS_SPLASH is 0. They are ints, separate from the SPLASH string key
	 * below.
	 */
	int HAS_SPLASH = 1;
	int NOT_HAS_SPLASH = 0;
    /**
     * C_MAX_PRICE is a float. An int or long price compared with it is widened to float, and 10000
     * is exactly representable as a float.
     */
    float C_MAX_PRICE = 10000f;//每次充值的最高额度
    /**
     * RATE and CURRENCY have lowercase values, "rate" and "currency". They sit beside
     * EXCHANGE_RATE and similar keys whose values are uppercase.
     */
    String RATE="rate";
    String EXCHANGE_UNIT="EXCHANGE_UNIT";
    String EXCHANGE_RATE="EXCHANGE_RATE";
	String SHARE_ERR_CODE = "SHARE_ERR_CODE";
    String CURRENCY="currency";
    String PAYTYPE="PAYTYPE";
    String PAY_TOKEN="PAY_TOKEN";
    String PRICE_LOCALE_ID="PRICE_LOCALE_ID";
    String SPLASH="SPLASH";
    
    String PACKET_ID = "PACKET_ID";
    
    String OVERSEA_CHANNEL = "OVERSEA_CHANNEL"; //当前sdk的海外渠道
    
	String WEIBO_REDIRECT_URI = "WEIBO_REDIRECT_URI";
	String WEIBO_APP_KEY = "WEIBO_APP_KEY";
	String WEIBO_SSO_URL = "WEIBO_SSO_URL";
	String WEIBO_SSO_APP_KEY = "WEIBO_SSO_APP_KEY";

    String ENABLE_IP_V6 = "ENABLE_IP_V6";


	String NT_CALLBACK_MESSAGE = "NT_CALLBACK_MESSAGE";

	/**
	 * Friend queries use two parallel key sets: one for friends in the game and one for all
	 * friends. Each set has a COUNT, START_INDEX and TOTAL key.
	 */
	String NT_QUERY_FRIENDS_IN_GAME_COUNT = "NT_QUERY_FRIENDS_IN_GAME_COUNT";
	String NT_QUERY_FRIENDS_IN_GAME_START_INDEX = "NT_QUERY_FRIENDS_IN_GAME_START_INDEX";
	String NT_QUERY_FRIENDS_IN_GAME_TOTAL = "NT_QUERY_FRIENDS_IN_GAME_TOTAL";
    String NT_QUERY_FRIENDS_COUNT = "NT_QUERY_FRIENDS_COUNT";
    String NT_QUERY_FRIENDS_START_INDEX = "NT_QUERY_FRIENDS_START_INDEX";
    String NT_QUERY_FRIENDS_TOTAL = "NT_QUERY_FRIENDS_TOTAL";


    String UPDATE_CHECK_URL = "UPDATE_CHECK_URL";
	String UPDATE_DOWNLOAD_URL = "UPDATE_DOWNLOAD_URL";

	String REFRESH_TOKEN = "REFRESH_TOKEN";
	String NT_OAUTH_ACCESS_TOKEN = "NT_OAUTH_ACCESS_TOKEN";

    String ENABLE_KAKAO_GAME_SHOP =  "ENABLE_KAKAO_GAME_SHOP";

    String JF_LOG_KEY = "JF_LOG_KEY";
	String JF_GAMEID = "JF_GAMEID";
	String JF_CLIENT_KEY = "JF_CLIENT_KEY";
	String JF_AIM_INFO = "JF_AIM_INFO";
	String JF_PAY_LOG_URL = "JF_PAY_LOG_URL";
	String JF_CLIENT_LOG_URL = "JF_CLIENT_LOG_URL";
	String JF_OPEN_LOG_URL = "JF_OPEN_LOG_URL";
	String JF_OVERSEA_OPEN_LOG_URL = "JF_OVERSEA_OPEN_LOG_URL";
	String JF_OVERSEA_CLIENT_LOG_URL = "JF_OVERSEA_CLIENT_LOG_URL";
	String JF_OVERSEA_PAY_LOG_URL = "JF_OVERSEA_PAY_LOG_URL";
	String PROXYSERVER_ADDRESS = "PROXYSERVER_ADDRESS";
    
	/**
	 * UDID and the U-prefixed profile keys each equal their field name.
	 */
	String UDID = "UDID";
	String UAGE = "UAGE";
	String UGENDER = "UGENDER";
	String UEMAIL = "UEMAIL";
	String UHOMETOWN = "UHOMETOWN";
	String UBIRTHDAY = "UBIRTHDAY";
    String AVATAR_URL = "AVATAR_URL";
	String MEDIA_PROJECTION_MANAGER_IN_USE = "MEDIA_PROJECTION_MANAGER_IN_USE";

	String EXTERNAL_CHANNEL="EXTERNAL_CHANNEL";
	String EXTERNAL_OP_LIST = "EXTERNAL_OP_LIST";
	
    String REQUEST_UNISDK_SERVER = "REQUEST_UNISDK_SERVER";
    String BUOY_PRIVATEKEY = "BUOY_PRIVATEKEY";


	String CLEAR_FOCUS_WHEN_STARTUP = "CLEAR_FOCUS_WHEN_STARTUP";

    String BIND_TYPE = "BIND_TYPE";

    String AAS_VERSION = "AAS_VERSION";
    String ADVERTISER_APPID = "ADVERTISER_APPID";
    String APPSFLYER_DEV_KEY = "APPSFLYER_DEV_KEY";
    String APP_CHANNEL = "APP_CHANNEL";
    /**
     * APP_DATA's value is the lowercase "app_data", unlike the uppercase keys around it.
     */
    String APP_DATA = "app_data";
    String APP_KEY = "APP_KEY";
    String APP_NAME = "APP_NAME";
    String APP_SECRET = "APP_SECRET";
    String APP_VERSION = "APP_VERSION";
    String CALL_LIFECYCLE_AFTER_INIT = "CALL_LIFECYCLE_AFTER_INIT";
    String CHANNEL_UID = "CHANNEL_UID";
    String CMCC_PAYTYPE_URL = "CMCC_PAYTYPE_URL";
    String CODE_SCANNER_PAY_URL = "CODE_SCANNER_PAY_URL";
    String COUNTRY_CODE = "COUNTRY_CODE";
    String CREATE_ROLE = "CREATE_ROLE";
    // 数据上报模式
    String DATA_REPORT_MODE = "DATA_REPORT_MODE";
    /**
     * The default DATA_REPORT_MODE is 1, not 0, and 2 is after login.
     */
    int DATA_REPORT_MODE_AFTER_LOGIN = 2;
    int DATA_REPORT_MODE_DEFAULT = 1;
    String DEBUG_MODE = "DEBUG_MODE";
    /**
     * DEBUG_MODE is the key, and DEBUG_MODE_FALSE and DEBUG_MODE_TRUE are the ints 0 and 1.
     */
    int DEBUG_MODE_FALSE = 0;
    int DEBUG_MODE_TRUE = 1;
    String DEEP_LINK_FROM_LAUNCH = "DEEP_LINK_FROM_LAUNCH";
    String DEEP_LINK_WHOLE_URI = "DEEP_LINK_WHOLE_URI";
    String DEFAULT_CMCC_PAYTYPE = "DEFAULT_CMCC_PAYTYPE";
    String DEVICE_ID = "DEVICE_ID";
    String DK_APPID = "DK_APPID";
    String DK_APP_KEY = "DK_APP_KEY";
    String DOUYIN_CLIENT_KEY = "DOUYIN_CLIENT_KEY";
    String EB = "EB";
    String ENABLE_FORCE_DOWNLOAD = "ENABLE_FORCE_DOWNLOAD";
    String ENABLE_UNISDK_CREATEORDER_UI = "ENABLE_UNISDK_CREATEORDER_UI";
    String ENABLE_UNISDK_GUEST_DISCONNECT = "ENABLE_UNISDK_GUEST_DISCONNECT";
    String ENABLE_UNISDK_GUEST_UI = "ENABLE_UNISDK_GUEST_UI";
    String FB_UID = "FB_UID";
    String FLOATBTN_CLOSED = "FLOATBTN_CLOSED";
    String LIANYUN = "LIANYUN";
    String LOCAL_IP = "LOCAL_IP";
    String LOGIN_CHANNEL = "LOGIN_CHANNEL";
    String NOT_ENABLE_DETECT = "NOT_ENABLE_DETECT";
    String NT_CDN_SERVER = "NT_CDN_SERVER";
    String ORIGIN_GUEST_SESSION = "ORIGIN_GUEST_SESSION";
    String ORIGIN_GUEST_UID = "ORIGIN_GUEST_UID";
    String PACKAGE_URL = "PACKAGE_URL";
    String PAYCODE = "PAYCODE";
    String PAY_METHOD = "PAY_METHOD";
    String PERMISSION_MODE = "PERMISSION_MODE";
    String PROJECT_ID = "PROJECT_ID";
    String QQ_APPID = "QQ_APPID";
    /**
     * QQ_APPID and QQ_APP_ID are two distinct keys, so a value stored under one is not found under
     * the other.
     */
    String QQ_APP_ID = "QQ_APP_ID";
    String QQ_APP_KEY = "QQ_APP_KEY";
    String REMOVE_PERMISSION_LIST = "REMOVE_PERMISSION_LIST";
    String REQUEST_CMCC_PAYTYPE = "REQUEST_CMCC_PAYTYPE";
    String RESOURCE_VERSION = "RESOURCE_VERSION";
    String RETRIEVE_USER = "RETRIEVE_USER";
    /**
     * RETRIEVE_USER_FALSE and RETRIEVE_USER_TRUE are the ints 0 and 1 for the RETRIEVE_USER key.
     */
    int RETRIEVE_USER_FALSE = 0;
    int RETRIEVE_USER_TRUE = 1;
    String RSA_PRIVATE = "RSA_PRIVATE";
    String RSA_PUBLIC = "RSA_PUBLIC";
    String SAUTH_JSON = "SAUTH_JSON";
    String SAUTH_STR = "SAUTH_STR";
    String SDC_LOG_APP_CHANNEL = "SDC_LOG_APP_CHANNEL";
    String SDC_LOG_APP_ISP = "SDC_LOG_APP_ISP";
    String SDC_LOG_APP_NETWORK = "SDC_LOG_APP_NETWORK";
    String SDC_LOG_APP_VER = "SDC_LOG_APP_VER";
    String SDC_LOG_DEVICE_HEIGHT = "SDC_LOG_DEVICE_HEIGHT";
    String SDC_LOG_DEVICE_MODEL = "SDC_LOG_DEVICE_MODEL";
    String SDC_LOG_DEVICE_WIDTH = "SDC_LOG_DEVICE_WIDTH";
    String SDC_LOG_MAC_ADDR = "SDC_LOG_MAC_ADDR";
    String SDC_LOG_OS_NAME = "SDC_LOG_OS_NAME";
    String SDC_LOG_OS_VER = "SDC_LOG_OS_VER";
    String SDC_LOG_UDID = "SDC_LOG_UDID";
    String SHARE_QQ_API = "SHARE_QQ_API";
    String SHARE_WEIBO_API = "SHARE_WEIBO_API";
    String SHARE_WEIXIN_API = "SHARE_WEIXIN_API";
    String SHARE_XIANLIAO_API = "SHARE_XIANLIAO_API";
    String SHARE_YIXIN_API = "SHARE_YIXIN_API";
    String SOURCE_APP_CHANNEL = "SOURCE_APP_CHANNEL";
    String SOURCE_PLATFORM = "SOURCE_PLATFORM";
    String STORE_TYPE = "STORE_TYPE";
    // 未登录时的session
    String S_NOT_LOGIN_SESSION = "not_login";
    String UPLOAD_DATA_TYPE = "UPLOAD_DATA_TYPE";
    String USER_TYPE = "USER_TYPE";
    String US_APP_ID = "US_APP_ID";
    String US_APP_SECRET = "US_APP_SECRET";
    String US_MAX_NAME_SIZE = "US_MAX_NAME_SIZE";
    String US_ONLY_RANDOM_NAMES = "US_ONLY_RANDOM_NAMES";
    String US_OPTIONS = "US_OPTIONS";
    String US_REGION = "US_REGION";
    String US_URL = "US_URL";
    String US_USED_NAMES = "US_USED_NAMES";
    String VERIFY_MODE = "VERIFY_MODE";
    String VERIFY_TYPE = "VERIFY_TYPE";
    /**
     * WEB_LOGIN_STATUS is the key, and its values are the strings "0" for failure and "1" for
     * success.
     */
    String WEB_LOGIN_FAIL = "0";
    String WEB_LOGIN_STATUS = "WEB_LOGIN_STATUS";
    String WEB_LOGIN_SUCCESS = "1";
    String WEB_SESSION = "WEB_SESSION";
    String WEB_UID = "WEB_UID";
    String WECHAT_APP_KEY = "WECHAT_APP_KEY";
    String XM_GAMEID = "XM_GAMEID";
    /**
     * The value "X-LBS-TOKEN" uses hyphens and does not equal the field name, so it must be used
     * through the constant.
     */
    String X_LBS_TOKEN = "X-LBS-TOKEN";
    String YY_GAMEID = "YY_GAMEID";
}
