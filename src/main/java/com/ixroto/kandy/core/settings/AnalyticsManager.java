/*
 * Holds the SDK-wide settings in one lazily created singleton and exposes them through
 * IKandyGlobalSettings. Most setters only store a flag, which other code reads later. The power
 * saver setter also pushes a real change to the SocketManager, and the domain secret goes straight
 * into the session's domain in KandyCore's registry rather than into this object. getReport
 * serializes every stored field into one line, for logging or diagnostics.
 */
package com.ixroto.kandy.core.settings;

import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.socket.SocketManager;

/**
 * The SDK-wide settings (Kandy.getGlobalSettings()): power saver, report flags, logs, certificate
 * pinning and the Kandy host every REST request is sent to. The report and wake-up flags are also
 * set from the server's kandy_configuration at login. Certificate pinning is on unless turned off;
 * it applies once the server has sent trusted thumbprints (see PinningSettings).
 */
public class AnalyticsManager implements IKandyGlobalSettings {

    private static final String TAG = AnalyticsManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AnalyticsManager instance = null;

    private boolean powerSaverEnable = false;
    private boolean analyticsReportEnabled = false;
    private boolean qualityCallReportEnabled = false;
    private boolean wakeupDestinationBeforeCallEnabled = false;
    private boolean webRTCLogsEnabled = false;
    /**
     * Defaults to true, unlike the other flags, which start false.
     */
    private boolean certificatePinningEnabled = true;
    /**
     * Null until setKandyHostURL is called; getReport then shows "null".
     */
    private String kandyHostURL = null;

    private AnalyticsManager() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized, so two threads calling this first at the same time still get one instance.
     */
    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    @Override
    public boolean isPowerSaverEnable() {
        return powerSaverEnable;
    }

    /**
     * A change is passed to the web socket: turning the power saver on closes it, turning it off
     * reconnects it. Before Kandy.initialize there is no socket, and the value is only kept.
     */
    @Override
    public void setPowerSaverEnable(boolean powerSaverEnable) {
        // The change must be computed before the field is overwritten; setting the same value
        // again sends nothing to the socket.
        boolean changed = this.powerSaverEnable != powerSaverEnable;
        this.powerSaverEnable = powerSaverEnable;
        if (changed && Kandy.getApplicationContext() != null) {
            SocketManager.getInstance().onPowerModeSettingsChange(powerSaverEnable);
        }
    }

    @Override
    public boolean isQualityCallReportEnabled() {
        return qualityCallReportEnabled;
    }

    public void setQualityCallReportEnabled(boolean qualityCallReportEnabled) {
        this.qualityCallReportEnabled = qualityCallReportEnabled;
    }

    @Override
    public boolean isAnalyticsReportEnabled() {
        return analyticsReportEnabled;
    }

    public void setAnalyticsReportEnabled(boolean analyticsReportEnabled) {
        this.analyticsReportEnabled = analyticsReportEnabled;
    }

    /**
     * @return the current settings as text
     */
    @Override
    public String getReport() {
        // The domain secret is not stored here, so it never appears in this report.
        return "powerSaverEnable: " + powerSaverEnable
                + ", analyticsReportEnabled: " + analyticsReportEnabled
                + ", qualityCallReportEnabled: " + qualityCallReportEnabled
                + ", wakeupDestinationBeforeCallEnabled: " + wakeupDestinationBeforeCallEnabled
                + ", webRTCLogsEnabled: " + webRTCLogsEnabled
                + ", certificatePinningEnabled: " + certificatePinningEnabled
                + ", kandyHostURL: " + kandyHostURL;
    }

    @Override
    public void setWebRTCLogsEnabled(boolean webRTCLogsEnabled) {
        this.webRTCLogsEnabled = webRTCLogsEnabled;
    }

    @Override
    public boolean isWebRTCLogsEnabled() {
        return webRTCLogsEnabled;
    }

    @Override
    public void setCertificatePinningEnabled(boolean certificatePinningEnabled) {
        this.certificatePinningEnabled = certificatePinningEnabled;
    }

    @Override
    public boolean isCertificatePinningEnabled() {
        return certificatePinningEnabled;
    }

    @Override
    public void setKandyHostURL(String kandyHostURL) {
        this.kandyHostURL = kandyHostURL;
    }

    @Override
    public String getKandyHostURL() {
        return kandyHostURL;
    }

    /**
     * The secret is kept with the API key in the session's domain.
     */
    @Override
    public void setKandyDomainSecret(String kandyDomainSecret) {
        // Writes through to the registry's domain; there is no getter here, and nothing of the
        // secret stays in this object.
        KandyCore.getInstance().getRegistry().getDomain().setApiSecret(kandyDomainSecret);
    }

    @Override
    public boolean isWakeupDestinationBeforeCallEnabled() {
        return wakeupDestinationBeforeCallEnabled;
    }

    /**
     * Also called from the server configuration at login, which can overwrite a value an app set
     * earlier.
     */
    public void setWakeupDestinationBeforeCallEnabled(boolean wakeupDestinationBeforeCallEnabled) {
        this.wakeupDestinationBeforeCallEnabled = wakeupDestinationBeforeCallEnabled;
    }
}
