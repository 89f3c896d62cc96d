/*
 * Groups the server addresses the app uses into nested singleton objects, so callers write
 * Api.Url.BASE_URL or Api.Person.LOGIN without creating an Api instance. Url and H5Page hold
 * absolute addresses of web pages and articles, and most of the web pages share one private host
 * prefix through string templates. The remaining objects mostly hold relative paths beginning with
 * a slash, grouped by feature. BASE_URL is the one mutable value and the only state shared with
 * the rest of the app; everything else is fixed when the app is built.
 */
package com.zenvolix.xintai.network

/**
 * Api has no members of its own and only namespaces the objects below, so equal constant names in
 * different objects, such as SEND_EMAIL_AUTH_CODE in Person and Relative, are different values and
 * must always be qualified by object name.
 */
class Api {
    /**
     * Url holds one runtime value beside build-time constants: BASE_URL can change while the app
     * runs, but every page address here is fixed when the app is built and cannot follow it.
     */
    object Url {
        @JvmField
        var BASE_URL = "https://api.vendor.example/admin"

        /**
         * URL_IP can be private and still feed the public constants below because a const string
         * template may reference another const; changing it moves every address built from it, but
         * not the share page, store pages or chat pages, which spell out hosts of their own.
         */
        private const val URL_IP = "https://h5.vendor.example"

        /**
         * Page routes sit after "#", so everything from "#/pages/..." on is a URL fragment that
         * the browser does not send to the server; a query such as "?id=3" appended to
         * H5_HELP_CENTER also lands inside the fragment and is read only by the page itself.
         */
        const val H5_HELP_CENTER = "$URL_IP/#/pages/helpCenter/helpCenter"

        const val H5_USER_AGREEMENT = "$URL_IP/#/pages/privacyAgreement/privacyAgreement"

        /**
         * APP_SHARE_URL is a full address on its own host, so reassigning BASE_URL or editing
         * URL_IP leaves it unchanged.
         */
        const val APP_SHARE_URL = "https://share.vendor.example/xintai.html"

        /**
         * Both store addresses are complete on their own; this one already contains a query with
         * one parameter, so any extra parameter must be joined with "&", not "?".
         */
        const val YOU_ZAN_STORE = "https://shop118412868.m.youzan.com/v2/showcase/homepage?alias=pBP7Z6MCwO"

        const val YOU_ZAN_HEALTH_PRODUCT_STORE = "https://shop118412868.m.youzan.com/v2/feature/9VIR39WBne"

        const val H5_HEALTH_MAIN = "$URL_IP/#/pages/health/health"
        const val H5_DISCOVER_MAIN = "$URL_IP/#/pages/index/index"
        const val H5_ONLINE_SERVICE = "$URL_IP/#/pages/intelligent/index"
        /**
         * The two chat pages use a host other than URL_IP but the same "#/" routing, so parameters
         * appended to them also stay inside the fragment.
         */
        const val H5_HEALTH_STEWARD_CHAT = "https://medical.vendor.example/#/pages/message/chat"
        const val H5_HEALTH_STEWARD_CHAT_LIST = "https://medical.vendor.example/#/pages/message/list"
        const val H5_FOOD_WAREHOUSE = "$URL_IP/#/pages/foodWarehouse/foodWarehouse"

        /**
         * Each of these page constants is a separate template over URL_IP, so changing the host in
         * URL_IP updates all of them at once, while a change to one route touches only that
         * constant.
         */
        const val H5_VIP_CENTER = "$URL_IP/#/pages/member/index"
        const val H5_HEALTH_PORTRAIT = "$URL_IP/#/pages/healthPortrait/healthPortrait"
        const val H5_FAMILY_HEALTH = "$URL_IP/#/pages/familyHealthReport/familyHealthReport"
        const val H5_UNLOCK_HEALTH_MONTH_REPORT = "$URL_IP/#/pages/unlockReport/unlockHealthReport"
        const val H5_UNLOCK_SURVEY_REPORT = "$URL_IP/#/pages/unlockReport/unlockExaminationReport"
        const val H5_SPORT_STATISTIC = "$URL_IP/#/pages/sportStatistics/sportStatistics"
        const val H5_SPORT_DETAIL = "$URL_IP/#/pages/sportDetail/sportDetail"
        const val H5_HEALTH_REPORT = "$URL_IP/#/pages/healthReport/index"

        /**
         * None of these routes carries a query yet, so the first parameter a caller appends must
         * start with "?".
         */
        const val H5_WITH_MED = "$URL_IP/#/pages/companion/index"
        const val H5_QUESTIONNAIRE = "$URL_IP/#/pages/questionnaire/questionnaire"
        const val H5_QUESTIONNAIRE_RESULT = "$URL_IP/#/pages/questionnaireResult/questionnaireResult"
        const val H5_PLAN = "$URL_IP/#/pages/planDetail/index"
        const val H5_FOLLOW_UP = "$URL_IP/#/pages/followUp/detail"
        /**
         * H5_ARTICLE_URL is a route inside the web app, while the H5Page constants below open
         * articles on another host through a query value; the two kinds of address are not
         * interchangeable.
         */
        const val H5_ARTICLE_URL = "$URL_IP/#/pages/newsDetail/newsDetail"

