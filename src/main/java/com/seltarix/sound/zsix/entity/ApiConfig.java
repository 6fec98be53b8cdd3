package com.seltarix.sound.zsix.entity;

public class ApiConfig {

    public static final String getPolicyInfo = "api/getPolicyInfo";
    public static final String queryConfigByKey = "api/queryConfigByKey";
    public static final String queryCloseSwitch = "api/vip/queryCloseSwitch";

    /**
     * Ends with a slash so the relative api paths above append directly.
     */
    public static final String baseUrl = "http://203.0.113.1:8089/";

}
