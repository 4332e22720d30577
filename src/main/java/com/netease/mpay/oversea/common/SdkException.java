/*
 * A checked SDK error that sets the inherited code field alongside the RequestException error
 * info. The one-argument constructor defaults the code to 10001. Static helpers classify raw
 * response codes or translate them into SDK error codes.
 */
package com.netease.mpay.oversea.common;

import android.app.Activity;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login2.RequestException;

public class SdkException extends RequestException {
    public SdkException(int oseaErrorCode, ErrorInfo err) {
        super(err);
        code = oseaErrorCode;
    }

    public SdkException(ErrorInfo err) {
        super(err);
        code = 10001;
    }

    // maps a response code to an error code
    public static int mapErrorCode(int responseCode) {
        // The checks run in order. 10002 becomes 10004; 102, 5000 and 106 become 10002; 100 and
        // 2002 become 10005 through isNeedLogin. 107 becomes 10011 and 108 becomes 10012. Anything
        // else, for example 2003, falls back to 10001.
        if (responseCode == 10002) {
            return 10004;
        }
        if (responseCode == 102 || responseCode == 5000 || responseCode == 106) {
        	return 10002;
        } else if (isNeedLogin(responseCode)) {
            return 10005;
        } else if (responseCode == 107) {
            return 10011;
        }  else if (responseCode == 108 ){
            return 10012;
        } else {
        	return 10001;
		}
    }

    public static void throwLoginExpired(Activity activity) throws SdkException {
        // Always throws, storing 2002 directly as the code instead of the value mapErrorCode would
        // give, with the message taken from a string resource.
        throw new SdkException(2002,
                new ErrorInfo(activity.getString(R.string.netease_mpay_oversea__login_expired)));
    }

    public static boolean isNeedLogin(int responseCode) {
        return responseCode == 100 || responseCode == 2002;
    }

    public static boolean isAccountLocked(int responseCode) {
    	return 2003 == responseCode
    			|| 2006 == responseCode
    			|| 2008 == responseCode;
    }

    public static boolean isLoginExpired(int responseCode) {
        return responseCode == 2002;
    }

    public static boolean isVerifyFailed(int responseCode) {
        return responseCode == 104;
    }

    public static boolean isBindRequired(int responseCode) {
        return responseCode == 2007;
    }

    public static boolean isCancelled(int responseCode) {
        // Code 100 also makes isNeedLogin true, so both predicates match it.
        return 100 == responseCode;
    }
}
