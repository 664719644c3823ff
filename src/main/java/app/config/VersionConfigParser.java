/*
 * Turns a JSON config stream into a VersionConfig, keeping only limits whose strategy is
 * keep-assets or keep-sdcard.
 */
package app.config;

import android.text.TextUtils;

import util.DebugConfig;
import util.ObjectUtil;
import util.StreamUtil;
import util.ToastUtil;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VersionConfigParser extends onlineconfig.ConfigParser {

    private boolean isKeepStrategy(String value) {
        return "keep-assets".equals(value) || "keep-sdcard".equals(value);
    }

    @Override
    protected VersionConfig parse(InputStream inputStream) throws JSONException {
        String content = StreamUtil.readString(inputStream);
        // Empty input yields null instead of a config.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(content);
        VersionConfig config = new VersionConfig();
        // A missing code defaults to "100"; debug builds show a toast when the code does not end
        // in "00".
        config.setCode(jsonObject.optString("code", "100"));
        if (DebugConfig.DEBUG) {
            if (!config.getCode().endsWith("00")) {
                ToastUtil.show(com.lb.library.ApplicationHolder.getInstance().getContext(), "配置表版本号不规范，请按100递增");
            }
        }
        // The interval is read from the string form of the field, with 48 hours passed as the
        // fallback.
        config.setInterval(ObjectUtil.parseInt(jsonObject.optString("interval"), 48));
        JSONArray jsonArray = jsonObject.optJSONArray("limits");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject limitObject = jsonArray.getJSONObject(i);
                String strategy = limitObject.optString("strategy");
                if (isKeepStrategy(strategy)) {
                    // An appVersion entry limits exactly that version. Otherwise maxAppVersion
                    // gives a range whose minimum defaults to 0, and an entry with neither key is
                    // dropped. An array element that is not an object makes getJSONObject throw
                    // JSONException.
                    if (limitObject.has("appVersion")) {
                        int appVersion = limitObject.optInt("appVersion", 0);
                        config.getLimits().add(new VersionConfig.VersionLimit(appVersion, appVersion, strategy));
                    } else if (limitObject.has("maxAppVersion")) {
                        int minVersion = limitObject.optInt("minAppVersion", 0);
                        int maxVersion = limitObject.optInt("maxAppVersion", 0);
                        config.getLimits().add(new VersionConfig.VersionLimit(minVersion, maxVersion, strategy));
                    }
                }
            }
        }
        return config;
    }
}
