/*
 * AbstractResult carrying a list of PriceItem objects; the ArrayList is stored and returned by
 * reference.
 */
package com.melrirel.common.result;

import com.melrirel.common.coin.PriceItem;

import java.util.ArrayList;

public class InqueryResult extends AbstractResult{
	
	ArrayList<PriceItem> priceList;

	public ArrayList<PriceItem> getPriceList() {
		return priceList;
	}

	public void setPriceList(ArrayList<PriceItem> priceList) {
		this.priceList = priceList;
	}

}
