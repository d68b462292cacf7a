package com.melsanix.example;

/**
 * Fact class of discounts.xml: an order with its total and the discount the rules give it.
 */
public class Order {
	private double total;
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

	public String toString() {
		// An order whose discount was never set prints, for example, "Order 250.0: no discount".
		return "Order " + total + ": " + (discount == 0 ? "no discount" : "discount " + discount + "%");
	}
}
