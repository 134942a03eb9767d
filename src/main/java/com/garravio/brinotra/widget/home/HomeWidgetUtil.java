/*
 * Holds the jump-type codes used by home-page widgets.
 */
package com.garravio.brinotra.widget.home;

/**
 * 首页控件的跳转类型
 */
public class HomeWidgetUtil {

    public static final int OPEN_NEW_WEBVIEW = 1;          // 新增临时网页
}
