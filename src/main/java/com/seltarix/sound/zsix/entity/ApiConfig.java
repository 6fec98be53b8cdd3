package com.seltarix.sound.zsix.entity;

import rxhttp.wrapper.annotation.DefaultDomain;

public class ApiConfig {

    public static final String getPolicyInfo = "api/getPolicyInfo";
    public static final String queryConfigByKey = "api/queryConfigByKey";
    public static final String queryCloseSwitch = "api/vip/queryCloseSwitch";

    /**
     * Ends with a slash so the relative api paths above append directly. The system property
     * "zsix.server" points it at another server.
     */
    @DefaultDomain
    public static String baseUrl = System.getProperty("zsix.server", "http://203.0.113.1:8089/");

    /**
     * Host of the policy pages that api/getPolicyInfo names; the system property
     * "zsix.page.server" points it at another server.
     */
    public static String pageUrl = System.getProperty("zsix.page.server", "http://203.0.113.10:8089/");

}
