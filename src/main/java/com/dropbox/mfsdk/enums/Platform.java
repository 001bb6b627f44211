package com.dropbox.mfsdk.enums;

/**
 * 登录平台: sent by name as the "platform" of a login or bind.
 */
public enum Platform {
    MBean, Google, Facebook, PlayGame
}
