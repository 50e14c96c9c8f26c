/*
 * Singleton that decides which statistic events pass sampling, adds per-name start counts to them,
 * and remembers the current game, mode, level, video, difficulty and last event for other callers.
 * trackEvent is the entry point: UI/element and game_behavior events only get a sampling answer,
 * start-type events update counters in SharedPreferences and the current context, and, when the
 * api check allows it, the event becomes the remembered last event unless a built-in category or
 * the remote last_event_filter list excludes it. Sampling compares a persisted random user ratio
 * against percentages from online config.
 */
package app.stats;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.common.common.OnlineConfigHelper;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.channel.AdIdProvider;
import app.channel.AdUtils;
import app.channel.LogUtil;
import config.RemoteConfigStore;
import app.core.helper.AppHelper;
import crypto.Decryptor;

public class StatisticFilter {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile StatisticFilter instance;
    /**
     * 0 means not loaded yet; getUserRatio fills it from preferences or draws and stores a new
     * value.
     */
    private int userRatio = 0;
    private String gameName;
    private String modeName;
    private int modeLevel;
    private String videoName;
    private String mainGameName;
    /**
     * Set by recordDifficulty from mode_difficulty on start, mode_start, game_start and
     * game_continue, falling back to -1 through AdUtils.asInt's default.
     */
    private int difficulty = -1;//-1为未配置难度
    /**
     * Written only by recordEvent, so it holds the latest event that passed the api check, the
     * category lists and the remote filter.
     */
    private String lastEvent;
    //最后一个记录的事件的参数
    private HashMap<String,Object> eventParams;

    /**
     * Raw last_event_filter string last parsed; the same string coming back is not parsed again.
     */
    private String lastFilterConfig="";
    //上一个事件入库过滤列表
    private List<String> lastEventFilter;
    private void logFilter(String msg){
        LogUtil.debug("COM-StatisticFilter",msg);
    }


    //游戏相关事件
    private final List<String> gamingEvents = Arrays.asList(
            "gaming",
            "mode_gaming",
            "level_gaming",
            "app_run",
            "ui_open",
            "ui_close",
            "element_use",
            "game_background");

    //视频相关事件
    private final List<String> videoEvents = Arrays.asList(
            "video_show",
            "video_click",
            "video_play",
            "video_success",
            "video_unable",
            "",
            "video_fail");

    //订阅支付相关事件
    private final List<String> payEvents = Arrays.asList(
            "pay_show",
            "pay_click",
            "pay_success",
            "pay_fail",
            "resume_request",
            "resume_success",
            "subscriptions_cancel",
            "subscriptions_over",
            "subscriptions_renew");

    //广告与展示广告相关事件
    private final List<String> adEvents = Arrays.asList(
            Decryptor.decrypt(new byte[]{}, new byte[]{}),
            "ads_revenue",
            Decryptor.decrypt(new byte[]{}, new byte[]{}),
            Decryptor.decrypt(new byte[]{}, new byte[]{}),
            "ad_success_duration",
            Decryptor.decrypt(new byte[]{}, new byte[]{}),
            "inters_show_level",
            "inters_click_level",
            "video_click_level",
            "Insertads_all",
            "Insertads_select",
            "Insertads_show",
            "Insertads_nonet",
            "Insertads_nonet_permission",
            "stay_ad",
            "stay_ads_show",
            "stay_ads_click",
            "stay_ads_destory",
            "stay_receiver",
            "stay_service",
            "staty_activity",
            "stay_permission"
    );

    //启动相关事件
    private final List<String> appEvents = Arrays.asList("app_open",
            "start_act",
            "game_act",
            "app_home",
            "app_run_level",
            "app_close",
            "app_foreground",
            "app_background",
            "start_act_exception",
            Decryptor.decrypt(new byte[]{}, new byte[]{}),
            "app_permisssion_agree",
            "get_config",
            "ads_revenue",
            "ads_user_value");

    /**
     * Loads the remote filter once at creation; afterwards it is reloaded only when app_home or
     * app_run is recorded.
     */
    private StatisticFilter() {
        this.loadLastEventFilter();
    }


