/*
 * Read-only accessors over one billing package. Money values are doubles with a separate currency
 * string, and the named quotas come as an ArrayList of IKandyBillingPackageProperty.
 */
package com.ixroto.kandy.api.services.billing;

import java.util.ArrayList;
import java.util.Date;

/**
 * An active billing package: id, name, balance and currency, remaining time, start and expiry
 * dates and its properties.
 */
public interface IKandyBillingPackage {

    public double getBalance();
    public String getCurrency();
    public Date getExiparyDate();
    public String getPackageId();
    public String getPackageName();
    public ArrayList<IKandyBillingPackageProperty> getProperties();
    public double getRemainingTime();
    public Date getStartDate();
}
