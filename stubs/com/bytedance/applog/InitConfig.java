// Stand-in for the DataFinder AppLog SDK's start settings. The switches that choose what else the real
// SDK gathers (device data, A/B tests, automatic and H5 events) are taken and ignored: this one gathers none.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    String appName;
    UriConfig uriConfig;
    boolean autoStart;
    boolean logEnable;
    ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }
    public void setAppName(String appName) { this.appName = appName; }
    public void setUriConfig(UriConfig uriConfig) { this.uriConfig = uriConfig; }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }
    public void setLogEnable(boolean logEnable) { this.logEnable = logEnable; }
    public void setLogger(ILogger logger) { this.logger = logger; }
    public void setAbEnable(boolean abEnable) { }
    public void setTrackEventEnabled(boolean trackEventEnabled) { }
    public void setMacEnable(boolean macEnable) { }
    public void setImeiEnable(boolean imeiEnable) { }
    public void setOaidEnabled(boolean oaidEnabled) { }
    public void setIccIdEnabled(boolean iccIdEnabled) { }
    public void setSerialNumberEnable(boolean serialNumberEnable) { }
    public void setGaidEnabled(boolean gaidEnabled) { }
    public void setOperatorInfoEnabled(boolean operatorInfoEnabled) { }
    public void setCPUAbiEnabled(boolean cpuAbiEnabled) { }
    public void setDisplayDensityAndDpiEnabled(boolean displayDensityAndDpiEnabled) { }
    public void setAutoTrackEnabled(boolean autoTrackEnabled) { }
    public void setH5BridgeEnable(boolean h5BridgeEnable) { }
    public void setH5CollectEnable(boolean h5CollectEnable) { }
}
