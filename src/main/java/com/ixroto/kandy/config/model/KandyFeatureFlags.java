package com.ixroto.kandy.config.model;

/**
 * Class Holds Feature Flag Configuration
 */
public class KandyFeatureFlags {

    /**
     * All flags default to false. The parser leaves a flag false when its key is missing or not a
     * boolean, so false also covers a flag that was never supplied.
     */
    private boolean wakeupDestinationBeforeCallEnabled;
    private boolean qualityCallReportEnabled;
    private boolean analyticsReportEnabled;

    /**
     * @param wakeupDestinationBeforeCallEnabled the wakeupDestinationBeforeCallEnabled to set
     */
    public void setWakeupDestinationBeforeCallEnabled(boolean wakeupDestinationBeforeCallEnabled) {
        this.wakeupDestinationBeforeCallEnabled = wakeupDestinationBeforeCallEnabled;
    }

    /**
     * @return the wakeup destination before call enabled flag.
     */
    public boolean isWakeupDestinationBeforeCallEnabled() {
        return wakeupDestinationBeforeCallEnabled;
    }


    /**
     * @param qualityCallReportEnabled the qualityCallReportEnabled to set
     */
    public void setQualityCallReportEnabled(boolean qualityCallReportEnabled) {
        this.qualityCallReportEnabled = qualityCallReportEnabled;
    }

    /**
     * @return the quality call report enabled flag
     */
    public boolean isQualityCallReportEnabled() {
        return qualityCallReportEnabled;
    }

    /**
     * @param analyticsReportEnabled the analyticsReportEnabled to set
     */
    public void setAnalyticsReportEnabled(boolean analyticsReportEnabled) {
        this.analyticsReportEnabled = analyticsReportEnabled;
    }

    /**
     * @return the analytics report enabled flag
     */
    public boolean isAnalyticsReportEnabled() {
        return analyticsReportEnabled;
    }

}
