/*
 * Holds the parsed account credit together with its billing packages and dids lists. The parser
 * sets every field before handing it to the listener, and the getters return the stored lists
 * themselves.
 */
package com.ixroto.kandy.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyCredit;

import java.util.ArrayList;

public class CreditInfo implements IKandyCredit {
    /**
     * Never negative when built by the parser, which turns a negative credit into 0.
     */
    private double credit;
    private String currency;
    private ArrayList<IKandyBillingPackage> packages;

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPackages(ArrayList<IKandyBillingPackage> packages) {
        this.packages = packages;
    }
    public void setDids(ArrayList<String> dids) {
        this.dids = dids;
    }

    /**
     * Non-null when built by the parser, and empty if the response had no readable dids array.
     */
    private ArrayList<String> dids;

    @Override
    public double getCredit() {
        return credit;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public ArrayList<String> getDids() {
        return dids;
    }

    @Override
    public ArrayList<IKandyBillingPackage> getPackages() {
        return packages;
    }
}
