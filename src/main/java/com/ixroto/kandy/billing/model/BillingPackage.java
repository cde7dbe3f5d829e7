/*
 * Carries the details of one billing package as a plain mutable holder: the credit parser fills it
 * through the setters, and callers read it back through the IKandyBillingPackage getters. Each
 * setter stores the reference it is given and each getter returns that same reference, so the
 * dates and the properties list are shared, not copied.
 */
package com.ixroto.kandy.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;

import java.util.ArrayList;
import java.util.Date;

public class BillingPackage implements IKandyBillingPackage {
    private String packageId;
    private String packageName;
    /**
     * Built by the parser from end_timestamp, read as milliseconds since the epoch, and returned
     * by getExiparyDate; null when that field was missing.
     */
    private Date expiryDate;
    private Date startDate;
    /**
     * Taken from remaining_minutes by the parser; stays 0 when that field is absent or unreadable.
     */
    private double remainingTime;
    private double balance;
    private String currency;

    public void setBalance(double balance) {
        this.balance = balance;
    }
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
    public void setProperties(ArrayList<IKandyBillingPackageProperty> properties) {
        this.properties = properties;
    }

    private ArrayList<IKandyBillingPackageProperty> properties;

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setRemainingTime(double remainingTime) {
        this.remainingTime = remainingTime;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }
    public void setcurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public double getBalance() {
        return balance;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public Date getExiparyDate() {
        return expiryDate;
    }

    @Override
    public String getPackageId() {
        return packageId;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public ArrayList<IKandyBillingPackageProperty> getProperties() {
        return properties;
    }

    @Override
    public double getRemainingTime() {
        return remainingTime;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }
}
