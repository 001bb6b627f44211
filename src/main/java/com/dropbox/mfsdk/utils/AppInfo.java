/*
 * Reads details of the app from PackageManager. The static getAppInfo returns a manifest meta-data
 * string. The instance methods use the package name and PackageManager captured at construction to
 * load the icon, label, requested permissions and version name. getAppSignature can look up any
 * package by name. Lookups that fail with NameNotFoundException print the stack trace and return
 * null.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class AppInfo {
	/**
	 * Every instance lookup queries this manager for mPackageName, except getAppSignature, which
	 * takes its own package name.
	 */
	private PackageManager pm;
    private String mPackageName;

    public AppInfo(Context context) {
        super();
        mPackageName = context.getPackageName();
        pm = context.getPackageManager();
    }
	
	/**
	 * Returns "" when the app has no meta-data bundle or when any exception occurs. It returns
	 * null when the bundle lacks the key or holds a non-string value there, because
	 * Bundle.getString gives null in those cases.
	 */
	public static String getAppInfo(Context context, String metakey){  
	    Bundle metaData = null;  
	    try {  
	        ApplicationInfo ai = context.getPackageManager()  
	                .getApplicationInfo(context.getPackageName(),  
	                        PackageManager.GET_META_DATA);  
	        if (null != ai)  
	            metaData = ai.metaData;  
	        if (null == metaData)  
	            return "";  
	        return metaData.getString(metakey);  
	    } catch (Exception e) {  
	        return "";  
	    }  
	}
	
    public Drawable getAppIcon() {
        Drawable icon = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(mPackageName, 0);
            icon = appInfo.loadIcon(pm);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    public String getAppName() {
        String name = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(mPackageName, 0);
            name = appInfo.loadLabel(pm).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    public String[] getAppPremission() {
        String[] permission = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
            // Lists permissions declared in the manifest, not those granted; the array is null
            // when the app requests none.
            permission = packageInfo.requestedPermissions;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return permission;
    }

    public String getAppSignature(String packageName) {
        String signature = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signer's certificate is returned, hex-encoded by toCharsString.
            signature = packageInfo.signatures[0].toCharsString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return signature;
    }

    public String getAppVersion() {
        String version = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mPackageName, 0);
            // versionName is the manifest's display version string and may itself be null.
            version = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;

    }
}
