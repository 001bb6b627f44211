/*
 * Lists the server environments the SDK's requests can be pointed at.
 */
package com.dropbox.mfsdk.enums;

/**
 * 服务器环境, see RemoteRequestUrl.setHostType
 */
public enum MFHostType {
    pro_hk, pro_th, pro_ko, pro_us_eu, pro_chess, verify_tw, debug
}
