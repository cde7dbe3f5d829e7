/*
 * Holds one quota entry of a billing package; the credit parser fills it through the setters, and
 * callers read it back through the IKandyBillingPackageProperty getters.
 */
package com.ixroto.kandy.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;
import com.ixroto.kandy.api.services.billing.KandyBillingPackagePropertyName;

public  class  BillingPackageProperty  implements IKandyBillingPackageProperty {
    /**
     * Whole units read from remaining_quota; stays 0 when that field is missing.
     */
    private int remainingQuota;
    private String quotaUnits;
    private KandyBillingPackagePropertyName propertyName;

    public void setRemainingQuota(int remainingQuota) {
        this.remainingQuota = remainingQuota;
    }
    public void setPropertyName(KandyBillingPackagePropertyName propertyName) {
        this.propertyName = propertyName;
    }
    public void setQuotaUnits(String quotaUnits) {
        this.quotaUnits = quotaUnits;
    }

    /**
     * Returns the property name enum, not a package name; the parser only builds entries whose
     * name matched a constant.
     */
    @Override
    public KandyBillingPackagePropertyName getPackageName() {
        return propertyName;
    }

    @Override
    public String getQuotaUnits() {
        return quotaUnits;
    }

    @Override
    public int getRemainingQuota() {
        return remainingQuota;
    }
}
