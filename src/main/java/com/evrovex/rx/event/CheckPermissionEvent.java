package com.evrovex.rx.event;

/**
 * 检测权限事件:
 * 跳转Android原生界面检测权限
 */
public class CheckPermissionEvent {
}
