/*
 * Reads sjoys_app.ini into an AppBean, checking the required keys in order and, when a debug value
 * is present, the online version code and SDK version as well. Each failed check shows a message
 * through MessageUtils and returns null, and a file that yields no properties logs a warning and
 * returns null. On success every value is first written to AppPrefs and then copied into the
 * returned bean, so readers of AppPrefs and holders of the bean see the same values.
 */
package com.dalterio.msdk.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.constants.SdkConstants;
import com.dalterio.framework.util.MessageUtils;
import com.dalterio.framework.util.PropertiesUtils;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.model.constant.MsdkConstant;

import java.util.Properties;

/**
 * @Description sjoys_app.ini，返回AppBean
 */
public class MAppConfig {

    /**
     * Also built into each error message, so the user is told which assets file to fix.
     */
    private static String CONFIG_FILE_NAME = "sjoys_app.ini";

    /**
     * Callers must treat a null result as an unusable configuration. Checks run app_id, cch_id,
     * md_id, sdkversion in that order, so only the first empty key is reported.
     */
    public static AppBean initConfig(Context context){
        AppBean bean = new AppBean();
        Properties mProperties = PropertiesUtils.loadProperties(context, CONFIG_FILE_NAME);
        if (mProperties != null){
            String app_id = mProperties.getProperty(SdkConstants.APP_ID);
            String cch_id = mProperties.getProperty(SdkConstants.CCH_ID);
            String md_id = mProperties.getProperty(SdkConstants.MD_ID);
            String debug = mProperties.getProperty(SdkConstants.DEBUG_MODE);
            String sdkversion = mProperties.getProperty(SdkConstants.SDK_VERSION);
            String onlinevercode = mProperties.getProperty(SdkConstants.ONLINE_VERSION_CODE);
            String sdk_floatwindow_lacation = mProperties.getProperty(SdkConstants.SDK_FLOATWINDOW_LOCATION);
            String requestPermissions = mProperties.getProperty(SdkConstants.REQUEST_PERMISSIONS);
            String autoRegisterVisitor = mProperties.getProperty(SdkConstants.AUTO_REGISTER_VISITOR);
            if (TextUtils.isEmpty(app_id)){
                MessageUtils.showMessage(context, "please check assets/" + CONFIG_FILE_NAME + "，app_id is null!");
                return null;
            }else if(TextUtils.isEmpty(cch_id)){
                MessageUtils.showMessage(context, "please cheak assets/" + CONFIG_FILE_NAME + "，cch_id " +
                        " is null!");
                return null;
            }else if(TextUtils.isEmpty(md_id)){
                MessageUtils.showMessage(context, "please cheak assets/" + CONFIG_FILE_NAME + "，md_id " +
                        " is null!");
                return null;
            }else if (TextUtils.isEmpty(sdkversion)){
                MessageUtils.showMessage(context, "please cheak assets/" + CONFIG_FILE_NAME + "，sdkVersion is null!");
                return null;
            }else if (!TextUtils.isEmpty(debug)){
                if (TextUtils.isEmpty(onlinevercode)){
                    MessageUtils.showMessage(context, "please cheak assets/" + CONFIG_FILE_NAME + "，onlinevercode is null!");
                    return null;
                }else if(!MsdkConstant.SDK_VERSION_NAME.equals(sdkversion)){
                    MessageUtils.showMessage(context, "please cheak assets/" + CONFIG_FILE_NAME + "，sdkversion is illegal!");
                    return null;
                }
                // Each of these three keys that is empty gets a "0" default.
                if (TextUtils.isEmpty(sdk_floatwindow_lacation)){
                    sdk_floatwindow_lacation = "0";
                }
                if (TextUtils.isEmpty(requestPermissions)){
                    requestPermissions = "0";
                }
                if (TextUtils.isEmpty(autoRegisterVisitor)){
                    autoRegisterVisitor = "0";
                }
            }else{
                // In this branch only debug gets a default; the three optional keys keep whatever
                // was read, which may be null.
                debug = "0";
            }

            // Written before the bean is built; onlinevercode can be null here when debug was
            // empty.
            AppPrefs.setAppId(context, app_id);
            AppPrefs.setCchId(context, cch_id);
            AppPrefs.setMdId(context, md_id);
            AppPrefs.setSdkVersion(context, sdkversion);
            AppPrefs.setOnlineVersion(context, onlinevercode);
            AppPrefs.setFloatWindowLocation(context, sdk_floatwindow_lacation);
            AppPrefs.setRequestPermissions(context, requestPermissions);
            AppPrefs.setAutoRegisterVisitor(context, autoRegisterVisitor);

            bean.setApp_id(app_id);
            bean.setCch_id(cch_id);
            bean.setMd_id(md_id);
            bean.setSdk_version(sdkversion);
            bean.setOnline_version(onlinevercode);
            // Only the exact string "1" enables debug, so "0" or "true" both give false.
            bean.setDebug("1".equals(debug));
            bean.setSdk_floatwindow_lacation(sdk_floatwindow_lacation);
            bean.setRequestPermissions(requestPermissions);
            bean.setAutoRegisterVisitor(autoRegisterVisitor);
            return bean;
        }
        // Reached only when no properties were loaded.
        Log.w("RS_M", "sjoys_app.ini params read exception," +
                " appBean is null.");
        return null;
    }

}
