package config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ConfigResponseParser {
    private final ConfigSyncState ossLoader;
    private final OssConfigLoader ossLoaderHolder;

    public ConfigResponseParser(ConfigStorage ossLoader, ConfigSyncState localData, OnlineConfigReporter reporter) {
        this.ossLoader = localData;
        this.ossLoaderHolder = new OssConfigLoader(ossLoader, reporter);
    }

    private void saveResultHash(JsonObject object) {
        if ( object.has("resultHashCode") ) {
            String hash = object.get("resultHashCode").getAsString();
            if ( !TextUtils.isEmpty(hash) ) {
                ossLoader.setResultHash(hash);
            }
            LogUtils.logDebug("保存下发的参数配置，hash = " + hash);
        }
    }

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
            ossLoader.setUnixTimeStamp(response.get("unixTimeStamp"));
            ossLoader.setZoneTime(response.get("zoneTime"));

            JsonElement codeElem = response.get("code");

            if(codeElem.isJsonPrimitive()) {
                String code = codeElem.getAsJsonPrimitive().getAsString();
                LogUtils.logDebug("" + code);
                if("0000".equals(code)) {
                    JsonElement ABValueMapElement = response.get("abValueMap");
                    JsonObject ABValueMap = ABValueMapElement == null?null:ABValueMapElement.getAsJsonObject();
                    JsonObject params = (JsonObject) response.get("paramValueMap");

                    resultStatus = isSameCache(params);
                    if (resultStatus) {
                        ossLoader.applyCached(context, ABValueMap);
                    } else {
                        boolean ossFinished = this.ossLoaderHolder.fetchOssFiles(context, response);
                        if (ossFinished) {
                            saveResultHash(response);
                            ossLoader.applyParams(context, params, ABValueMap);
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
