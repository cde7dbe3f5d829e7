/*
 * One quota entry: the name is an enum constant, the remaining amount is an int, and the units are
 * free text.
 */
package com.ixroto.kandy.api.services.billing;

/**
 * A quota of a billing package: its name, remaining quota and quota units.
 */
public interface IKandyBillingPackageProperty {

    public KandyBillingPackagePropertyName getPackageName();
    public String getQuotaUnits();
    public int getRemainingQuota();
}
