/*
 * Downloads the files that an online-config response lists under ossUrlParam and records, in the
 * RCFOSSConfigMapper file, which local file holds each key's content. fetchOssFiles resolves each
 * key to a URL through paramValueMap and stores each download under a hashed file name via
 * downloadFile. It retries the whole set up to five times and reports each attempt through
 * OnlineConfigReporter. loadCachedMapping later reads that mapping back into a map of key to
 * decoded content, so it depends on the mapping and file names written here. A response without
 * ossUrlParam deletes the mapping, so the older files stop being loaded.
 */
package config;

import app.stats.NdsEventFilter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.channel.AesDecryptor;
import app.channel.HashUtils;
import app.core.helper.AppHelper;
import crypto.Decryptor;

public class OssConfigLoader {
    /**
     * Put before every URL parameter value to build the download URL, so it is also part of the
     * string that is hashed into the local file name.
     */
    private static final String keyPrefix = Decryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );

    private final ConfigStorage fileFetcher;
    private final OnlineConfigReporter reporter;
    public OssConfigLoader(ConfigStorage fetcher, OnlineConfigReporter reporter) {
        this.fileFetcher = fetcher;
        this.reporter = reporter;
    }

    /**
     * Fills map with each key's decoded file content, as listed in the mapping file, and also
     * passes the nds_event_filter value to NdsEventFilter. An empty or malformed mapping, or any
     * other exception, ends in the catch, and entries put before the failure stay in map.
     */
    public static void loadCachedMapping(ConcurrentHashMap<String, String> map) {
        // Load previously cached OSS config files
        if(LogUtils.fileExists(AppHelper.getApplication(), "RCFOSSConfigMapper")) {
            String mapping = LogUtils.readFileContent(AppHelper.getApplication(), "RCFOSSConfigMapper");
            try {
                if (!TextUtils.isEmpty(mapping)) {
                    LogUtils.logDebug("OSS配置文件内容 = " + mapping);
                }

                JsonParser parser = new JsonParser();
                JsonObject jsonObject = (JsonObject) parser.parse(mapping);
                for (String key : jsonObject.keySet()) {
                    String fileName = jsonObject.get(key).getAsString();
                    String content = LogUtils.decodeContent(LogUtils.readFileContent(AppHelper.getApplication(), fileName));
                    LogUtils.logDebug("" + key + " value:" + content);
                    map.put(key, content);

                    if ("nds_event_filter".equals(key)) {
                        NdsEventFilter.getInstance().apply(new JsonPrimitive(content));
                    }
                }
            } catch (Exception e) {
                LogUtils.logDebug("解析OSS配置文件出现异常");
            }
        }
    }

    /**
     * Returns true when fileId is already on disk or the fetched content was written. Returns
     * false when encryption is flagged without a key or the fetch yields null. Content is
     * decrypted only when it is non-empty and flagged, then encoded before writing. Exceptions
     * from fetch, decrypt or write propagate to the retry loop in fetchOssFiles.
     */
    private boolean downloadFile(Context context, boolean shouldEncrypt, String secretKey, String url, String fileId) throws Exception {
        if(shouldEncrypt && TextUtils.isEmpty(secretKey)) {
            LogUtils.logDebug("【OSS】文件加密 但密钥为空，失败");
            return false;
        }
        // Because fileId is a hash of the URL, an unchanged URL reuses the stored file and skips
        // the network. This also lets a retry skip files finished in an earlier attempt.
        if(fileExists(context, fileId)) {
            LogUtils.logDebug("【OSS】文件已经下载过, fileName:" + fileId);
            return true;
        }
        String content = fileFetcher.fetchContent(url);
        LogUtils.logDebug("【OSS】下载文件内容 = " + url);
        if(!TextUtils.isEmpty(content) && shouldEncrypt) {
            content = AesDecryptor.decrypt(content, secretKey, "0000000000000000");
        }
        if (content != null) {
            LogUtils.writeFile(context, fileId, LogUtils.encodeContent(content));
            return true;
        }
        LogUtils.logDebug("【OSS】下载文件内容出现异常");
        return false;
    }

    /**
     * A zero-length file counts as missing, so an empty write is downloaded again on the next
     * call.
     */
    private boolean fileExists(Context context, String filename) {
        File file = new File(context.getFilesDir(), filename);
        return file.exists() && file.length() > 0;
    }

    /**
     * Returns false when ossUrlParam is present and the files could not all be stored or the
     * mapping could not be written. When ossUrlParam is absent, it returns true.
     */
    public boolean fetchOssFiles(Context context, JsonObject configObj) {
        if(configObj.has("ossUrlParam")) {
            try {
                JsonArray keysArr = configObj.getAsJsonArray("ossUrlParam");
                JsonObject encryptFlags = configObj.getAsJsonObject("ossUrlEncryption");
                JsonElement secretElem = configObj.get("remoteOssSecretKey");
                String secretKey = null;
                if(secretElem != null) {
                    secretKey = secretElem.getAsString();
                }
                HashMap<String, String> urlParamMap = new HashMap<>();
                // A missing paramValueMap makes paramValues null, so the has call below throws
                // into the outer catch and the method returns false.
                JsonObject paramValues = configObj.getAsJsonObject("paramValueMap");
                // Keys without a value in paramValueMap are skipped, so they are neither
                // downloaded nor written to the mapping.
                for(JsonElement element : keysArr) {
                    String key = element.getAsString();
                    // 参数值可能缺失
                    if(paramValues.has(key)) {
                        urlParamMap.put(key, paramValues.get(key).getAsString());
                    }
                }
                LogUtils.logDebug("【OSS】ossurlParamMap = " + urlParamMap.toString());
                // 标记文件下载操作是否成功
                boolean isOssDown = false;
                String currentDownloadUrl = "";

                // 最多尝试5次，某次全部下载成功则停止
                int maxDownloadCount = 5;

                // Created once, outside the retry loop, so a key stored in an earlier attempt is
                // simply set again by a later one.
                JsonObject resultMap = new JsonObject();

                // Each attempt walks every key again with a fresh relation UUID and start time,
                // and the first attempt that stores all files breaks out. Example: failures on
                // attempts 1 and 2 and success on attempt 3 give fail events with count 1 and 2,
                // then a success event with count 3.
                for(int count = 0; count < maxDownloadCount; count ++) {
                    String relationId = UUID.randomUUID().toString();
                    long startTime = System.currentTimeMillis();
                    try {
                        // 遍历OssUrlParamKey
                        Iterator<String> iterator = urlParamMap.keySet().iterator();
                        while(iterator.hasNext()) {
                            String key = iterator.next();
                            JsonElement flagElem = encryptFlags == null ? null : encryptFlags.get(key);
                            boolean shouldEncrypt = flagElem != null && flagElem.getAsBoolean();
                            String urlParamValue = urlParamMap.get(key);
                            String contentUrl = keyPrefix + urlParamValue;
                            String hashedFileName = HashUtils.hash(contentUrl);
                            // Holds the last URL tried, so the reported host is the failing URL on
                            // failure and the last key's URL on success. With no keys it stays
                            // empty, the first attempt succeeds and an empty mapping is written.
                            currentDownloadUrl = contentUrl;
                            // 如果文件已存在 直接下一个
                            if (!downloadFile(context, shouldEncrypt, secretKey, contentUrl, hashedFileName)) {
                                LogUtils.logDebug("" + contentUrl);
                                throw new RuntimeException("文件下载失败");
                            } else {
                                resultMap.add(key, new JsonPrimitive(hashedFileName));
                            }
                        }
                        // 如果都下载成功，则停止继续下载oss文件
                        int duration = (int)(System.currentTimeMillis() - startTime);

                        isOssDown = true;
                        reporter.reportOssEvent(true, currentDownloadUrl, relationId, count+1, duration);
                        break;
                    }catch (Exception e) {
                        LogUtils.logDebug("【OSS】下载文件内容出现异常" + currentDownloadUrl);
                        int duration = (int)(System.currentTimeMillis() - startTime);
                        reporter.reportOssEvent(false, currentDownloadUrl, relationId, count+1, duration);
                    }
                }

                // After five failed attempts this throw reaches the outer catch, so the mapping is
                // not rewritten and the method returns false.
                if(!isOssDown) {
                    // 如果失败了 直接异常
                    LogUtils.logDebug("");
                    throw new RuntimeException("文件下载失败");
                }

                LogUtils.writeFile(context, "RCFOSSConfigMapper", resultMap.toString());
                LogUtils.logDebug("");
            } catch (Exception e) {
                LogUtils.logDebug("");
                return false;
            }
        } else if (LogUtils.fileExists(context, "RCFOSSConfigMapper")) {
            // Without ossUrlParam, a stored mapping is deleted so that loadCachedMapping no longer
            // loads the earlier files. The downloaded files themselves stay on disk.
            LogUtils.logDebug("【OSS】OSS_LOCAL_FILE_NAME delete success:" + LogUtils.deleteFile(context, "RCFOSSConfigMapper"));
            LogUtils.logDebug("");
        } else {
            LogUtils.logDebug("");
        }
        return true;
    }

}