    private void recordVideoName(String event, HashMap<String, Object> eventParams) {
        if (videoEvents.contains(event)) {
            videoName = AdUtils.asString(eventParams.get("video_name"));
        }
    }

    /**
     * Reads the stored count for key under tag GAME_PARAM; when isStart it increments, saves and
     * returns the new value, otherwise returns the stored value. Example: stored 2 gives 3 (and
     * saves 3) on a start, but 2 on a gaming event.
     */
    private int countEvent(String key, boolean isStart) {
        int count = SharedPreferencesUtil.getInstance().getIntWithTag("GAME_PARAM", key, 0);
        if (isStart) {
            SharedPreferencesUtil.getInstance().setIntWithTag("GAME_PARAM", key, ++count);
        }
        logFilter(key + " count:" + count);
        return count;
    }

    public static StatisticFilter getInstance() {
        if (instance == null) {
            synchronized (StatisticFilter.class) {
                if (instance == null) {
                    instance = new StatisticFilter();
                }
            }
        }
        return instance;
    }

    /**
     * The filter is refreshed before the category check, so app_home and app_run update the remote
     * list even though both are then excluded as app or gaming events.
     */
    private void recordEvent(String event, HashMap<String,Object> params){
        if("app_home".equals(event) || "app_run".equals(event)){
            loadLastEventFilter();
        }
        // Events in the gaming, pay, ad or app lists never become the last event; videoEvents is
        // not checked here, so video events can.
        if(gamingEvents.contains(event)||
                payEvents.contains(event)||
                adEvents.contains(event)||
                appEvents.contains(event)){
            return;
        }
        if(this.lastEventFilter!=null) {
            if (this.lastEventFilter.contains(event)) {
                LogUtil.debug("COM-StatisticFilter","current event is filter by online filter, event = " + event);
                return;
            }
        }
        // The params map is kept by reference, so later changes to it show through getEventParams.
        this.lastEvent = event;
        this.eventParams = params;

    }

