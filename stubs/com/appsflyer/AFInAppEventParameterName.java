// Stand-in for the AppsFlyer SDK's in-app event parameter names.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CONTENT_ID = "af_content_id";
}
