// Stand-in for the uni-app runtime's UniModule: the base of a module; the host program sets the
// page instance before calling a method.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {

    public UniSDKInstance mUniSDKInstance;
}