    /**
     * Splits the comma-separated remote value and trims each entry, so "a, b ,c" becomes [a, b,
     * c]; an empty or missing value leaves the previous list in place.
     */
    private void loadLastEventFilter(){
        String lastEventFilterConfig = RemoteConfigStore.getString("last_event_filter");
        if(TextUtils.isEmpty(lastEventFilterConfig)){
            return;
        }
        if(lastEventFilterConfig.equals(lastFilterConfig)){
            return;
        }
        if(!TextUtils.isEmpty(lastEventFilterConfig)){
            try {
                String [] events = lastEventFilterConfig.split(",");
                List<String> eventList = new ArrayList<>(Arrays.asList(events));
                for(int i=0;i<eventList.size();i++){
                    eventList.set(i,eventList.get(i).trim());
                }
                lastEventFilter =eventList;
                lastFilterConfig =lastEventFilterConfig;
                LogUtil.debug("COM-StatisticFilter","在线参数下发的last event过滤列表为 = " + lastEventFilter.toString());
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * eventParams must be non-null for these four events, since mode_difficulty is read from it.
     */
    private void recordDifficulty(String event, HashMap<String, Object> eventParams) {
        if ("start".equals(event) ||
                "mode_start".equals(event) ||
                "game_start".equals(event) ||
                "game_continue".equals(event)) {
            difficulty = AdUtils.asInt(eventParams.get("mode_difficulty"), -1);
        }
    }

    public String getGameName() {
        return gameName;
    }

    public HashMap<String,Object> getEventParams(){
        return this.eventParams;
    }


    /**
     * 用户行为比率在配置比率内的，进行用户行为打点
     */
    public boolean isGameBehaviorSampled() {
        // Returns false when GameBehaviorRatio is 0 or absent (default 0); otherwise a user with
        // ratio 30 is sampled once the config is 30 or more.
        int currentRatio = getUserRatio();
        int gameBehaviorRatio = AdUtils.asInt(OnlineConfigHelper.getOnlineConfigParams("GameBehaviorRatio"), 0);
        logFilter("GameBehaviorRatio,"
                + "mRatio:" + currentRatio + ","
                + "GameBehaviorRatio:" + gameBehaviorRatio);
        if (gameBehaviorRatio == 0) return false;
        return currentRatio <= gameBehaviorRatio;
    }


    /**
     * Reads MAIN_GAME_NAME from the application meta-data once; a missing key caches "", while a
     * thrown lookup leaves it null so the next call tries again.
     */
    public String getMainGameName() {
        if (mainGameName == null) {
            try {
                ApplicationInfo appInfo = AppHelper.getApplication().getPackageManager()
                        .getApplicationInfo(AppHelper.getApplication().getPackageName(),
                                PackageManager.GET_META_DATA);
                mainGameName = (appInfo.metaData == null || appInfo.metaData.get("MAIN_GAME_NAME") == null) ? "" :
                        AdUtils.asString(appInfo.metaData.get("MAIN_GAME_NAME"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mainGameName;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getLastEvent(){
        return this.lastEvent;
    }

    /**
     * 当前用户比率是否在 BuglyLoadAllInfoRatio 配置范围内
     */
    public boolean isBuglyLoadAllInfoSampled() {
        int currentRatio = getUserRatio();
        // Defaults to 100, so with no config every user is sampled; only an explicit 0 turns it
        // off.
        int ratio = AdUtils.asInt(OnlineConfigHelper.getOnlineConfigParams("BuglyLoadAllInfoRatio"), 100);
        logFilter("buglyLoadAllInfoFilter,"
                + "mRatio:" + currentRatio + ","
                + "BuglyLoadAllInfoRatio:" + ratio);
        if (ratio == 0) {
            return false;
        }
        return currentRatio <= ratio;
    }

    /**
     * 当前用户比率是否在 AdReportRatio 配置范围内
     */
    public boolean isAdReportSampled() {
        int currentRatio = getUserRatio();
        // Defaults to 0, so without AdReportRatio in online config no user is sampled.
        int ratio = AdUtils.asInt(OnlineConfigHelper.getOnlineConfigParams("AdReportRatio"), 0);
        logFilter("AdReportRatio,"
                + "mRatio:" + currentRatio + ","
                + "AdReportRatio:" + ratio);
        if (ratio == 0) return false;
        return currentRatio <= ratio;
    }

    /**
     * Builds a new map on each call; empty or null game and mode names become "undefine", and
     * mode_level is added as is.
     */
    public HashMap<String, Object> getCurrentParams() {
        HashMap<String, Object> eventParams = new HashMap<>();
        if (!TextUtils.isEmpty(gameName)) {
            eventParams.put("game_name", gameName);
        } else {
            eventParams.put("game_name", "undefine");
        }
        if (!TextUtils.isEmpty(modeName)) {
            eventParams.put("mode_name", modeName);
        } else {
            eventParams.put("mode_name", "undefine");
        }
        eventParams.put("mode_level", modeLevel);
        return eventParams;
    }

    public String getModeName() {
        return modeName;
    }

    /**
     * Memoised after the first call; a stored 0 counts as absent, so a value is drawn with
     * AdIdProvider.randomInt(1, 100) and persisted. A user with 42 is inside any sampler
     * configured at 42 or more.
     */
    public int getUserRatio() {
        if (userRatio == 0) {
            userRatio = SharedPreferencesUtil.getInstance().getInt(AppHelper.getApplication(), "app_user_ratio", 0);
            if (userRatio == 0) {
                userRatio = AdIdProvider.randomInt(1, 100);
                SharedPreferencesUtil.getInstance().setInt(AppHelper.getApplication(), "app_user_ratio", userRatio);
            }
        }
        return userRatio;
    }

    public int getModeLevel() {
        return modeLevel;
    }

    public String getVideoName() {
        return videoName;
    }

    /**
     * Returns the sampling answer for ui_open, ui_close, element_use and game_behavior, skipping
     * all bookkeeping below; every other event returns true. event must be non-null, and for the
     * start-type, video and difficulty events eventParams must be non-null, since it is read and
     * gets total_count added.
     */
    public boolean trackEvent(String event, HashMap<String, Object> eventParams, int... api) {
        if (event.equals("ui_open") || event.equals("ui_close") || event.equals("element_use")) {
            //界面与元素事件只检查采样
            return isUiAndElementSampled();
        }

        if ("game_behavior".equals(event)) {
            return isGameBehaviorSampled();
        }

        //预先保存需要用到的关键参数
        if (event.equals("start") || event.equals("gaming")) {
            // String.valueOf turns a missing game_name into "null", which is then used as the
            // counter key and the current game name.
            String game_name = String.valueOf(eventParams.get("game_name"));
            boolean isGaming = event.equals("gaming");
            // start increments the per-game counter while gaming only reads it, so total_count on
            // gaming is the number of starts seen for that game.
            eventParams.put("total_count", countEvent(game_name, !isGaming));
            if (!isGaming) {
                // Switching to another game clears mode and level; when no game was set yet, any
                // existing mode is kept.
                if (this.gameName != null && !this.gameName.equals(game_name)) {
                    //当game_name不同时，清除mode_name和mode_level
                    this.modeName = "";
                    this.modeLevel = 0;
                }
                //更新gameName
                this.gameName = game_name;
            }
        }
        if (event.equals("mode_start") || event.equals("mode_gaming")) {
            String game_name = String.valueOf(eventParams.get("game_name"));
            String mode_name = String.valueOf(eventParams.get("mode_name"));
            // Counter key is game and mode joined by "_", e.g. "puzzle_easy"; with an empty game
            // name the key is "".
            String name = TextUtils.isEmpty(game_name) ? "" : game_name + "_" + mode_name;
            boolean isGaming = event.equals("mode_gaming");
            eventParams.put("total_count", countEvent(name, !isGaming));
            if (!isGaming) {
                // Only a mode change resets the level, and the game name is overwritten without
                // clearing the mode.
                if (this.modeName != null && !this.modeName.equals(mode_name)) {
                    //当mode_name不同时，清除mode_level
                    this.modeLevel = 0;
                }
                //更新gameName，modeName
                this.gameName = game_name;
                this.modeName = mode_name;
            }
        }
        if (event.equals("game_start") || event.equals("level_gaming") || event.equals("game_continue")) {
            String game_name = AdUtils.asString(eventParams.get("game_name"));
            String mode_name = AdUtils.asString(eventParams.get("mode_name"));
            int mode_level = AdUtils.asInt(eventParams.get("mode_level"), 0);
            // Joins non-empty game and mode with the level, so game "puzzle", mode "easy", level 3
            // gives "puzzle_easy_3", and with no mode "puzzle_3"; only game_start increments this
            // counter.
            String name = TextUtils.isEmpty(game_name) ? "" : game_name + "_";
            name += TextUtils.isEmpty(mode_name) ? "" : mode_name + "_";
            eventParams.put("total_count", countEvent(name + mode_level, event.equals("game_start")));
            boolean isGameStart = event.equals("game_start");
            // level_gaming only reads its counter and leaves the current game, mode and level
            // untouched.
            if (isGameStart || event.equals("game_continue")) {
                this.gameName = game_name;
                this.modeName = mode_name;
                this.modeLevel = mode_level;
            }
        }


        recordVideoName(event, eventParams);
        recordDifficulty(event, eventParams);

        // Only when EventReporter.containsApi(1, api) holds can this event become the last event,
        // subject to recordEvent's own filters.
        if(EventReporter.containsApi(1,api))
            //需要更新最后一个事件参数
            recordEvent(event,eventParams);


        return true;
    }

    public boolean isUiAndElementSampled() {
        int currentRatio = getUserRatio();
        // Defaults to 0, so without UIAndElementRatio no UI or element event is sampled.
        int uiAndElementRatio = AdUtils.asInt(OnlineConfigHelper.getOnlineConfigParams("UIAndElementRatio"), 0);
        logFilter("UIAndElementFilter,"
                + "mRatio:" + currentRatio + ","
                + "UIAndElementRatio:" + uiAndElementRatio);
        if (uiAndElementRatio == 0) return false;
        return currentRatio <= uiAndElementRatio;
    }

}
