/*
 * Two directions, ascending and descending, for ordering the cloud-cache pages.
 */
package com.dropbox.mfsdk.enums;

/**
 * 云存档排序
 */
public enum MFSort {
    ASC, DESC
}
