/*
 * Checks for a newer app build. initData fetches a JSON description over HTTP and stores its
 * version code, download URL and APK name. checkUpdate then compares that code with the installed
 * versionCode. initData must run before checkUpdate or the getters; otherwise they report -1 and
 * empty strings.
 */
package com.sydabex.update;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sydabex.exception.NetworkErrorException;
import com.sydabex.net.HttpHelper;
import com.sydabex.util.MobileInfo;

public class GetUpdate {
    private final static String TAG = "GetUpdate";
    private int remoteVersion = -1;
    private Context context;
    private HttpHelper httpHelper;
    private String apkName = "";
    private String downloadURL = "";
    public GetUpdate(Context context) {
        this.context = context;
        httpHelper = new HttpHelper(context);
    }

    public GetUpdate(Runnable runnable) {
    }

    public void initData() {
        try {
            // The URL can be overridden with the update.url system property.
            String updateUrl = System.getProperty("update.url", "https://updates.example/tel/updateAndroidclient.html");
            String result = httpHelper.get(updateUrl);
            if(result != null && result.length() != 0){
                JSONObject jsonResult = JSON.parseObject(result);
                // A missing softver keeps the previous value, which is -1 by default.
                remoteVersion = jsonResult.get("softver") != null ? jsonResult.getIntValue("softver") : remoteVersion;
                downloadURL = jsonResult.getString("url");
                apkName = jsonResult.getString("apkname");
            }
        } catch (NetworkErrorException e) {
            Log.d(TAG,"GetUpdate:"+e.getMessage());
        } catch (JSONException e) {
            Log.d(TAG,"GetUpdate:"+e.getMessage());
        }
    }

    public int getRemoteVersion() {
        return remoteVersion;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    private int getCurrentVersion() {
        return (Integer) MobileInfo.getCurrentVersion(context).get(
                "currentVersionCode");
    }

    public String getApkName() {
        return apkName;
    }

    public boolean checkUpdate() {
        Log.d(TAG,"CurrentVersion: "+getCurrentVersion());
        // E.g. installed 5 and remote 7 gives true; a remote value left at -1 gives false for any
        // installed code of 0 or more.
        if (getCurrentVersion() < remoteVersion) {
            return true;
        } else
            return false;
    }

}
