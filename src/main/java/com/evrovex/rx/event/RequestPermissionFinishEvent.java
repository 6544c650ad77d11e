package com.evrovex.rx.event;

/**
 * 所有权限申请完毕的时间:
 * 请求权限回调,恢复到Unity时间
 */
public class RequestPermissionFinishEvent {
}
