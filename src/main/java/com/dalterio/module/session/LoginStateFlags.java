package com.dalterio.module.session;

import com.dalterio.module.api.AccountConfig;

/**
 * Global red-dot hint state of the account pages, all false by default and reset together by
 * resetAll.
 */
public class LoginStateFlags {
	public static boolean profileOpened = false;
	public static boolean safetyHintCleared = false;
    
    public static boolean phoneRowOpened = false;
    
    public static boolean emailRowOpened = false;
    
    public static boolean realNameRowOpened = false;
    
    public static boolean profileComplete = false;
    
    public static boolean safetyComplete = false;
    
    public static boolean phoneBound = false;
    
    public static boolean emailBound = false;
    
    public static boolean realNameBound = false;
    
    // 重置所有标记
    public static void resetAll() {
        profileOpened = false;
        safetyHintCleared = false;
        phoneRowOpened = false;
        emailRowOpened = false;
        realNameRowOpened = false;
        profileComplete = false;
        safetyComplete = false;
        phoneBound = false;
        emailBound = false;
        realNameBound = false;
    }
    
    public static boolean needsAccountHint() {
    	// The hint shows when the profile is neither complete nor opened. It also shows when the
    	// login is unverified and needsSafetyHint returns true.
    	return (!profileComplete && !profileOpened) || (!AccountConfig.loginVerified && needsSafetyHint());
    }
    
    // 结果取反前记录到 safetyHintCleared
    public static boolean needsSafetyHint() {
    	boolean flag = false;
    	if (phoneBound || phoneRowOpened) {
    		if (realNameBound || realNameRowOpened) {
    			flag = true;
    		}
    	}
    	safetyHintCleared = flag;
    	return !flag;
    }
    
    public static boolean allHintsCleared() {
    	// safetyComplete combined with either profileOpened or profileComplete is enough. Every
    	// other rule below also requires profileComplete plus three more flags.
    	if (safetyComplete && profileOpened) {
    		return true;
    	}
    	
    	if (profileComplete && safetyComplete) {
    		return true;
    	}
    	
    	if (profileComplete && emailBound && phoneRowOpened && realNameRowOpened) {
    		return true;
    	}
    	
    	if (profileComplete && phoneBound && emailRowOpened && realNameRowOpened) {
    		return true;
    	}
    	
    	if (profileComplete && realNameBound && phoneRowOpened && emailRowOpened) {
    		return true;
    	}
    	
    	if (profileComplete && realNameBound && emailBound && phoneRowOpened) {
    		return true;
    	}
    	
    	if (profileComplete && realNameBound && phoneBound && emailRowOpened) {
    		return true;
    	}
    	
    	if (profileComplete && emailBound && phoneBound && realNameRowOpened) {
    		return true;
    	}
    	return false;
    }
}