        // 解锁report中心
        const val H5_UNLOCK_ECG_RECORD = "$URL_IP/#/pages/pay/pay"

    }

    /**
     * H5Page holds full article addresses that share one prefix and differ only in the articleDuid
     * query value; since each already contains "?", any further parameter must begin with "&".
     */
    object H5Page {
        const val SHARE_DATA_DESC = "https://news.vendor.example/news/detail.html?articleDuid=9d6bd7b9a76d42f98bb0e6cd796cfdb2"

        // ========================= 设备介绍 ===============================
        const val CVD_GUIDE = "https://news.vendor.example/news/detail.html?articleDuid=46d93e49642b44cf87625a4963d4882c"

        /**
         * Nothing checks that two constants carry distinct articleDuid values, so a copied
         * identifier opens the wrong article without any error.
         */
        const val BP_GUIDE = "https://news.vendor.example/news/detail.html?articleDuid=ae2165bee9f3488a9a110ac8ac50750d"

        const val SLEEP_GUIDE = "https://news.vendor.example/news/detail.html?articleDuid=0e030ba3cfde4bfc9c618142cc685662"

        const val HR_GUIDE = "https://news.vendor.example/news/detail.html?articleDuid=a4c8614846cc4c8bbe0616445c5748da"

        const val TEMPERATURE_GUIDE = "https://news.vendor.example/news/detail.html?articleDuid=24d511527b2f43fb97c367911038f6df"

        const val OXYGEN_GUIDE = "https://news.vendor.example/news/detail.html?articleDuid=b01f285f236e4c90b741bdaddf6330d1"

        const val BIND_DEVICE_GUIDE = "https://news.vendor.example/news/detail.html?articleDuid=5eaa16b874144e07b8afd5a929f76031"

        const val PPG_GUIDE = "https://news.vendor.example/news/detail.html?articleDuid=253fa4bd7cb94fd5a1c6d7b70cc3eaf5"

        const val HRV_GUIDE = "https://news.vendor.example/news/detail.html?articleDuid=ebad6bc8fa24452a9d9221ddd23b7f35"

        const val SPORT_GUIDE = "https://news.vendor.example/news/detail.html?articleDuid=6d8748f2d51047f7bc55eb53261d309d"

        const val ECG_GUIDE = "https://news.vendor.example/news/detail.html?articleDuid=f70b0c2be13c461bb72d4cc09cf0a73f"

        const val BIO_BP_MONITOR_DESC = "https://news.vendor.example/news/detail.html?articleDuid=7bedf0119eee4b23a6b664c93ed380e5"

        // ========================= 健康知识 ===============================
        const val WHAT_IS_HEART_RATE = "https://news.vendor.example/news/detail.html?articleDuid=99e5172241ab49bb98477e144714f4ee"
        /**
         * The knowledge articles follow the same rule as the guides: the full address is stored,
         * so moving the article host means editing every constant in this object.
         */
        const val WHAT_IS_HEART_RHYTHM = "https://news.vendor.example/news/detail.html?articleDuid=b3ba49df93d04a2a8824bc445ff778fa"

        // ========================= T4锻炼模式 ===============================
        const val TARGET_DESC_BP = "https://news.vendor.example/news/detail.html?articleDuid=97eab07c21ce42bb8daee208aef05aca"

        /**
         * TARGET_DESC_BP, TARGET_DESC_BS and TARGET_DESC_BF are parallel constants; adding another
         * target type means adding a new constant with its own article identifier.
         */
        const val TARGET_DESC_BS = "https://news.vendor.example/news/detail.html?articleDuid=a0ce59d6fe82479f87b33b1102e42ff9"

        const val TARGET_DESC_BF = "https://news.vendor.example/news/detail.html?articleDuid=280c42a02fc448618833eda1cf7622a2"

        // ========================= 生猛数据 ===============================
        const val RAGING_DESC_BP = "https://news.vendor.example/news/detail.html?articleDuid=da9e297af9564ce8bec918626da2c906"
        /**
         * The RAGING_DESC constants parallel the Raging object's paths but are page addresses, not
         * server paths, so they are opened rather than joined to BASE_URL.
         */
        const val RAGING_DESC_TEMP = "https://news.vendor.example/news/detail.html?articleDuid=61540b455d804213b4b4f132e040f4ec"
        const val RAGING_DESC_SPO2H = "https://news.vendor.example/news/detail.html?articleDuid=a693d55b04c54153b2cdd8db3266e694"
        const val RAGING_DESC_BS = "https://news.vendor.example/news/detail.html?articleDuid=8f8d87686db1429884be0b4623020ae7"

        // ========================= 概览模块 ===============================

        const val DESC_BMI = "https://news.vendor.example/news/detail.html?articleDuid=bf39adbc57f94680b43d5b0444d2e54b"

        /**
         * The trailing semicolons here and on the next constant are accepted and ignored by Kotlin
         * and change nothing about the values.
         */
        const val DESC_SLEEP_APNEA = "https://news.vendor.example/news/detail.html?articleDuid=590285dbc8b54850bc016d8eceb330c6";

