/*
 * Describes an account's credit: a balance in a currency, along with its billing packages and
 * associated DIDs.
 */
package com.ixroto.kandy.api.services.billing;

import java.util.ArrayList;

public interface IKandyCredit {

	public double getCredit();
	public String getCurrency();
	public ArrayList<IKandyBillingPackage> getPackages();
    public ArrayList<String> getDids();
}
