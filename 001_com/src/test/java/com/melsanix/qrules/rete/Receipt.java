package com.melsanix.qrules.rete;

/**
 * Asserted by the "Checkout" flow with the total of the items it summed, and returned to the
 * caller.
 */
public class Receipt {
	private int total;

	/**
	 * There is no setter, so the total is fixed when of builds the receipt.
	 */
	public static Receipt of(int total) {
		Receipt receipt = new Receipt();
		receipt.total = total;
		return receipt;
	}

	public int getTotal() {
		return total;
	}
}