        const val DESC_ARRHYTHMIA  = "https://news.vendor.example/news/detail.html?articleDuid=cbebef1ce9e140d5bf3c8d430f671fa3";

    }

    /**
     * IOT_M3 is a full address on its own host rather than a relative path, so it does not follow
     * BASE_URL when BASE_URL is reassigned.
     */
    object TestApi {
        const val IOT_M3 = "https://iot.vendor.example/iot-m3/command/send"
    }

    /**
     * From here on the objects mostly hold relative paths. BASE_URL has no trailing slash and
     * these paths start with one, so plain concatenation of BASE_URL and GET_POP_UP puts exactly
     * one slash between "admin" and "advert-popup".
     */
    object Platform {
        const val GET_SPLASH_SCREEN = "/advert/start/getStartPage"
        const val GET_POP_UP = "/advert-popup/getPopup"
        /**
         * GET_SYS_CONFIG_BY_KEY ends with a slash, so a key such as "theme" appended directly
         * becomes its own segment, "/system/config/configKey/theme"; without the slash it would
         * merge into "configKeytheme".
         */
        const val GET_SYS_CONFIG_BY_KEY = "/system/config/configKey/"
        const val UPLOAD_EVENTS = "/event/log/v1"
        const val GET_PROVINCE_CITY = "/region/all/proAndCity"
        const val LATEST_REPLY = "/find/comment/reply/last/user"
        const val REPLY_LIST = "/find/comment/reply/list/user"
        const val SET_COMMENT_READ = "/find/comment/read/reply"
        /**
         * The four comment-reply paths share the "/find/comment" prefix; an unread count from
         * UNREAD_COMMENT_NUM and a read mark from SET_COMMENT_READ act on the same replies listed
         * by REPLY_LIST.
         */
        const val UNREAD_COMMENT_NUM = "/find/comment/reply/un/read/num"

        const val AGREEMENT = "/client/agreement/getAgreement"

        const val SYS_NOTIFICATION_LIST = "/sys/message/app/user/list/message"

        /**
         * SET_RED, SYS_NOTIFICATION_LIST, SYS_NOTIFICATION_GLANCE and NOTIFICATION_BADGE all live
         * under "/sys/message/app/user", while DEL_ALL_SYS_NOTIFICATION drops the "user" segment,
         * so the group cannot be moved by editing one shared prefix.
         */
        const val SET_RED = "/sys/message/app/user/read/message"

        const val SYS_NOTIFICATION_GLANCE = "/sys/message/app/user/last/message"

        const val NOTIFICATION_BADGE = "/sys/message/app/user/count/unread/message"

        const val DEL_ALL_SYS_NOTIFICATION = "/sys/message/app/del/user/msg"
    }

    object Person {
        /**
         * Person mixes "/user/login" account paths with "/user/info" profile paths; GET_BASIC_INFO
         * and GET_BASIC_BODY_INFO are different endpoints despite their similar names.
         */
        const val GET_BASIC_INFO = "/user/getByUid"

        const val GET_BASIC_BODY_INFO = "/user/info/getBasic"

        const val GET_WX_INFO = "/user/login/getWxInfo"

        const val LOGIN = "/user/login/login"

        const val SIGN_OUT = "/user/login/logout"

        const val REGISTER = "/user/login/register"

        /**
         * Person.SEND_AUTH_CODE and Relative.SEND_PHONE_AUTH_CODE send codes through different
         * prefixes, "/user/login" and "/family", so the account flow and the family flow cannot
         * share one constant.
         */
        const val SEND_AUTH_CODE = "/user/login/sendSmsCode"

        const val SEND_EMAIL_AUTH_CODE = "/user/login/sendMailCode"

        const val CHANGE_EMAIL_OR_PHONE = "/user/login/resetPhoneorEmail"

        const val CHECK_EMAIL_AUTH_CODE = "/user/login/mailCodeVerify"

        const val CHECK_PHONE_AUTH_CODE = "/user/login/smsCodeVerify"

        const val RESET_PASSWORD = "/user/login/resetPwd"

        const val UPDATE_PERSONAL_INFO = "/user/info/updateBasic"

        const val GET_ACCOUNT_INFO = "/user/login/getUserAccountInfo"

        const val GET_ALERT_AND_DEVICE_CONFIG = "/user/config/query"

        const val UPDATE_ALERT_CONFIG = "/user/config/update"

        const val RANDOM_NICKNAME = "/user/login/getNameRandom"

        const val DOCTOR_CHAT_UNREAD_COUNT = "/userMessage/queryUserConversationList"

        /** 上传用户位置*/
        const val UPLOAD_USER_LOCATION = "/geography/fence/upload/location"
    }

    object Relative {
        /**
         * Every Relative path starts with "/family", so the object groups all calls about linked
         * family members.
         */
        const val GET_BINDED_LIST = "/family/selectMainUserList"

        const val RELATIVE_LIST = "/family/getFms"

        const val UNBIND_RELATIVE = "/family/unbind"

        /**
         * UPDATE_RELATIVE_RELATION and UPDATE_RELATIVE_ALERT_SWITCH below hold the same string, so
         * editing one leaves the other on the old path.
         */
        const val UPDATE_RELATIVE_RELATION = "/family/updateFmRelation"

