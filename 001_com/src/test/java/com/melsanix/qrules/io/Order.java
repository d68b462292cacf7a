package com.melsanix.qrules.io;

/**
 * Fact class of the sample ruleset in RulesetSamples.
 */
public class Order {
	private double total;
	/**
	 * Starts at 0, which the tests expect for an order the rule does not fire on.
	 */
	private int discount;

	public Order(double total) {
		this.total = total;
	}

	public double getTotal() {
		return total;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int pct) {
		discount = pct;
	}
}
