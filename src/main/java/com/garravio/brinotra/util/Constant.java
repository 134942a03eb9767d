/*
 * Holds the default server base and the relative request paths used by the screens and helpers,
 * such as GET_ACTIVITY_LIST for the activity list and UPLOAD_BEHAVIOR for Common.uploadBehavior.
 */
package com.garravio.brinotra.util;

/**
 * 服务器地址和接口
 */
public class Constant {

    /** 默认服务器; 系统属性 brinotra.server 可以指向别的地址 */
    public static final String SERVER = "http://127.0.0.1:8080";

    /**
     * Every path starts with a slash and has no host, so it works only when joined to a server
     * base.
     */
    public static final String GET_CATEGORY_TAB_LIST = "/activity/tabs";           // 活动分类
    public static final String GET_ACTIVITY_LIST = "/activity/list";               // 活动列表
    public static final String GET_GROUPONDETAILSLIST_V2 = "/groupon/list";        // 团购列表
    public static final String GET_GROUPON_DETAIL = "/groupon/detail";             // 团购详情
    public static final String USER_INFO_CACHE = "/user/info";                     // 用户信息
    public static final String UPDATE_USER_INFO = "/user/update";                  // 修改持卡人信息
    public static final String BIND_VIP_CARD_V3 = "/vipcard/bind";                 // 绑定会员卡
    public static final String GET_VIP_CARD = "/vipcard/list";                     // 我的卡包
    public static final String GET_MY_VIP_CARD = "/vipcard/my";                    // 商场会员卡
    public static final String QUERY_POINT_V2 = "/points/query";                   // 积分查询
    public static final String UPLOAD_BEHAVIOR = "/behavior/upload";               // 行为统计
}
