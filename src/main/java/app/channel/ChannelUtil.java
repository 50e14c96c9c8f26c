/*
 * Works out which distribution channel, channel id and region this install reports, and keeps each
 * answer in memory and in SharedPreferences so that it is picked once and then reused. The app
 * manifest's meta-data holds a pipe-separated channel list, optionally weighted as "name:weight";
 * chooseChannel picks one entry at random, by weight when weights are given, and saveChannel
 * persists the name, index and an ad flag. storeChannelIds turns the stored index and ad flag into
 * a unified id. In debug builds, init can pin the channel and region from marker files on external
 * storage, and those matches override everything else. A single shared instance is reached through
 * getInstance, and init must supply the Context that most lookups pass to SharedPreferencesUtil.
 */
package app.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.OnlineConfigHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.core.helper.AppHelper;
import app.core.helper.AppMarketConfig;
import app.core.helper.PayConstantReader;
import crypto.Decryptor;

/**
 * 渠道相关信息的封装类
 */
public class ChannelUtil {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile ChannelUtil mInstance;

    /** This run's session id. */
    private final String sessionId = java.util.UUID.randomUUID().toString();

    /**
     * Returns a random UUID made when the singleton was built, so it stays the same for every call
     * within one process and differs in the next.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Runs once, on the first getInstance call, and rewrites the static key fields used by every
     * later preference and meta-data lookup. For SDK app types this means all channel data is read
     * and written under a separate set of keys.
     */
    private ChannelUtil() {
        if (AppType.SDK.equals(AppHelper.getAppTypeName())) {
            // SDK 包使用另一组 key
            umengChannelKey = Decryptor.decrypt(new byte[]{}, new byte[]{});
            appChannelKey = Decryptor.decrypt(new byte[]{}, new byte[]{});
            umengChannelIdKey = Decryptor.decrypt(new byte[]{}, new byte[]{});
            umengChannelAdIdKey = Decryptor.decrypt(new byte[]{}, new byte[]{});
        }
    }


    /**
     * Double-checked locking: the unsynchronized null check avoids locking once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static ChannelUtil getInstance() {
        if (mInstance == null) {
            synchronized (ChannelUtil.class) {
                if (mInstance == null) {
                    mInstance = new ChannelUtil();
                }
            }
        }
        return mInstance;
    }

    private static final String channelListKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    private static final String channelGroupKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    private static final String publishLocalKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    private static final String friendChannelKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * 渠道组的key
     */
    private static String channelGroupMetaKey = "CHANNEL_GROUP";


    /**
     * 友盟渠道的key
     */
    private static String umengChannelKey = "UMENG_CHANNEL";

    /**
     * app渠道(从meta配置获取)
     */
    private static String appChannelKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * 友盟渠道Id的key
     */
    private static String umengChannelIdKey = "UMENG_CHANNEL_ID";

    /**
     * 友盟渠道广告Id的key
     */
    private static String umengChannelAdIdKey = "UMENG_CHANNEL_AD_ID";


    private static final Pattern pattern = Pattern.compile(
            "" +
                    "");

    /**
     * 渠道组
     */
    private String channelGroup;

    /**
     * 友盟渠道,多渠道时以|分隔
     */
    @Nullable
    private String channelMeta = "";
    /**
     * 从清单文件中获取的app渠道
     */
    private String appChannelCache = "";

    /**
     * 地区渠道
     */
    private String regionChannel;

    /**
     * 测试模式下通过标记文件匹配到的渠道
     */
    private String matchedChannel;

    /**
     * 渠道id
     */
    private String channelId;

    /**
     * String form of the stored channel index before the 0/-1 remapping, filled by storeChannelIds
     * or read back from preferences in getRawChannelId.
     */
    private String rawChannelId;
    /**
     * Memory copy of getCachedChannelGroup's result; null means not loaded yet, so a stored empty
     * string is still cached.
     */
    private String cachedChannelGroup;

    /**
     * 从清单 meta-data 获取的地区配置
     */
    private String publishLocal = "";

    /**
     * 测试模式下通过标记文件匹配到的渠道索引
     */
    private int matchedIndex = -1;

    /**
     * Only set by init; saveChannel, chooseChannel, getRegionChannel, getAppChannel,
     * getChannelAdId and getChannelNumber pass it to SharedPreferencesUtil, so init must run
     * before them.
     */
    private Context context;
    /**
     * Null until getCachedChannel first runs; afterwards holds the first channel as it was first
     * persisted.
     */
    private String cachedChannel;
    private String cachedLocal;


