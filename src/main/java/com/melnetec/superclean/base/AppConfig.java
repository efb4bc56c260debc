package com.melnetec.superclean.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melnetec.superclean.bean.RunningAppData;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide state: the server config, whether a screen is in front, the manual Wi-Fi connect flag
 * and the running-app data shared by the boost screens.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private Map<String, String> config = new HashMap<>();
    private boolean foreground;
    /** Set when the user picks a network to connect to by hand. */
    private boolean manualConnect;
    private RunningAppData runningAppData;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the config with the given JSON object of group name to value.
     */
    public void update(String json) {
        Map<String, String> map = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        config = map != null ? map : new HashMap<>();
    }

    /**
     * Reads key from the group's value, which is itself a JSON object (for example moduleSwitch
     * holds {"bzmk":"1"}). Null when the group or the key is absent.
     */
    public String getConfig(String group, String key) {
        String groupJson = config.get(group);
        if (groupJson == null) {
            return null;
        }
        JsonElement value = JsonParser.parseString(groupJson).getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setManualConnect(boolean manualConnect) {
        this.manualConnect = manualConnect;
    }

    public RunningAppData getRunningAppData() {
        return runningAppData;
    }

    public void setRunningAppData(RunningAppData runningAppData) {
        this.runningAppData = runningAppData;
    }
}