        const val GET_RELATIVE_BASIC_INFO = "/family/getFmBasic"

        const val SEND_SWITCH_USER_MESSAGE = "/family/careNotify"

        const val UPDATE_RELATIVE_INFO = "/family/updateFmBasic"

        const val UPDATE_RELATIVE_ALERT_SWITCH = "/family/updateFmRelation"

        const val BIND_RELATIVE_BY_IMEI = "/family/bindDevice"

        const val BIND_RELATIVE = "/family/bind"

        const val SEND_PHONE_AUTH_CODE = "/family/sendSmsCode"

        const val SEND_EMAIL_AUTH_CODE = "/family/sendMailCode"
    }

    /**
     * Device spans the "/user/device", "/client/device", "/device" and "/geography/fence"
     * prefixes; PLATFORM_DEVICE_DETAIL has no trailing slash, so an identifier appended to it
     * needs its own leading "/".
     */
    object Device {
        const val ADD_OR_UPDATE_DEVICE = "/user/device/match"

        const val PLATFORM_DEVICE = "/client/device/list"

        const val PLATFORM_DEVICE_DETAIL = "/client/device"

        const val GET_PAIRED_DEVICE = "/user/device/getUserMatch"

        const val CHANGE_DEVICE_PASSWORD = "/user/device/updateMatchPw"

        /**
         * DELETE_DEVICE ("delMatch") and UNBIND_DEVICE ("removeMatch") are separate endpoints, and
         * MedDevice.DELETE_DEVICE is a third, unrelated path with the same constant name.
         */
        const val DELETE_DEVICE = "/user/device/delMatch"

        const val GET_DEVICE_INFO = "/device/getByUuid"

        const val GET_DEVICE_MODEL_INFO = "/device/getInfoByUuid"

        const val GET_WEATHER_BY_LAT_LNG = "user/device/weather"

        const val GET_WEATHER_GD = "/user/device/gdWeather"

        const val SEND_COMMAND = "/device/send/command"

        /**
         * F_SET_FENCE and F_UPDATE_FENCE end with a slash, so an id appended directly becomes the
         * last segment; F_FENCE_LIST and F_DELETE_FENCE do not, so nothing can be appended to them
         * that way.
         */
        const val F_SET_FENCE = "/geography/fence/"

        const val F_FENCE_LIST = "/geography/fence/list/by/user"

        const val F_DELETE_FENCE = "/geography/fence/del"

        const val F_UPDATE_FENCE = "/geography/fence/update/"

        const val UNBIND_DEVICE = "/user/device/removeMatch"

        /** 绑定设备列表*/
        const val BIND_DEVICE_LIST = "/detectionDevice/getBoundDevices"

        /**
         * 连接设备
         */
        const val CONNECT_OTHER_DEVICE = "/userDetectionDevice/add"

        /**
         * 断开设备
         */
        const val DISCONNECT_OTHER_DEVICE = "/userDetectionDevice/del"

        const val GET_BY_DEVICE_ALIAS = "/client/device/by/alias"
    }

    object Doctor {
        /**
         * BIND_DOCTOR has no trailing slash but UNBIND_DOCTOR does, so only the unbind path takes
         * a value appended directly as its last segment.
         */
        const val BIND_DOCTOR = "/doctor/bind"

        const val UNBIND_DOCTOR = "/doctor/cancel/bind/"
    }

    /**
     * DataSummaryModule, Home and Health have parallel card paths under different prefixes;
     * choosing the object picks the prefix, so Home.HOME_DYNAMIC_CARD_INFO is
     * "/user/home/getMessageBox" while Health.DYNAMIC_BOX is "/user/health/getMessageBox".
     */
    object DataSummaryModule {
        const val EVALUATION_LIST = "/user/module/getEvaluationBox"

        const val CONTROL_TARGET_LIST = "/user/health/getControlTargets"

        const val QUESTIONNAIRE_LIST = "/questionnaire/app/page"

        const val MODULE_WARNING_CARD_INFO = "/user/module/getHealthBox"

        const val MODULE_DYNAMIC_CARD_INFO = "/user/module/getMessageBox"

        const val MODULE_MEASURE_LIST = "/user/module/getMeasureBox"

        const val RISK_HISTORY_RECORD = "/user/module/getGradeRecords"

        const val GET_MODULE_ARTICLE = "/measure/queryMaterialArticle"

        const val EVALUATION_HISTORY_RECORD = "/questionnaire/result/history"

        const val ECG_WARNING_CARD_INFO = "/measure/ecg/getHealthBox"
    }

    object Home {
        /**
         * HOME_MODULE_LIST and HOME_MODULE_SUMMARY_LIST differ only by the "Summary" suffix, so a
         * swapped constant still forms a valid-looking path.
         */
        const val HOME_MODULE_LIST = "/user/home/getHealthCards"

        const val HOME_MODULE_SUMMARY_LIST = "/user/home/getHealthCardsSummary"

        const val HOME_WARNING_CARD_INFO = "/user/home/getHealthBox"

        const val HOME_DYNAMIC_CARD_INFO = "/user/home/getMessageBox"

        const val HOME_ARTICLE = "/find/article/list/base/article"

