/*
 * Turns the JSON body of an online-config response into a ConfigResult and pushes its contents
 * into ConfigSyncState. parseResponse first records the server time fields, then acts only on code
 * "0000". A resultCache of "same" reuses the cached values. Otherwise OssConfigLoader must
 * download the listed OSS files before the result hash is saved and the new parameters are
 * applied. Any exception while parsing or applying is logged and gives an unsuccessful result.
 */
package config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ConfigResponseParser {
    private final ConfigSyncState syncState;
    private final OssConfigLoader ossLoader;

    public ConfigResponseParser(ConfigStorage storage, ConfigSyncState syncState, OnlineConfigReporter reporter) {
        this.syncState = syncState;
        this.ossLoader = new OssConfigLoader(storage, reporter);
    }

    /**
     * Stores resultHashCode only when it is present and non-empty, though the log line still runs
     * for an empty value.
     */
    private void saveResultHash(JsonObject object) {
        if ( object.has("resultHashCode") ) {
            String hash = object.get("resultHashCode").getAsString();
            if ( !TextUtils.isEmpty(hash) ) {
                syncState.setResultHash(hash);
            }
            LogUtils.logDebug("保存下发的参数配置，hash = " + hash);
        }
    }

    /**
     * True only when paramValueMap carries resultCache equal to "same", and a missing key gives
     * false. A null params throws here, and parseResponse catches that.
     */
    private boolean isSameCache(JsonObject params) {
        if ( params.has("resultCache") ) {
            return "same".equals(params.get("resultCache").getAsString());
        }
        return false;
    }


    public ConfigResult parseResponse(Context context, String jsonResponse) {
        boolean success = false;
        boolean resultStatus = false;
        try {

            JsonParser parser = new JsonParser();
            JsonElement root = parser.parse(jsonResponse);
            //外层参数
            JsonObject response = root.getAsJsonObject();
            // The time fields are recorded before the code is checked, so they update even for a
            // response whose code is not "0000".
            syncState.setUnixTimeStamp(response.get("unixTimeStamp"));
            syncState.setZoneTime(response.get("zoneTime"));

            // A missing code makes codeElem null. The NullPointerException below is caught, and
            // the result is then (false, false).
            JsonElement codeElem = response.get("code");

            if(codeElem.isJsonPrimitive()) {
                String code = codeElem.getAsJsonPrimitive().getAsString();
                LogUtils.logDebug("" + code);
                if("0000".equals(code)) {
                    JsonElement abValueMapElement = response.get("abValueMap");
                    JsonObject abValueMap = abValueMapElement == null?null:abValueMapElement.getAsJsonObject();
                    JsonObject params = (JsonObject) response.get("paramValueMap");

                    // resultStatus is set before anything is applied, so if applyCached throws,
                    // the method returns (false, true).
                    resultStatus = isSameCache(params);
                    if (resultStatus) {
                        syncState.applyCached(context, abValueMap);
                    } else {
                        // When the OSS download fails, the hash is not saved and the parameters
                        // are not applied, so nothing beyond the time fields reaches syncState.
                        boolean ossFinished = this.ossLoader.fetchOssFiles(context, response);
                        if (ossFinished) {
                            saveResultHash(response);
                            syncState.applyParams(context, params, abValueMap);
                        } else {
                            LogUtils.logDebug("请求OSS过程出现异常，本次请求不生效。");
                            return new ConfigResult(false, false);
                        }
                    }
                    success = true;
                }
            }
        } catch (Exception e) {
            LogUtils.logDebug("" + e);
        }

        return new ConfigResult(success, resultStatus);
    }
}
