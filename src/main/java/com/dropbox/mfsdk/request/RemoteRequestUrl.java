/*
 * Holds the SDK's mutable base URLs and environment flags as static state, and builds each
 * endpoint URL by joining a path onto the current base at call time. setHostType picks the base
 * hosts and raises an environment flag. AutoSelectHost then overwrites HOST with whichever host
 * answered the entry call and fills FB_Page, Customer, User_Center and gameHubUrl from the
 * returned config. Because each builder reads HOST when called, a URL obtained before host
 * selection points at the earlier base.
 */
package com.dropbox.mfsdk.request;

import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.enums.MFHostType;

public class RemoteRequestUrl {

    /**
     * Starts at the production host, so endpoint methods work before setHostType or AutoSelect
     * change it.
     */
    private static String HOST = "https://sdk.service.example"; // set as prod
    private static String NEW_ANALYTICS_BASE = "https://xtj.service.example"; // analytics prod

    /**
     * setHostType only ever sets these flags to true. AutoSelectHost reads all of them except IsTh
     * to decide whether to request only the current host.
     */
    public static boolean IsDebug = false;
    public static boolean IsTh = false;
    public static boolean IsChessClass = false;
    public static boolean IsKoLocal = false;
    public static boolean IsUsEu = false;

    public static boolean IsTwCheck = false;
    /**
     * These stay empty until a successful entry response fills them from the config.
     */
    public static String FB_Page = "";
    public static String Customer = "";
    public static String User_Center = "";

    public static String gameHubUrl = "";

    public static String localCountry() {
        return HOST + "/rest/v3/country";
    }

    public static String localAccount() {
        return HOST + "/rest/v3/device/auth";
    }

    public static String ForgotPassword() {
        return HOST + "/rest/v3/reset";
    }

    public static String Log() {
        return HOST + "/rest/v3/log/android";
    }

    public static String plugin() {
        return HOST + "/rest/v3/games/plugin";
    }

    public static String PayCenter() {
        return HOST + "/rest/v2/pay";
    }

    public static String Mol() {
        return HOST + "/rest/v2/pay/mol";
    }

    public static String extra() {
        return HOST + "/order/extra";
    }

    public static String googleNotify() {
        return HOST + "/rest/v3/pay/notify/GooglePlay";
    }

    public static String OneStoreNotify() {
        return HOST + "/rest/v3/pay/notify/OneStore";
    }

    public static String CsMsgNew() {
        return HOST + "/rest/v3/messages";
    }

    public static String XTJ_Init() {
        // Analytics endpoints build on NEW_ANALYTICS_BASE rather than HOST, so host selection by
        // AutoSelectHost does not move them.
        return NEW_ANALYTICS_BASE + "/api/v1/service/init";
    }

    public static String XTJ_Event() {
        return NEW_ANALYTICS_BASE + "/api/v1/service/event";
    }

    public static String customerUrl() {
        return Customer;
    }

    public static String gameHub() {
        // In debug mode the config value is ignored in favour of the fixed development hub.
        // Otherwise this is empty until the entry config supplies a non-empty URL.
        return IsDebug ? "https://devhub.service.example" : gameHubUrl;
    }

    public static String getHOST() {
        return HOST;
    }

    public static void setHOST(String host) {
        // AutoSelectHost calls this with the host that answered the entry request, and every later
        // endpoint call uses it.
        HOST = host;
    }

    public static void setAnalyticsHOST(String host) {
        NEW_ANALYTICS_BASE = host;
    }

    public static String fcmToken() {
        return HOST + "/rest/v3/set/fcm/token";
    }

    public static String sendCode() {
        return HOST + "/rest/v3/bind/phone/send/code";
    }

    public static String associatePhone() {
        return HOST + "/rest/v3/bind/phone";
    }

    public static String mfBind() {
        return HOST + "/rest/v3/bind";
    }

    public static String mfSwitch() {
        return HOST + "/rest/v3/switch";
    }

    public static String getGameData() {
        return HOST + "/rest/v2/client/cache/get";
    }

    public static String setGameData() {
        return HOST + "/rest/v2/client/cache/set";
    }

    public static String agreement() {
        return HOST + "/rest/v3/agreement";
    }

    public static String createOrder() {
        return HOST + "/rest/v3/order/create";
    }

    /**
     * Call this before AutoSelectHost.AutoSelect, so the flags and HOST are in place when it
     * builds its host list. Type values not handled here change nothing. pro_hk and pro_th point
     * at the same hosts and differ only in IsTh.
     */
    public static void setHostType(MFHostType type) {
        switch (type) {
            // 正式服
            case pro_hk:
                HOST = "https://sdk.service.example";
                NEW_ANALYTICS_BASE = "https://xtj.service.example";
                break;
            case pro_th:
                HOST = "https://sdk.service.example";
                NEW_ANALYTICS_BASE = "https://xtj.service.example";
                IsTh = true;
                break;
            case pro_ko:
                HOST = "https://sdk.ko.service.example";
                NEW_ANALYTICS_BASE = "https://xtj.ko.service.example";
                IsKoLocal = true;
                break;
            case pro_us_eu:
                HOST = "https://west.service.example";
                NEW_ANALYTICS_BASE = "https://xtj.west.service.example";
                IsUsEu = true;
                break;
            case pro_chess:
                HOST = "https://board.example";
                NEW_ANALYTICS_BASE = "https://xtj.service.example";
                IsChessClass = true;
                break;
            case verify_tw:
                // verify_tw leaves NEW_ANALYTICS_BASE as it was and turns MFContext.IS_STAT off.
                HOST = "https://sdktw.service.example";
                IsTwCheck = true;
                MFContext.IS_STAT = false;
                break;


            // 测试服
            case debug:
                // debug changes only HOST and the flag, and the analytics base keeps its previous
                // value.
                IsDebug = true;
                HOST = "https://sdkdev.service.example";
                break;
        }
    }
}