        const val EDIT_MODULE_LIST = "/user/home/rearrangeCards"
    }

    object Oss {
        const val GET_WRITE_TOKEN = "/tool/aliyun/getSTSToken"
    }


    object Measure {
        const val COMMIT_DATA = "/measure/upload"

        /**
         * COMMIT_DATA and COMMIT_BATCH_DATA share the "/measure" prefix; the batch path is a
         * separate endpoint, not COMMIT_DATA called repeatedly.
         */
        const val COMMIT_BATCH_DATA = "/measure/uploadBatch"

        /**
         * The reporting period lives in the last path segment, so switching between day, week,
         * month and year means picking another of these four constants rather than changing a
         * parameter.
         */
        const val DAILY_DATA = "/measure/getDaily"

        const val WEEKLY_DATA = "/measure/getWeekly"

        const val MONTHLY_DATA = "/measure/getMonthly"

        const val YEARLY_DATA = "/measure/getYearly"

        const val HAS_DATA = "/measure/hasMeasured"

        const val HAS_MEASURED_DATE = "/measure/hasMeasuredDate"

        const val CALIBRATION_BP = "/bp/calibration/data"

        /**
         * 心电检测最新记录
         */
        const val ECG_LATEST_RESULT = "/measure/ecg/getLatestOne"

        /** 指定记录id的心电结果*/
        const val ECG_DETAIL = "/measure/ecg/getOne"

        /**  通过时间查看心电结果列表*/
        const val ECG_RECORD_LIST = "/measure/ecg/list"

        /** 心电统计*/
        const val ECG_STATISTIC = "/measure/ecg/getStatistic"

        /** 当前用户解锁报告的ids*/
        const val UNLOCK_ECG_RECORD = "/measure/unlock/ecg/"

        /** 根据时间获取HRV的最新记录*/
        const val HRV_RECORD_LIST = "/ppg/ppg/hrv/count"

        /** 获取指定记录ID的RRI数据列表*/
        const val HRV_RRI_LIST = "/ppg/ppg/hrv/list"

        /** 获取最新一天的H的数据列表*/
        const val PPG_LIST = "/heart/ppg/result/list"

        /** 根据时间段获取PPG的结果*/
        const val PPG_STATISTIC = "/heart/ppg/result/count"

        /**
         * PPG_STATISTIC_RANGE differs from PPG_STATISTIC only in its last segment, so the two are
         * separate endpoints and are not interchangeable.
         */
        const val PPG_STATISTIC_RANGE = "/heart/ppg/result/countV2"

        /** 根据PPGID获取详情数据*/
        const val PPG_DETAIL = "/ppg/ppg/datail"
    }

    object Questionnaire {
        /**
         * Questionnaire.RESULT sits apart from DataSummaryModule.QUESTIONNAIRE_LIST and
         * EVALUATION_HISTORY_RECORD, so a change to the "/questionnaire" prefix has to be made in
         * both objects.
         */
        const val RESULT = "/questionnaire/newest/result"
    }

    // 个人健康档案模块
    object HealthDocument {
        /**
         * HealthDocument pairs each history query with an "/add" path: GET_MEDICAL_HIS_DATA and
         * UPDATE_MEDICAL_HIS_DATA differ only by that final "/add" segment, and likewise for
         * surgery.
         */
        const val ADD_HEALTH_DOCUMENT = "/health/archives/addUserRecord"

        const val GET_HEALTH_DOCUMENT = "/health/archives/queryUserRecords"

        const val GET_MEDICAL_HIS_DATA = "/health/archives/disease/history"

        const val UPDATE_MEDICAL_HIS_DATA = "/health/archives/disease/history/add"

        const val GET_SURGERY_HIS_DATA = "/health/archives/operation/history"

        const val UPDATE_SURGERY_DATA = "/health/archives/operation/history/add"

        const val GET_MEDICAL_LIST = "/health/archives/selectDiseasePage"

        const val GET_SURGERY_LIST = "/health/archives/selectOperationPage"
    }

    object FeedBack {
        // 用户对APP的反馈信息
        const val UPLOAD_FEEDBACK_INFO = "/client/suggest/"

        // 提交工单
        const val COMMIT_TICKET = "/work/order/addWorkOrder"

    }

    // CVD 心脑血管数据模块
    object CVD {
        /**
         * CVD_LATEST_RESULT and CVD_CALCULATE_RISK differ only by the "ByFactor" suffix on
         * "cvdCalculate", so each name must stay matched to its own path.
         */
        const val CVD_LATEST_RESULT = "/user/cvd/cvdCalculate"

        const val CVD_CALCULATE_RISK = "/user/cvd/cvdCalculateByFactor"

        const val USER_SHAPE = "/user/cvd/getUserShape"
    }

    // T4锻炼模式
    object SportMode {
        const val GET_RECOMMEND_SPORT = "/health/sports/recommend"
        const val BATCH_UPLOAD = "/sport/data/batch/upload/single"

        const val DAILY_SPORT_RECORD = "/sport/data/sport/single/list/day"
        const val WEEKLY_SPORT_RECORD = "/sport/data/sport/single/list/week" // 本周锻炼记录
        const val MONTHLY_SPORT_RECORD = "/sport/data/sport/single/list/month"
        const val YEARLY_SPORT_RECORD = "/sport/data/sport/single/list/year"

