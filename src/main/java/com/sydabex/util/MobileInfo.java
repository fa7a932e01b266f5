/*
 * Reads device and app details from Android services: the installed version code and name from
 * PackageManager, telephony fields from TelephonyManager, the Wi-Fi MAC address, Build constants
 * and the first line of /proc/cpuinfo. The context and the telephony manager are static and are
 * set only by the constructor. So the telephony getters, including the static ones, return "" or
 * -1 until an instance exists, and each new instance replaces these values for all callers.
 */
package com.sydabex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MobileInfo {
    private static Context context;
    private static final String TAG="MobileInfo";
    private static TelephonyManager phoneMgr;
    
    public MobileInfo(Context context) {
        MobileInfo.context = context;
        phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    // 获取当前安装软件的版本信息 包括版本code和name
    public static Map<String, Object> getCurrentVersion( Context context ) {
        // Returns null when context is null, and an empty map if the package lookup fails.
        // Otherwise the map holds currentVersionCode as an Integer and currentVersionName.
        int currentVersionCode = -1;
        String currentVersionName = "";
        Map<String, Object> map = new HashMap<String, Object>();

        if (context == null) {
            Log.d(TAG, "currentVersionCode is " + currentVersionCode
                    + " and currentVersionName is " + currentVersionName
                    + "\nCause:context is null");
            return null;
        }

        try {
        	PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = packageInfo.versionCode;
            currentVersionName = packageInfo.versionName;
            map.put("currentVersionCode", currentVersionCode);
            map.put("currentVersionName", currentVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }
    
    // 取设备ID
    public String getDeviceId() {
        if ( context == null ) {
            return "";
        }
        
        // The telephony getters return whatever TelephonyManager gives, which may be null; only
        // the missing-context case is mapped to "" or -1.
        return phoneMgr.getDeviceId();
    }

    /**
     * 取手机号码
     */
    public String getPhoneNum() {
        if ( context == null ) {
            return "";
        }
        return phoneMgr.getLine1Number();
    }
    
    // 取SIM卡序列号
    public String getSimSerialNumber() {
        if ( context == null ) {
            return "";
        }
        return phoneMgr.getSimSerialNumber();
    }    
    
    // 取设备软件版本号
    public static String getDeviceSoftwareVersion() {
        if ( context == null ) {
            return "";
        }
    	
        return phoneMgr.getDeviceSoftwareVersion();
    }    
    
    // 将取当前手机接入的网络运营商代码
    public static String getNetworkOperator() {
        if ( context == null ) {
            return "";
        }
    	
        return phoneMgr.getNetworkOperator();
    }    
    
    // 将取当前手机接入的网络运营商名称
    public static String getNetworkOperatorName() {
        if ( context == null ) {
            return "";
        }
  
        return phoneMgr.getNetworkOperatorName();
    }
    
    // 取当前手机所使用的网络类型, 如 GPRS
    public static int getNetworkType() {
        if ( context == null ) {
            // -1 marks a missing context, separate from TelephonyManager's own constants.
            return -1;
        }
  
        return phoneMgr.getNetworkType();
    }

    // 取手机的类型 0:未知 1:GSM 2:CDMA
    public static int getPhoneType() {
        if ( context == null ) {
            return -1;
        }
  
        return phoneMgr.getPhoneType();
    }
    
    // 取SIM卡运营商代码
    public static String getSimOperator() {
        if ( context == null ) {
            return "";
        }
  
        return phoneMgr.getSimOperator();
    }
    
    // 取SIM卡运营商名称
    public String getSimOperatorName() {
        if ( context == null ) {
            return "";
        }
  
        return phoneMgr.getSimOperatorName();
    }
   
    /**
     * Uses the static context directly, so an instance must first have been created with a
     * non-null context.
     */
    public String getMacAddress() {
    	WifiManager wifiManager = (WifiManager) context  .getSystemService(Context.WIFI_SERVICE);  
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
    	return wifiInfo.getMacAddress();
    }
    
    public String getManufacturer() {
    	// Build values are static and need no context, unlike the telephony getters.
    	return Build.MANUFACTURER;
    }
    
    public String getFirmwareVersion() { // 获得固件版本  
    	return Build.VERSION.RELEASE;
    }
 
    public String getPhoneModel() { // 获得手机型号  
    	return Build.MODEL; 
    }

    /**
     * Returns the text after the first colon and its following whitespace on the first line of
     * /proc/cpuinfo; e.g. "Processor : X" gives "X". Returns null when the file cannot be opened
     * or read.
     */
    public String getCpuName() {
        FileReader fr;
        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            try {
                // A split limit of 2 keeps any later colons inside the value.
                return br.readLine().split(":\\s+", 2)[1];
            } finally {
                br.close();
            }
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
