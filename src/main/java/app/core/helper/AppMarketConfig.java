/*
 * Process-wide app settings plus lookup tables of market and channel identifiers. appType and
 * debugMode are public, static and non-final; AppHelper reads and writes them, so a change applies
 * to the whole process. The arrays are final references, but their elements can still be
 * reassigned.
 */
package app.core.helper;

import com.common.common.AppType;

public class AppMarketConfig {
    /**
     * Defaults to C_GAME_APP; AppHelper.setAppType replaces it and getAppTypeName reads its name.
     */
    public static AppType appType = AppType.C_GAME_APP;
    /**
     * Backs AppHelper.isDebugMode and the store logger configured in AppHelper.initStore.
     */
    public static boolean debugMode = false;

    /**
     * Holds 32 entries, lined up by index with appMarketPackages; an empty string marks a slot
     * with no name.
     */
    public static final String[] appMarketNames = {
            "", "",
            "baidu",
            "yidong",
            "tianyi",
            "liantong",
            "jinli",
            "google", "", "",
            "", "lianxiang",
            "letv", "2345",
            "360",
            "4399", "", "mumayi",
            "",
            "oppo", "samsung", "sougou", "tencent",
            "vivo", "wandoujia", "", "yingyonghui",
            "", "amazon", "", "", "honor"
    };
    /**
     * Also 32 entries; an empty string marks a market with no package.
     */
    public static final String[] appMarketPackages = {
            "app.aligame.cn",
            "",
            "com.baidu.appsearch",
            "com.aspire.mm",
            "com.egame",
            "com.infinit.wostore.ui",
            "com.gionee.aora.market",
            "com.android.vending",
            "com.hiapk.marketpho", "", "",
            "com.lenovo.leos.appstore",
            "com.letv.app.appstore",
            "com.market2345", "",
            "com.m4399.gamecenter", "", "com.mumayi.market.ui", "cn.ninegame.gamemanager.yz",
            "com.oppo.market", "com.sec.android.app.samsungapps", "com.sogou.androidtool", "com.tencent.android.qqdownloader",
            "", "com.wandoujia.phoenix2", "", "com.yingyonghui.market", "com.joinme.maindaemon",
            "com.amazon.venezia", "", "com.taptap", "com.hihonor.appmarket",
    };

    /**
     * Holds 17 channel tags, with empty strings in some slots.
     */
    public static final String[] channelIdentifiers = {
            "oppo","vivo","","360",
            "","","","wandoujia",
            "","","4399","amazon",
            "bilibili","honor","tencent","","tencent_pay"
    };

    public static final String[] placeholderStrings = {
            "","","","","","","","",
    };
}
