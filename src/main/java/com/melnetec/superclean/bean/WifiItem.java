package com.melnetec.superclean.bean;

/**
 * One nearby Wi-Fi network from a scan: its SSID and its signal level, 0 (weakest) to 4, on the
 * same scale as WifiUtils.getSignalLevel.
 */
public class WifiItem {
    private final String ssid;
    private final int level;

    public WifiItem(String ssid, int level) {
        this.ssid = ssid;
        this.level = level;
    }

    public String getSsid() {
        return ssid;
    }

    public int getLevel() {
        return level;
    }
}