        /**
         * SINGLE_SPORT_RECORD_MINUTES uses "/sport/data/minute" while its neighbours use
         * "/sport/data/sport/single", so the sport record paths do not all share one prefix.
         */
        const val SINGLE_SPORT_RECORD_MINUTES = "/sport/data/minute/list"
        const val SINGLE_SPORT_RECORD_FOOTPRINT = "/sport/data/sport/single/footprint"

        const val SINGLE_SPORT_RECORD_DETAIL = "/sport/data/sport/single/detail"
        /**
         * WEEK_STATISTIC sits under "/sport/data/user", apart from both the record paths and
         * GET_RECOMMEND_SPORT under "/health/sports".
         */
        const val WEEK_STATISTIC = "/sport/data/user/week/target"
    }

    // Main
    object Health {
        const val DYNAMIC_BOX = "/user/health/getMessageBox"
    }

    // 健康仓库
    object HealthWarehouse {
        /**
         * HEALTH_PLAN and SPORT_WAREHOUSE both end in "selectPage" under different prefixes, so
         * the path's prefix, not its last segment, picks the resource.
         */
        const val HEALTH_PLAN = "/scheme/selectPage"

        const val SPORT_WAREHOUSE = "/health/sports/selectPage"
    }

    // 专家在线咨询
    object ExpertConsult {
        /**
         * The three consultation paths share "/expert/consulta/user", so unread counts, records
         * and sent messages all belong to one user-side group.
         */
        const val GET_RECORDS_LIST = "/expert/consulta/user/records/list"

        const val GET_UNREAD_NUM = "/expert/consulta/user/unread/count"

        const val SEND_MESSAGE = "/expert/consulta/user/push"
    }

    // MiniChat
    object MiniChat {
        /**  获取群聊列表*/
        const val GET_GROUP_LIST = "/chat/group/list"

        /** 获取群聊成员列表*/
        const val GET_GROUP_MEMBER_LIST = "/chat/group/user/list"

        /** 获取聊天记录*/
        const val GET_CHAT_RECORD = "/chat/group/chat/record"

        /** 消息置顶*/
        const val TOP_OR_NOT = "/chat/group/top/one"

        /** 更新群信息*/
        const val UPDATE_GROUP_INFO = "/chat/group/update"

        /**
         * 语音消息上传
         */
        const val UPLOAD_AMR = "/chat/group/send/voice"

        /** 清除未读消息减少*/
        const val CLEAR_UNREAD_TIP = "/chat/group/clear/unread/num"
    }

    // 区域
    object Area {

        const val LIST_COUNTRY = "/region/all/country/list"

        /**
         * SEARCH_BY_NAME ends with a slash, so the city name appended becomes the last segment; a
         * name with spaces or non-ASCII characters has to be percent-encoded to form a valid path.
         */
        const val SEARCH_BY_NAME = "/region/by/city/name/"

        const val GET_AREA_BY_PARENT = "/region/by/parent"
    }

    // 图文健康报告
    object HealthReport {
        /**
         * GET_REPORT_MONTH uses "/health/report" while the survey report paths use
         * "/check/report", so the two kinds of report do not share a prefix.
         */
        const val GET_REPORT_MONTH = "/health/report/month/list"

        // 获取分页报告列表
        const val GET_SURVEY_REPORT_SUMMARY = "/check/report/page"

        // 获取体检报告详情
        const val GET_SURVEY_REPORT_DETAIL = "/check/report/"

        // 上传体检报告信息：
        const val UPLOAD_SURVEY_REPORT = "/check/report/upload"

    }

    // 备忘录
    object Memo {
        // 获取备忘录列表
        const val GET_MEMO_LIST = "/memoria/book/user"

        // 新增备忘录
        const val ADD_OR_UPDATE_MEMO = "/memoria/book/"

        /**
         * DELETE_MEMO ends in "list" and GET_MEMO_LIST ends in "user", so the constant names do
         * not mirror the path segments; the add and update calls share the single path
         * "/memoria/book/".
         */
        const val DELETE_MEMO = "/memoria/book/list"

        const val MEMO_SWITCH = "/memoria/book/switch/"
    }

    // 卡片平台
    object CardPlatform {
        // 根据imei查询号码
        const val QUERY_NUMBER_BY_IMEI = "/device/qeury/number"

        /**
         * GET_WHITE_LIST has no trailing slash, while ADD_WHITE_NUMBER and
         * BATCH_DELETE_WHITE_NUMBER do, so only the add and delete paths take a value appended
         * directly.
         */
        const val GET_WHITE_LIST = "/device/query/address/book"

        const val ADD_WHITE_NUMBER = "/device/add/address/book/"

        const val BATCH_DELETE_WHITE_NUMBER = "/device/del/address/book/"

        /**
         * 激活卡
         */
        const val ACTIVATE_CARD = "/recharge/order/active/order/"

        /** 获取有没有绑卡*/
        const val GET_CARD_STATUS = "/recharge/order/sim/state/"

