package com.dalterio.module.session;

import com.dalterio.module.api.AccountConfig;

/**
 * Global login state bits, all false by default and reset together by resetAll.
 */
public class LoginStateFlags {
	public static boolean sessionActive = false;
	public static boolean stateCached = false;
    
    public static boolean nameVerified = false;
    
    public static boolean phoneVerified = false;
    
    public static boolean emailVerified = false;
    
    public static boolean tokenValid = false;
    
    public static boolean remembered = false;
    
    public static boolean riskBlocked = false;
    
    public static boolean autoLogin = false;
    
    public static boolean guestMode = false;
    
    // 重置所有标记
    public static void resetAll() {
        sessionActive = false;
        stateCached = false;
        nameVerified = false;
        phoneVerified = false;
        emailVerified = false;
        tokenValid = false;
        remembered = false;
        riskBlocked = false;
        autoLogin = false;
        guestMode = false;
    }
    
    public static boolean isLoginRequired() {
    	// Login is required when there is neither a valid token nor an active session. It is also
    	// required when the account is unverified and checkNeedsLogin returns true.
    	boolean flag = (!tokenValid && !sessionActive) || (!AccountConfig.loginVerified && checkNeedsLogin());
        return flag;
    }
    
    // 结果取反前记录到 stateCached
    public static boolean checkNeedsLogin() {
    	boolean flag = false;
    	if (riskBlocked || nameVerified) {
    		if (guestMode || emailVerified) {
    			flag = true;
    		}
    	}
    	stateCached = flag;
    	return !flag;
    }
    
    public static boolean hasFullAccess() {
    	// remembered combined with either sessionActive or tokenValid is enough. Every other rule
    	// below also requires tokenValid plus three more flags.
    	if (remembered && sessionActive) {
    		return true;
    	}
    	
    	if (tokenValid && remembered) {
    		return true;
    	}
    	
    	if (tokenValid && autoLogin && nameVerified && emailVerified) {
    		return true;
    	}
    	
    	if (tokenValid && riskBlocked && phoneVerified && emailVerified) {
    		return true;
    	}
    	
    	if (tokenValid && guestMode && nameVerified && phoneVerified) {
    		return true;
    	}
    	
    	if (tokenValid && guestMode && autoLogin && nameVerified) {
    		return true;
    	}
    	
    	if (tokenValid && guestMode && riskBlocked && phoneVerified) {
    		return true;
    	}
    	
    	if (tokenValid && autoLogin && riskBlocked && emailVerified) {
    		return true;
    	}
    	return false;
    }
}
