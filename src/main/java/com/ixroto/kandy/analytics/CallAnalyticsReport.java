/*
 * Models one analytics report and turns it into the JSON body that
 * AnalyticsReporter.sendAnalyticsReport posts. The constructor fixes the report type, client
 * action, user id and unique id, stamps the current time and reads the device id from the core
 * registry. Setters then add optional call details such as source, destination, termination reason
 * and statistics. toJson builds a new object on each call and writes a key only when its value is
 * present. It fills an empty user id or device id from the session and adds device details read
 * from DeviceInfoProvider at that moment, while the two nested enums supply the type and action
 * names sent as strings.
 */
package com.ixroto.kandy.analytics;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.IKandyCallStatistics;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.EventType;
import com.ixroto.kandy.chat.media.JsonSerializable;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.platform.device.DeviceInfoProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAnalyticsReport implements JsonSerializable {

    private static final String TAG = CallAnalyticsReport.class.getSimpleName();

    public enum ReportType {
        CALL, CHAT, USER, PUSH;

        /**
         * Maps an event type to a report type: a null type and CONFERENCE_INVITE give USER, each
         * other listed case gives CALL, and any type not listed keeps the USER default. For
         * example, CHAT_MESSAGE yields CALL and a null type yields USER.
         */
        public static ReportType fromEventType(EventType type) {
            ReportType toReturn = USER;

            if (type == null) {
                return toReturn;
            }

            switch (type) {
                case CALL_ANSWERED_FROM_OTHER_DEVICE:
                    toReturn = CALL;
                    break;
                case CHAT_MESSAGE:
                case CHAT_MESSAGE_DELIVERED:
                    toReturn = CALL;
                    break;
                case CONFERENCE_INVITE:
                    toReturn = USER;
                    break;
                case FETCH_PENDING_MESSAGES:
                case GROUP_CHAT_GROUP_BOOT_MESSAGE:
                case GROUP_CHAT_GROUP_DESTROYED_MESSAGE:
                case GROUP_CHAT_GROUP_INVITE_MESSAGE:
                case GROUP_CHAT_GROUP_LEAVE_MESSAGE:
                case GROUP_CHAT_MESSAGE:
                    toReturn = CALL;
                    break;
                case INCOMING_CALL:
                    toReturn = CALL;
                    break;
                case MISSED_CALL:
                    toReturn = CALL;
                    break;
                case PING:
                case PONG:
                case UNKNOWN:
                case WAITING_VOICE_MAIL:
                case PRIVATE:
                    toReturn = CALL;
                    break;
            }

            return toReturn;
        }
    };

    /**
     * Values are sent by name() as client_action, so renaming a constant changes what the backend
     * receives.
     */
    public enum ClientAction {
        PUSH_RECEIVED, REGISTER_SPIDR, REGISTER_SPIDR_SUCCESS, REGISTER_SPIDR_FAIL, SPIDR_CONNECTED, SPIDR_CONNECTING, SPIDR_DISCONNECTED, SPIDR_CONNECTION_FAILED, SPIDR_INCOMING_CALL, ESTABLISH_CALL, ESTABLISH_CALL_SUCCESS, ESTABLISH_CALL_FAIL, ACCEPT_CALL, ACCEPT_CALL_SUCCESS, ACCEPT_CALL_FAIL, IGNOR_CALL, CALL_TERMINATED, CALL_STATE_CHANGED, CALL_SEND_WAKEUP_MESSAGE, CALL_RECEIVE_WAKEUP_MESSAGE
    }

    /**
     * reportType, clientAction, clientTimestamp and deviceId are the four fields that
     * AnalyticsReporter.sendAnalyticsReport checks before it sends.
     */
    private ReportType reportType;
    private ClientAction clientAction;
    private String deviceId;
    private String uniqueId;
    private String userId;
    private boolean sdp;
    private long clientTimestamp;
    private String sourceUserId;
    private String destinationUserId;
    private IKandyCallStatistics callStatistics;
    private long duration;
    private KandyCallTerminationReason terminationReason;
    private String spidrCallId;
    private String pushType;
    private String callState;

    public CallAnalyticsReport(ReportType reportType, ClientAction clientAction,
                               String userId, String uniqueId) {
        this.userId = userId;
        this.reportType = reportType;
        this.clientAction = clientAction;
        this.uniqueId = uniqueId;

        // The timestamp is taken when the report is built, not when it is sent, so a report that
        // ReportSender queues again after a failure keeps its first time.
        clientTimestamp = System.currentTimeMillis();
        // The device id comes from the registry's user; if that is empty, toJson falls back to the
        // session user's device id.
        deviceId = KandyCore.getInstance().getRegistry().getUser()
            .getKandyDeviceId();
    }

    public ReportType getReportType() {
        return reportType;
    }

    public void setCallStatistics(IKandyCallStatistics callStatistics) {
        this.callStatistics = callStatistics;
    }

    public void setTerminationReason(KandyCallTerminationReason terminationReason) {
        this.terminationReason = terminationReason;
    }

    public void setSpidrCallId(String spidrCallId) {
        this.spidrCallId = spidrCallId;
    }

    public void setSdp(boolean sdp) {
        this.sdp = sdp;
    }

    public ClientAction getClientAction() {
        return clientAction;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public long getClientTimestamp() {
        return clientTimestamp;
    }

    public void setDestinationUserId(String destinationUserId) {
        this.destinationUserId = destinationUserId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setCallState(String callState) {
        this.callState = callState;
    }

    @Override
    public void initFromJson(JSONObject json) {
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonReport = new JSONObject();

        // An empty user id is replaced from the session and stored in the field, so later toJson
        // calls reuse it; if the session has none either, the key is left out.
        if (TextUtils.isEmpty(userId)) {
            userId = Kandy.getSession().getKandyUser().getUserId();
        }

        if (!TextUtils.isEmpty(userId)) {
            // Each put has its own try block, so a failing key only logs a warning and the rest of
            // the report is still built.
            try {
                jsonReport.put("user_id", userId);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        if (reportType != null) {
            try {
                jsonReport.put("report_type", reportType.name());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        if (clientAction != null) {
            try {
                jsonReport.put("client_action", clientAction.name());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(uniqueId)) {
            try {
                jsonReport.put("unique_id", uniqueId);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        try {
            // sdp is always written, as the string Yes or No rather than as a boolean.
            jsonReport.put("isSDP", sdp ? "Yes" : "No");
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson: " + e.getMessage());
        }

        try {
            // client_timestamp is always written, in milliseconds as taken from
            // System.currentTimeMillis in the constructor.
            jsonReport.put("client_timestamp", clientTimestamp);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson: " + e.getMessage());
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Kandy.getSession().getKandyUser().getKandyDeviceId();
        }

        if (!TextUtils.isEmpty(deviceId)) {
            try {
                jsonReport.put("device_id", deviceId);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        // The native device id is read from the registry on each call and is not stored in the
        // report.
        String deviceNativeID = KandyCore.getInstance().getRegistry().getUser()
            .getNativeDeviceId();
        if (!TextUtils.isEmpty(deviceNativeID)) {
            try {
                jsonReport.put("device_native_id", deviceNativeID);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(sourceUserId)) {
            try {
                jsonReport.put("source_user_id", sourceUserId);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(destinationUserId)) {
            try {
                jsonReport.put("destination_user_id", destinationUserId);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        // Negative durations are left out; zero and positive values are written.
        if (duration >= 0) {
            try {
                jsonReport.put("duration", duration);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        // The bundle id and the device fields below come from DeviceInfoProvider when toJson runs,
        // so they describe the device at serialisation time.
        String bundleId = DeviceInfoProvider.getInstance()
                .getDeviceInfo().getBundleId();
        if (!TextUtils.isEmpty(bundleId)) {
            try {
                jsonReport.put("bundle_id", bundleId);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        // device_os_version is first set to the OS string here; the later put with getOsVersion
        // uses the same key and replaces this value whenever that version is non-empty.
        String deviceOS = DeviceInfoProvider.getInstance().getDeviceInfo().getDeviceOs();
        if (!TextUtils.isEmpty(deviceOS)) {
            try {
                jsonReport.put("device_os_version", deviceOS);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(DeviceInfoProvider.getInstance()
                .getDeviceInfo().getDeviceOs())) {
            try {
                jsonReport.put("device_os", deviceOS);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        String deviceModel = DeviceInfoProvider.getInstance().getDeviceInfo().getDeviceModel();

        if (!TextUtils.isEmpty(deviceModel)) {
            try {
                jsonReport.put("device_model", deviceModel);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        String deviceOSVersion = DeviceInfoProvider.getInstance().getDeviceInfo().getOsVersion();
        if (!TextUtils.isEmpty(deviceOSVersion)) {
            try {
                jsonReport.put("device_os_version", deviceOSVersion);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        // String.valueOf never returns an empty string, so device_os_version_code is written on
        // every call.
        String deviceOSVersionCode = String.valueOf(DeviceInfoProvider.getInstance().getDeviceInfo().getOsVersionCode());
        if (!TextUtils.isEmpty(deviceOSVersionCode)) {
            try {
                jsonReport.put("device_os_version_code", deviceOSVersionCode);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        // client_sw_version is a fixed value written on every call.
        String swVersion = String.valueOf(399);
        if (!TextUtils.isEmpty(swVersion)) {
            try {
                jsonReport.put("client_sw_version", swVersion);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(spidrCallId)) {
            try {
                jsonReport.put("spidr_call_id", spidrCallId);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        // Termination details are added only when a reason was set, and the status code is sent as
        // a string.
        if (terminationReason != null) {
            String terminationReasonString = terminationReason.getReason();
            if (!TextUtils.isEmpty(terminationReasonString)) {
                try {
                    jsonReport.put("termination_reason", terminationReasonString);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson: " + e.getMessage());
                }
            }

            String terminationReasonStatusCode = String.valueOf(terminationReason.getStatusCode());
            if (!TextUtils.isEmpty(terminationReasonStatusCode)) {
                try {
                    jsonReport.put("termination_status_code", terminationReasonStatusCode);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson: " + e.getMessage());
                }
            }
        }

        // The statistics are nested as a JSON object under call_statistics, built by the
        // statistics object's own toJson.
        if (callStatistics != null) {
            JSONObject callStatisticsReport = callStatistics.toJson();
            try {
                jsonReport.put("call_statistics", callStatisticsReport);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        // push_type and call_state hold the enum names that ReportFactory sets; null or empty
        // values are skipped.
        if (!TextUtils.isEmpty(pushType)) {
            try {
                jsonReport.put("push_type", pushType);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(callState)) {
            try {
                jsonReport.put("call_state", callState);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: " + e.getMessage());
            }
        }

        return jsonReport;
    }
}
