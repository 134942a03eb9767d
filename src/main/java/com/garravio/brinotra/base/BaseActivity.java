package com.garravio.brinotra.base;

/**
 * 普通界面的基类
 */
public class BaseActivity extends SNSActivityV2 {
}
