// Stand-in for the DataFinder AppLog SDK's start settings. The switches that choose which device data
// the real SDK gathers are kept as plain fields: this stand-in gathers none.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    String appName;
    UriConfig uriConfig;
    boolean autoStart;
    boolean logEnable;
    ILogger logger;
    boolean abEnable;
    boolean trackEventEnabled;
    boolean macEnable;
    boolean imeiEnable;
    boolean oaidEnabled;
    boolean iccIdEnabled;
    boolean serialNumberEnable;
    boolean gaidEnabled;
    boolean operatorInfoEnabled;
    boolean cpuAbiEnabled;
    boolean displayDensityAndDpiEnabled;
    boolean autoTrackEnabled;
    boolean h5BridgeEnable;
    boolean h5CollectEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }
    public void setAppName(String appName) { this.appName = appName; }
    public void setUriConfig(UriConfig uriConfig) { this.uriConfig = uriConfig; }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }
    public void setLogEnable(boolean logEnable) { this.logEnable = logEnable; }
    public void setLogger(ILogger logger) { this.logger = logger; }
    public void setAbEnable(boolean abEnable) { this.abEnable = abEnable; }
    public void setTrackEventEnabled(boolean trackEventEnabled) { this.trackEventEnabled = trackEventEnabled; }
    public void setMacEnable(boolean macEnable) { this.macEnable = macEnable; }
    public void setImeiEnable(boolean imeiEnable) { this.imeiEnable = imeiEnable; }
    public void setOaidEnabled(boolean oaidEnabled) { this.oaidEnabled = oaidEnabled; }
    public void setIccIdEnabled(boolean iccIdEnabled) { this.iccIdEnabled = iccIdEnabled; }
    public void setSerialNumberEnable(boolean serialNumberEnable) { this.serialNumberEnable = serialNumberEnable; }
    public void setGaidEnabled(boolean gaidEnabled) { this.gaidEnabled = gaidEnabled; }
    public void setOperatorInfoEnabled(boolean operatorInfoEnabled) { this.operatorInfoEnabled = operatorInfoEnabled; }
    public void setCPUAbiEnabled(boolean cpuAbiEnabled) { this.cpuAbiEnabled = cpuAbiEnabled; }
    public void setDisplayDensityAndDpiEnabled(boolean displayDensityAndDpiEnabled) { this.displayDensityAndDpiEnabled = displayDensityAndDpiEnabled; }
    public void setAutoTrackEnabled(boolean autoTrackEnabled) { this.autoTrackEnabled = autoTrackEnabled; }
    public void setH5BridgeEnable(boolean h5BridgeEnable) { this.h5BridgeEnable = h5BridgeEnable; }
    public void setH5CollectEnable(boolean h5CollectEnable) { this.h5CollectEnable = h5CollectEnable; }
}