    /**
     * If no ad id is stored yet (-1), chooseChannel runs first so that it persists a channel index
     * and ad flag, and both values are read again. Because getChannelAdId also returns -1 when the
     * build is not an install version, that case makes chooseChannel run here too.
     */
    private void storeChannelIds() {
        //读取主的渠道id
        int storeId = ChannelUtil.getInstance().getChannelNumber();

        //读取广告id，如果没有缓存，需要先进行渠道判别
        int adId = ChannelUtil.getInstance().getChannelAdId();
        if (adId == -1) {
            ChannelUtil.getInstance().chooseChannel();
            storeId = ChannelUtil.getInstance().getChannelNumber();
            adId = ChannelUtil.getInstance().getChannelAdId();
        }

        //如果主的渠道为0或-1，根据adId转为统一渠道id：adId为1时赋值为9，否则为0
        int unifiedId;
        // A real index is kept as it is; index 0 or -1 is remapped from the ad flag. Examples:
        // store 2, ad -1 gives 2; store 0, ad 1 gives 9; store -1, ad 0 gives 0.
        if (storeId != 0 && storeId != -1) {
            unifiedId = storeId;
        } else if (adId == 1) {
            unifiedId = 9;
        } else {
            unifiedId = 0;
        }

        // Both ids are kept as strings for getChannelId and getRawChannelId, and are also written
        // to preferences so later processes can skip this work.
        this.channelId = "" + unifiedId;
        this.rawChannelId = "" + storeId;


        //写入缓存
        SharedPreferencesUtil.getInstance().setInt(AppHelper.getApplication(), "", unifiedId);
        SharedPreferencesUtil.getInstance().setInt(AppHelper.getApplication(), "", storeId);
    }

    //如果是ABTest,渠道名加9
    private String adjustForAbTest(String channel) {
        // Only applies when OnlineConfigHelper reports the ads A/B test. A name ending in "1" has
        // that digit swapped for "9" ("ch1" becomes "ch9"); any other name gets "9" appended ("ch"
        // becomes "ch9"). Otherwise the name is returned as it is.
        String channelId = channel;
        if (OnlineConfigHelper.isAdsABTest()) {
            if (channel.endsWith("1")) {
                String temp = channel.substring(0, channel.length() - 1);
                channelId = temp + "9";
            } else {
                channelId += "9";
            }
        }
        return channelId;
    }


    //渠道组缓存
    public String getCachedChannelGroup() {
        // Three-level lookup: memory, then preferences, then getChannelGroup. The result is
        // persisted, so the group seen on the first run wins even if the manifest later changes.
        if (cachedChannelGroup == null) {
            String cachedGroup = SharedPreferencesUtil.getInstance().getString(AppHelper.getApplication(), "", null);
            if (cachedGroup == null) {
                cachedGroup = ChannelUtil.getInstance().getChannelGroup();
                SharedPreferencesUtil.getInstance().setString(AppHelper.getApplication(), "", cachedGroup);
            }
            this.cachedChannelGroup = cachedGroup;
        }
        return this.cachedChannelGroup;
    }


