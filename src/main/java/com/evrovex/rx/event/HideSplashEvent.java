package com.evrovex.rx.event;

/**
 * 隐藏启动页事件:
 * Unity加载完毕后隐藏启动页图片
 */
public class HideSplashEvent {
}
