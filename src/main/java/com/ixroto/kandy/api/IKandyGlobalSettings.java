/*
 * Declares global SDK settings; some can be read and written, the domain secret can only be
 * written, and the report, analytics, call-quality and wakeup values can only be read.
 */
package com.ixroto.kandy.api;

public interface IKandyGlobalSettings {
	public boolean isPowerSaverEnable();

	public void setPowerSaverEnable(boolean powerSaverEnable);

	public boolean isQualityCallReportEnabled();

	public boolean isAnalyticsReportEnabled();

	public String getReport();

	public void setWebRTCLogsEnabled(boolean webRTCLogsEnabled);

	public boolean isWebRTCLogsEnabled();

	public void setCertificatePinningEnabled(boolean certificatePinningEnabled);
	
	public boolean isCertificatePinningEnabled();

	public void setKandyHostURL(String kandyHostURL);

	public String getKandyHostURL();

	public void setKandyDomainSecret(String kandyDomainSecret);

	public boolean isWakeupDestinationBeforeCallEnabled();

}