    /**
     * 获取渠道组
     *
     * @return
     */
    public String getChannelGroup() {
        // Read once from manifest meta-data. Any failure, including missing meta-data, leaves
        // null, which becomes "" so the next call does not query the PackageManager again.
        if (this.channelGroup == null) {
            try {
                this.channelGroup = AdUtils.toStringValue(AppHelper.getApplication().getPackageManager().getApplicationInfo(AppHelper.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.get(ChannelUtil.channelGroupMetaKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.channelGroup == null) {
                this.channelGroup = "";
            }
        }

        return this.channelGroup;
    }

    public String getChannelId() {
        // The -9999 default marks "never stored"; only then is storeChannelIds run, which fills
        // both channelId and rawChannelId.
        if (this.channelId == null) {
            int cachedChannelId = SharedPreferencesUtil.getInstance().getInt(AppHelper.getApplication(), "", -9999);
            if (-9999 == cachedChannelId) {
                this.storeChannelIds();
            } else {
                this.channelId = "" + cachedChannelId;
            }
        }
        return this.channelId;
    }

    /**
     * 获取缓存的地区渠道
     */
    public String getCachedLocal() {
        // Same pattern as getCachedChannelGroup: memory, then preferences (null means absent),
        // then getRegionChannel, with the first result persisted.
        if (this.cachedLocal == null) {
            String cachedByLocalKey = SharedPreferencesUtil.getInstance().getString(AppHelper.getApplication(), "", null);
            if (cachedByLocalKey == null) {
                cachedByLocalKey = ChannelUtil.getInstance().getRegionChannel();
                SharedPreferencesUtil.getInstance().setString(AppHelper.getApplication(), "", cachedByLocalKey);
            }
            this.cachedLocal = cachedByLocalKey;
        }

        return this.cachedLocal;
    }


    /**
     * 获取地区渠道
     *
     * @return
     */
    public String getRegionChannel() {
        // A region matched by init from a marker file takes priority over the stored or computed
        // region.
        if (!TextUtils.isEmpty(this.regionChannel)) {
            return this.regionChannel;
        }
        // A region stored under "APPLocal" from an earlier run is returned as it is.
        String channel = SharedPreferencesUtil.getInstance().getString(this.context, "APPLocal", "");
        if (!TextUtils.isEmpty(channel)) {
            LogUtil.logMessage("COM-ChannelUtil", "" + channel);
            return channel;
        } else {
            channel = "";
            // Only a PublishLocal constant that contains ":" is used; anything else leaves the
            // list empty, so no country matches and the region is "".
            String localForDate = "";
            String mac = DevicesUtils.getMacAddress(this.context);
            String country = LocaleUtils.getInstance().getCountry(this.context);
            String carrier = DevicesUtils.getCarrier(this.context);
            String defaultLocal = PayConstantReader.getStringConstant("PublishLocal", "");
            if (defaultLocal != null && defaultLocal.length() != 0 && defaultLocal.contains(":")) {
                localForDate = defaultLocal;
            }
            LogUtil.logMessage("COM-ChannelUtil", "" + country + "" + carrier + "" + mac + "" + localForDate);
            // Entries are "country:region" pairs separated by commas and compared with the device
            // country ignoring case. The loop does not stop early, so the last matching pair wins.
            // Example: "us:na,gb:eu" with country "GB" gives "eu".
            String[] countries = localForDate.split(",");

            if (countries != null && countries.length > 0) {
                for (String countryPair : countries) {
                    String[] countryInfo = countryPair.split(":");
                    if (countryInfo.length == 2) {
                        if (country.equalsIgnoreCase(countryInfo[0])) {
                            channel = countryInfo[1];
                        }
                    }
                }
            }
            LogUtil.logMessage("COM-ChannelUtil", "首次获取地区:" + channel);
            // The result is stored even when it is "". An empty stored value fails the check
            // above, so the lookup runs again on the next call.
            SharedPreferencesUtil.getInstance().setString(this.context, "APPLocal", channel);
            return channel;
        }
    }


    /**
     * 获取友盟渠道配置（清单 meta-data）
     *
     * @return
     */
    public String getChannelMeta() {
        // Because the check is on emptiness rather than null, a failed or empty read is retried on
        // every call.
        if (TextUtils.isEmpty(this.channelMeta)) {
            try {
                this.channelMeta = AdUtils.toStringValue(AppHelper.getApplication().getPackageManager().getApplicationInfo(AppHelper.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.get(ChannelUtil.umengChannelKey));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return this.channelMeta;
    }

    /**
     * 外部设置渠道id
     *
     * @param channelId
     */
    public void setExternalChannelId(int channelId) {
        // Does nothing when init has not supplied a context, so the id is silently dropped.
        if (this.context != null) {
            SharedPreferencesUtil.getInstance().setInt(this.context, ChannelUtil.umengChannelIdKey, channelId);
            LogUtil.logInfo("外部设置渠道ID为:" + channelId);
        }

    }

    /**
     * 保存渠道信息，google渠道或配置了channelEndWithLocal时追加地区
     *
     * @param channel
     * @param channelId
     * @param channelAdId
     * @return
     */
    public String saveChannel(String channel, int channelId, int channelAdId) {

        //google渠道添加地区
        boolean channelEndWithLocal = PayConstantReader.getBooleanConstant("channelEndWithLocal", false);

        // When the suffix applies, the persisted name includes it, for example "google" with
        // region "eu" is saved as "google-eu", and chooseChannel later returns that suffixed name
        // from preferences.
        if (channel.contains("google") || channelEndWithLocal) {
            channel = channel + "-" + this.getRegionChannel();
        }

        // Name, index and ad flag are written together; chooseChannel and storeChannelIds depend
        // on the ad flag being present afterwards to avoid choosing again.
        SharedPreferencesUtil.getInstance().setString(this.context, ChannelUtil.umengChannelKey, channel);
        SharedPreferencesUtil.getInstance().setInt(this.context, ChannelUtil.umengChannelIdKey, channelId);
        SharedPreferencesUtil.getInstance().setInt(this.context, ChannelUtil.umengChannelAdIdKey, channelAdId);
        LogUtil.logMessage("COM-ChannelUtil", "渠道,channel=" + channel + ", channel id = " + channelId + "" + channelAdId);
        return channel;
    }

    /**
     * 获取第一个渠道，google渠道或配置了channelEndWithLocal时追加地区
     *
     * @return
     */
    public String getChannelWithRegion() {
        String channel = "";
        try {
            String channelMeta = this.getChannelMeta();
            if (channelMeta == null || channelMeta.isEmpty()) {
                LogUtil.logMessage("COM-ChannelUtil", "友盟渠道为空");
            } else {
                // Takes the first pipe-separated entry and strips any weight, so
                // "google:70|other:30" gives "google". The region suffix then gives, for example,
                // "google-eu".
                channel = channelMeta.split("\\|")[0];
                if (channel.contains(":")) {
                    channel = channel.substring(0, channel.indexOf(":"));
                }

                //google渠道添加地区
                boolean channelEndWithLocal = PayConstantReader.getBooleanConstant("channelEndWithLocal", false);

                if (channel.contains("google") || channelEndWithLocal) {
                    channel = channel + "-" + this.getRegionChannel();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 获取应用渠道（从清单文件中获取）
     *
     * @return
     */
    public String getAppChannelFromMeta() {
        // Cached in memory once non-empty; an empty or failed read is retried on every call.
        if (TextUtils.isEmpty(this.appChannelCache)) {
            try {
                this.appChannelCache = AdUtils.toStringValue(AppHelper.getApplication().getPackageManager().getApplicationInfo(AppHelper.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.get(ChannelUtil.appChannelKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.appChannelCache;
    }


    /**
     * Stores the context for later lookups. Marker-file matching only runs when LogUtil reports
     * debug enabled; otherwise the method returns right after storing the context.
     */
    public void init(Context context) {
        this.context = context;
        if (!LogUtil.isDebugEnabled()) {
            return;
        }
        String channelStr = this.getChannelMeta();
        // A configured test path is used as it is; otherwise the prefix is built under external
        // storage from a folder name that AdIdProvider derives.
        String prefix = LogUtil.testModelPath;
        if (TextUtils.isEmpty(prefix)) {
            String folderName = AdIdProvider.getTestModelFolderName(AppMarketConfig.appType.name, context);
            prefix = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "APP_TOOLS" + File.separator + folderName + "_CommonTestModel";
        }

        // Only multi-channel lists are checked. For each entry the weight is stripped and the file
        // prefix + "_" + name is tested; the first existing file fixes matchedChannel and
        // matchedIndex. Example: "a:1|b:3" with a file ending "_CommonTestModel_b" gives channel
        // "b", index 1.
        if (!TextUtils.isEmpty(channelStr) && channelStr.contains("|")) {
            String[] channels = channelStr.split("\\|");

            for (int i = 0; i < channels.length; i++) {
                String channelInfo = channels[i];
                String channelName = channelInfo.split(":")[0];
                if (new File(prefix + "_" + channelName).exists()) {
                    this.matchedChannel = channelName;
                    this.matchedIndex = i;
                    break;
                }
            }
        }

        // Uses the manifest PUBLISH_LOCAL value, and only when it contains a comma. Each entry is
        // read as "key:region", the part after the colon names the marker file, and the first
        // existing file sets regionChannel.
        String regionStr = this.getPublishLocal();
        if (!TextUtils.isEmpty(regionStr) && regionStr.contains(",")) {
            String[] regions = regionStr.split(",");

            for (int j = 0; j < regions.length; j++) {
                String regionInfo = regions[j];
                String regionName = regionInfo.split(":")[1];
                Log.e("COM-ChannelUtil", "init: " + regionName);
                if (new File(prefix + "_" + regionName).exists()) {
                    this.regionChannel = regionName;
                    break;
                }
            }
        }


    }

    /**
     * 是否是多渠道打包
     *
     * @return: 返回true为多渠道打包
     */
    public boolean hasMultipleChannels() {
        // A null or empty meta value counts as a single channel.
        String channelStr = this.getChannelMeta();
        if (channelStr != null) {
            return channelStr.contains("|");
        }
        return false;

    }

    /**
     * 是否是商店渠道（谷歌、三星、亚马逊）
     *
     * @return: 返回true为商店渠道
     */
    public boolean isStoreChannel() {
        // Compares the unweighted first manifest channel, so a region suffix never affects this
        // check.
        String channel = this.getFirstChannel();
        return Channel.GOOGLE.equals(channel) || Channel.SAMSUNG.equals(channel) || Channel.AMAZON.equals(channel);
    }


    /**
     * 获取原始的渠道id
     *
     * @return
     */
    public String getRawChannelId() {
        if (this.rawChannelId == null) {
            // Same sentinel scheme as getChannelId: -9999 means nothing is stored, so
            // storeChannelIds runs and fills rawChannelId.
            int cachedRawChannelId = SharedPreferencesUtil.getInstance().getInt(AppHelper.getApplication(), "", -9999);
            if (-9999 == cachedRawChannelId) {
                this.storeChannelIds();
            } else {
                this.rawChannelId = "" + cachedRawChannelId;
            }
        }
        return this.rawChannelId;
    }

    /**
     * 读取渠道
     *
     * @return channel
     */
    public String chooseChannel() {
        // Priority order: channel matched by init from a marker file, then a channel persisted by
        // an earlier saveChannel, then a fresh random pick from the manifest list. A fresh pick is
        // persisted, so it happens at most once per install unless preferences are cleared.
        if (!TextUtils.isEmpty(this.matchedChannel)) {
            return this.matchedChannel;
        }
        String cachedChannel = SharedPreferencesUtil.getInstance().getString(this.context, ChannelUtil.umengChannelKey, "");
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }

        String channelMeta = "";
        try {
            channelMeta = this.getChannelMeta();
            if (TextUtils.isEmpty(channelMeta)) {
                LogUtil.logError("COM-ChannelUtil", "");
            } else {
                int flag;
                // Unweighted list: each entry is equally likely. Index 0 also gets a random ad
                // flag, and a flag other than 0 applies the A/B test rename; other indexes store
                // ad flag -1.
                if (channelMeta.contains("|") && !channelMeta.contains(":")) {
                    LogUtil.logMessage("COM-ChannelUtil", "多渠道。没有比例" + channelMeta);
                    String[] channelData = channelMeta.split("\\|");
                    int index = AdIdProvider.randomInt(0, channelData.length - 1);
                    String channel = channelData[index];
                    if (index == 0) {
                        flag = AdIdProvider.randomInt(0, 1);
                        return flag == 0 ? this.saveChannel(channel, index, flag) : this.saveChannel(this.adjustForAbTest(channel), index, flag);
                    } else {
                        return this.saveChannel(channel, index, -1);
                    }
                } else if (channelMeta.contains("|") && channelMeta.contains(":")) {
                    LogUtil.logMessage("COM-ChannelUtil", "多渠道。有比例：" + channelMeta);
                    // Weighted list of "name:weight". A non-numeric weight makes parseInt throw,
                    // which is caught below and reported, returning "".
                    int total = 0;
                    int index = 0;
                    List<ChannelUtil.WeightedChannel> cumulate = new ArrayList<>();
                    String[] channelInfos = channelMeta.split("\\|");
                    int count = channelInfos.length;

                    for (int i = 0; i < count; ++i) {
                        String channelInfo = channelInfos[i];
                        String channel = channelInfo.split(":")[0];
                        int weight = Integer.parseInt(channelInfo.split(":")[1]);
                        total += weight;
                        cumulate.add(new ChannelUtil.WeightedChannel(index, weight, channel));
                        ++index;
                    }

                    // An all-zero list has no interval to land in, so it is rejected; the
                    // exception goes to the catch block below.
                    if (total == 0) {
                        throw new IllegalArgumentException("当前渠道配置有误，请检查渠道比例配置是否都为0");
                    } else {
                        double rand = Math.random();
                        LogUtil.logMessage("COM-ChannelUtil", "渠道随机数：" + rand);
                        // 按权重累加，得到每个渠道在 [0,1] 上的区间
                        int cumulative = 0;

                        // Each entry covers [sum of earlier weights / total, sum including its own
                        // weight / total]. Example: "a:1|b:3" gives a on [0, 0.25] and b on [0.25,
                        // 1.0], so rand 0.6 picks b, index 1, saved with ad flag -1. Leading
                        // zero-weight entries are skipped by the cumulative > 0 check, and a value
                        // on a shared boundary goes to the earlier entry.
                        for (int i = 0; i < cumulate.size(); ++i) {
                            ChannelUtil.WeightedChannel localChannelInfo = cumulate.get(i);
                            localChannelInfo.setStart((double) cumulative / total);
                            cumulative += localChannelInfo.getWeight();
                            localChannelInfo.setEnd((double) cumulative / total);
                            if (cumulative > 0 && rand >= localChannelInfo.getStart() && rand <= localChannelInfo.getEnd()) {
                                LogUtil.logMessage("COM-ChannelUtil", "渠道随机数匹配到的区间：" + localChannelInfo.getStart() + "" + localChannelInfo.getEnd());
                                int channelIndex = localChannelInfo.getIndex();
                                LogUtil.logMessage("COM-ChannelUtil", "" + channelIndex);
                                String channelName = localChannelInfo.getName();
                                LogUtil.logMessage("COM-ChannelUtil", "渠道随机数匹配到的渠道：" + channelName);
                                // As in the unweighted branch, only index 0 draws an ad flag, and
                                // a non-zero flag renames the channel for the A/B test.
                                if (channelIndex == 0) {
                                    int adFlag = AdIdProvider.randomInt(0, 1);
                                    return adFlag == 0 ? this.saveChannel(channelName, channelIndex, adFlag) : this.saveChannel(this.adjustForAbTest(channelName), channelIndex, adFlag);
                                }

                                return this.saveChannel(channelName, channelIndex, -1);
                            }
                        }

                        return "";
                    }
                } else {
                    // Any value without "|" lands here, including "name:5", which is saved whole
                    // with its colon. It is stored with index -1, and the ad flag decides whether
                    // the A/B rename applies.
                    LogUtil.logMessage("COM-ChannelUtil", "只有单一渠道：" + channelMeta);
                    flag = AdIdProvider.randomInt(0, 1);
                    return flag == 0 ? this.saveChannel(channelMeta, -1, flag) : this.saveChannel(this.adjustForAbTest(channelMeta), -1, flag);
                }
            }
        } catch (Exception e) {
            // Parsing and zero-weight failures end here: the error is logged and reported, nothing
            // is persisted, and "" is returned, so the next call tries again.
            LogUtil.logMessage("COM-ChannelUtil", "渠道读取异常：" + e.getMessage());
            ErrorReporter.getInstance().reportError(this.context, "渠道读取异常:" + e.getMessage(), true);
        }

        return "";
    }

    /**
     * 第一个渠道的缓存
     *
     * @return
     */
    public String getCachedChannel() {
        // Memory, then preferences (null means absent), then getFirstChannel. Persisting the first
        // result keeps the answer stable for this install.
        if (this.cachedChannel == null) {
            String cachedFirstChannel = SharedPreferencesUtil.getInstance().getString(AppHelper.getApplication(), "", null);
            if (cachedFirstChannel == null) {
                cachedFirstChannel = ChannelUtil.getInstance().getFirstChannel();
                SharedPreferencesUtil.getInstance().setString(AppHelper.getApplication(), "", cachedFirstChannel);
            }
            this.cachedChannel = cachedFirstChannel;
        }
        return this.cachedChannel;
    }

    /**
     * 缓存的APP渠道信息
     *
     * @return
     */
    public String getAppChannel() {
        // A stored value wins. Otherwise the manifest value is persisted, but only when non-empty,
        // so an empty result is looked up again on the next call.
        String result = SharedPreferencesUtil.getInstance().getString(this.context, ChannelUtil.appChannelKey, "");
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        try {
            result = this.getAppChannelFromMeta();
            LogUtil.logMessage("COM-ChannelUtil", "getAppChannel2---channel2:" + result);
            if (!TextUtils.isEmpty(result)) {
                SharedPreferencesUtil.getInstance().setString(this.context, ChannelUtil.appChannelKey, result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.logMessage("COM-ChannelUtil", Decryptor.decrypt(new byte[]{}, new byte[]{}));
        return "";
    }

    /**
     * 渠道广告id
     *
     * @return
     */
    public int getChannelAdId() {
        // Builds that are not install versions always report -1, which storeChannelIds treats as
        // "no ad flag".
        if (!OnlineConfigHelper.isInstallVersion(this.context)) {
            return -1;
        }

        int id;
        try {
            // The wrapper's getInt can throw when the value was saved as a string; the fallback
            // reads it as a string and converts it, defaulting to -1.
            id = SharedPreferencesUtil.getInstance().getInt(this.context, ChannelUtil.umengChannelAdIdKey, -1);
        } catch (Exception e) {
            id = -1;
            LogUtil.logWarning("获取渠道ID出错:" + e.getMessage());
            try {
                //有可能存的时候是存储的字符串
                String idStr = SharedPreferencesUtil.getInstance().getString(this.context, ChannelUtil.umengChannelAdIdKey, "-1");
                id = AdUtils.toIntOrDefault(idStr, -1);
            } catch (Exception e1) {
                LogUtil.logWarning("获取渠道ID出错2:" + e1.getMessage());
            }
        }
        return id;
    }


    /**
     * 地区配置（清单 meta-data PUBLISH_LOCAL）
     *
     * @return
     */
    public String getPublishLocal() {
        // Reads the PUBLISH_LOCAL meta-data, cached once non-empty; empty or failed reads are
        // retried. init splits this value by commas and colons.
        if (TextUtils.isEmpty(this.publishLocal)) {
            try {
                this.publishLocal = AdUtils.toStringValue(AppHelper.getApplication().getPackageManager().getApplicationInfo(AppHelper.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.get("PUBLISH_LOCAL"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.publishLocal;
    }

    /**
     * 渠道id
     *
     * @return
     */
    public int getChannelNumber() {

        // An index matched by init from a marker file takes priority over the stored one.
        if (this.matchedIndex != -1) {
            return this.matchedIndex;
        }

        int id;
        try {
            // Returns the index persisted by saveChannel, or -1 when none is stored or both read
            // attempts fail.
            id = SharedPreferencesUtil.getInstance().getInt(this.context, ChannelUtil.umengChannelIdKey, -1);
        } catch (Exception e) {
            id = -1;
            LogUtil.logWarning("获取渠道ID出错:" + e.getMessage());
            try {
                //有可能存的时候是存储的字符串
                String idStr = SharedPreferencesUtil.getInstance().getString(this.context, ChannelUtil.umengChannelIdKey, "-1");
                id = AdUtils.toIntOrDefault(idStr, -1);
            } catch (Exception e1) {
                LogUtil.logWarning("获取渠道ID出错2:" + e1.getMessage());
            }
        }
        return id;

    }

    /**
     * 获取第一个渠道（不带地区）
     *
     * @return
     */
    public String getFirstChannel() {
        String channel = "";
        try {
            // Same parsing as getChannelWithRegion but without the region suffix: the first
            // pipe-separated entry, cut before any ":" weight. Returns "" when the meta value is
            // empty or the read fails.
            String channelMeta = ChannelUtil.getInstance().getChannelMeta();
            if (channelMeta != null && !channelMeta.isEmpty()) {
                channel = channelMeta.split("\\|")[0];
                if (channel.contains(":")) {
                    channel = channel.substring(0, channel.indexOf(":"));
                }
                LogUtil.logInfo("" + channel);
            } else {
                LogUtil.logInfo("渠道标识为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }


    /**
     * One weighted entry in chooseChannel: its position in the manifest list, its weight and its
     * name, with start and end set during selection to the entry's fraction range of the total
     * weight.
     */
    static class WeightedChannel {
        private int index;
        private int weight;
        private String name;
        private double start;
        private double end;

        public WeightedChannel(int index, int weight, String name) {
            this.index = index;
            this.weight = weight;
            this.name = name;
        }

        public void setStart(double start) {
            this.start = start;
        }

        public void setEnd(double end) {
            this.end = end;
        }

        public double getStart() {
            return this.start;
        }

        public String getName() {
            return this.name;
        }

        public double getEnd() {
            return this.end;
        }

        public int getWeight() {
            return this.weight;
        }

        public int getIndex() {
            return this.index;
        }
    }

}