        /**
         * GET_CARD_EC_LINK and GET_CARD_EC_STATUS share the "/recharge/lines" prefix with the
         * activation and card status paths above under "/recharge/order".
         */
        const val GET_CARD_EC_LINK = "/recharge/lines/get-ecv5-real-links"

        const val GET_CARD_EC_STATUS = "/recharge/lines/get-ecv5-real-status"

    }

    // MacRegister
    object MacRegister {
        /**  mac地址是否存在*/
        const val MAC_IS_EXIT = "/device/existMac"

        /** mac绑定设备*/
        const val REDEEM_MAC_BIND = "/device/redeemMacBindDevice"
    }

    // 商城
    object Shop {
        /**
         * GET_SHOP_LIST ends with a slash, so the card type appended becomes the final path
         * segment.
         */
        const val GET_SHOP_LIST = "/product/queryProductByCardType/"
    }

    // vip
    object Vip {
        /**
         * 获取用户的vip信息
         */
        const val GET_USER_VIP_INFO = "/user/info/get/vip/info/"

        /**
         * The value spans two source lines but is one constant, exactly
         * "/vip/device/switch/friends/", with a trailing slash for an appended value.
         */
        const val GET_RELATION_VIP_LIST =
            "/vip/device/switch/friends/"

        /** 用户升级加油卡用户，获取免费卡vip*/
        const val GET_FREE_VIP = "/vip/device/memberActivation"
    }

    // 血糖项目
    object BloodSugar {

        /**
         * CONNECT_GLUCOMETER and DISCONNECT_GLUCOMETER below hold the same strings as
         * Device.CONNECT_OTHER_DEVICE and DISCONNECT_OTHER_DEVICE, so changing one pair leaves the
         * other on the old path.
         */
        const val GET_DATA_LIST_BY_TIME_RANGE = "/bs/getTimeRange"

        const val GET_RESULT_BY_YEAR = "/bs/countBsGradebyYear"

        const val GET_RESULT_BY_MONTH = "/bs/countBsGradebyMonth"

        const val GET_RESULT_BY_WEEK = "/bs/countBsGradebyWeek"

        // 血糖检测
        const val BLOOD_SUGAR_MONITORING = "/bs/monitor"

        // 1AC检测接口
        const val HB_1AC_MONITORING = "/hemog/selectLast"

        // 尿酸检测上传数据
        const val ADD_UA = "/bloodLithicAcid/add"

        // 尿酸检测历史数据
        const val GET_UA_HISTORY_DATA = "/bloodLithicAcid/selectPage"

        /**
         * Each test keeps its upload and history paths under one prefix: ADD_UC and
         * GET_UC_HISTORY_DATA under "/bloodKetone", ADD_UA and GET_UA_HISTORY_DATA under
         * "/bloodLithicAcid".
         */
        const val ADD_UC = "/bloodKetone/add"

        // 酮体检测历史数据
        const val GET_UC_HISTORY_DATA = "/bloodKetone/selectPage"

        // 增加
        const val UPLOAD_DATA_MANUAL = "/bs/upload"

        /** 连接血糖仪*/
        const val CONNECT_GLUCOMETER = "/userDetectionDevice/add"

        /**
         * 断开血糖测量仪
         */
        const val DISCONNECT_GLUCOMETER = "/userDetectionDevice/del"

        /** 获得血糖仪绑定历史*/
        const val GET_GLUCOMETER_BIND_HISTORY = "/userDetectionDevice/getByUid"
    }

    // 糖化血红蛋白
    object GlycatedHemoglobin {

        /**
         * GlycatedHemoglobin shares the "/hemog" prefix with BloodSugar.HB_1AC_MONITORING, so
         * these paths are split across two objects.
         */
        const val GET_STATISTICS_RESULT = "/hemog/year/statistics"

        const val GET_DATA_HISTORY = "/hemog/selectHistory"

        // 1AC检测接口
        const val UPLOAD_DATA_MANUAL = "/hemog/add"
    }

    // 体重
    object Weight {

        const val QUERY_ALL_WEIGHT_DATA = "/weight/queryWeightData"

        /**
         * 删除体重信息
         */
        const val REMOVE_WEIGHT_RECORD = "/weight/removeWeight/"
    }

    object BloodFats {
        /* 血脂项目模块 */
        const val QUERY_HISTORY_DATA = "/bf/selectPage"

        /** 删除血脂记录*/
        const val REMOVE_BF_RECORD = "/bf/removeBFByDuid/"
    }

    /**
     * The three authorization paths work together: one fetches the address to open, one reports
     * the current state, and one cancels it, all under one prefix.
     */
    object HuaweiHealthKit {
        /** 获取授权状态*/
        const val GET_AUTHORIZATION_STATUS = "/huawei-healthKit/getAuthorizeStatusV2"

        /** 解除授权*/
        const val CANCEL_AUTHORIZATION = "/huawei-healthKit/cancelAuthorization"

        /** 获取授权地址*/
        const val GET_AUTHORIZATION_URL = "/huawei-healthKit/getAuthorizationUrl"
    }

    // 生猛数据
    object Raging {
        /** 获取生猛数据月度日期*/
        const val GET_RAGING_DATE_IN_MONTH = "/measure/hasRiskDate"

        /** 获取高风险数据次数*/
        const val GET_RAGING_IN_TIME_RANGE = "/measure/measureDataCount"

