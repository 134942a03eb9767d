/*
 * Lists user actions whose enum names Common.uploadBehavior reports as the event.
 */
package com.garravio.brinotra.user.action;

/**
 * 用户行为统计的事件
 */
public class UserActions {

    public enum UserActionEnum {
        AppStart,               // 启动App
        MallCardBindCardAdd     // 绑定会员卡
    }
}
