package com.ixroto.kandy.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * This class helper for Telephony Manager,
 * that contains operations for control of device state.
 */
public class TelephonyHelper {

    private static final String TAG = TelephonyHelper.class.getSimpleName();
    private static TelephonyHelper instance = null;
    private TelephonyManager telephonyManager = null;

    private TelephonyHelper() {
        telephonyManager = (TelephonyManager) Kandy.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Method for get instance of class.
     *
     * @return instance of class
     */
    public static synchronized TelephonyHelper getInstance() {
        if (instance == null) {
            instance = new TelephonyHelper();
        }
        return instance;
    }

    /**
     * Method for get numeric name (MCC+MNC) of the operator.
     *
     * @return numeric name of the operator
     */
    public String getNetworkOperator() {
        return telephonyManager.getNetworkOperator();
    }

    /**
     * Method for get mobile country code of network operator.
     *
     * @return Mobile Country code of network operator
     */
    public String getMobileCountryCode() {
        // The first three digits of the numeric operator name, for example "310" from "310260".
        String networkOperator = getNetworkOperator();
        String mcc = null;

        // Returns null when no operator is reported, for example with no SIM or no registered
        // network.
        if (null != networkOperator && !TextUtils.isEmpty(networkOperator)) {

            try {
                mcc = networkOperator.substring(0, 3);
            } catch (StringIndexOutOfBoundsException e) {
                KandyLog.e(TAG, "getMCC: " + " " + e.getLocalizedMessage(), e);
            }
        }

        return mcc;
    }

    public boolean isInCall() {
        boolean isInCall = false;

        int callState = telephonyManager.getCallState();
        // A ringing call counts as in a call. Only the idle state gives false.
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
            isInCall = true;
        }

        return isInCall;
    }
}