        /** 获取高风险数据信息*/
        const val GET_RAGING_DETAIL_IN_TIME_RANGE = "/measure/measureDataCountInfo"
    }

    // 压力
    object Stress {
        const val GET_QUESTION_SCORE = "/stress/getQuestionScore"
    }

    // 健康视频
    object KnowVideo {
        const val GET_VIDEO_TYPE = "/video-category/selectPage"
        const val GET_VIDEO_LIST = "/video/selectPage"
    }


    object MedAlarm {
        /**
         * GET_ALARM_LIST and GET_LATEST_ALARM share the "/alarm" prefix.
         */
        const val GET_ALARM_LIST= "/alarm/selectAlarmList" // 查询SOS报警记录

        const val GET_LATEST_ALARM = "/alarm/selectLastAlarm" // 查询设备最后一条报警

    }


    object MedDevice {
        /**
         * GET_DEVICE_LIST uses "/ys-client-device" while the other MedDevice paths use
         * "/ys-device", so they cannot be moved together by editing one shared prefix.
         */
        const val GET_DEVICE_LIST = "/ys-client-device/selectList"

        const val ADD_DEVICE =  "/ys-device/add"

        const val DELETE_DEVICE =  "/ys-device/delete"

        const val UNBIND_DEVICE = "/ys-device/unbind"

        const val GET_DEVICE_STATUS = "/ys-device/selectIsExits"

        const val POST_RADAR_ADDRESS= "/ys-device/update"

        const val GET_MY_DEVICE_LIST = "/ys-device/selectMyDeviceList"

        /**
         * GET_SLEEP_RADAR_DEVICE holds the same string as SleepRadar.GET_DEVICE, so editing one
         * leaves the other on the old path.
         */
        const val GET_SLEEP_RADAR_DEVICE = "/sleep-radar/selectSleepRadar"

    }


    object MedSOS {
        /**
         * MedSOS spans two prefixes, "/sos-breastpiece" and "/sos-pager"; the prefix, not the
         * name, shows which device a constant targets: SET_SOS_PHONE is a pager path while
         * SET_PHONE is a breastpiece path.
         */
        const val GET_SOS_RECORD= "/sos-breastpiece/selectCallLogList"
        const val GET_SOS_FENCE = "/sos-breastpiece/selectSosFence"
        const val ADD_SOS_FENCE = "/sos-breastpiece/add/fence"
        const val DELETE_SOS_FENCE = "/sos-breastpiece/delete/fence"

        const val GET_DEVICE = "/sos-pager/selectPager"
        const val SEND_LOCATE_CMD = "/sos-pager/openGPS"

        const val SET_DEVICE_SIM= "/sos-pager/set/sim"

        const val SET_SOS_PHONE = "/sos-pager/sos/phone"

        const val SET_FAMILY_PHONE = "/sos-pager/family/phone"

        const val SET_HEART_INTERVAL = "/sos-breastpiece/setHeartbeatDuration"

        const val SET_VOICE = "/sos-breastpiece/setVolume"

        /**
         * SET_VOICE and SET_VOICE_CONTROL go to different prefixes, so a volume change and a voice
         * setting reach different device families.
         */
        const val SET_VOICE_CONTROL = "/sos-pager/set/voice"

        const val SET_PHONE = "/sos-breastpiece/set/phone"

        const val SET_SOS_ALERT = "/sos-pager/set/reminders"


        const val GET_FOOT_PRINT = "/sos-breastpiece/selectFootprintList"

    }

    // 跌倒雷达
    object MedRadar {
        /**
         * MedRadar and SleepRadar both name their paths GET_DEVICE and SEND_CMD, so callers must
         * qualify them to pick the fall or the sleep radar prefix.
         */
        const val GET_DEVICE="/fall/radar/selectFallRadar"
        const val SEND_CMD="/fall/radar/send/instruct"
    }


    // 睡眠雷达
    object SleepRadar {
        /**
         * GET_SLEEP_RADAR and GET_DEVICE both start with "/sleep-radar/select" but return
         * different resources, heart rate and respiration versus the device.
         */
        const val GET_SLEEP_RADAR =  "/sleep-radar/selectHeartRateRespiration"
        const val GET_DEVICE="/sleep-radar/selectSleepRadar"
        const val SEND_CMD="/sleep-radar/send/instruct"
    }


    object MedCase {
        /**
         * GET_MED_CASE_LIST uses "/health/records" while the add and delete paths use
         * "/medical/record", so the list and write calls do not share a prefix.
         */
        const val GET_MED_CASE_LIST="/health/records/getMedicalRecordList"
        const val ADD_MED_CASE ="/medical/record/addOrUpdateMedicalRecord"
        const val DELETE_MED_CASE ="/medical/record/removeMedicalRecord"
    }


    object Pay {
        /**
         * GET_ORDER_INFO shares the "/recharge/order" prefix with the card activation and status
         * paths in CardPlatform, while WE_CHAT_PAY uses "/ys/wxpay".
         */
        const val GET_ORDER_INFO = "/recharge/order/getOrderById"
        const val WE_CHAT_PAY = "/ys/wxpay/appPay"
    }
}
