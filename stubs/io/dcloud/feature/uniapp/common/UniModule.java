// Stand-in for the uni-app host's module base class: the host creates the module and hands it its
// instance in mWXSDKInstance.
package io.dcloud.feature.uniapp.common;

public abstract class UniModule {
    public UniSDKInstance mWXSDKInstance;
}
