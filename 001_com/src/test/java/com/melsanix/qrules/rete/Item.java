package com.melsanix.qrules.rete;

/**
 * Fact class of the "Shop" rulesets: each rule, table row or task that handles an item adds its
 * letter to the item's trail.
 */
public class Item {
	private int price;
	/**
	 * The letters stand in the order in which rules, rows and tasks handled the item.
	 */
	private StringBuffer trail = new StringBuffer();

	public Item(int price) {
		this.price = price;
	}

	public int getPrice() {
		return price;
	}

	public void mark(String letter) {
		trail.append(letter);
	}

	public String getTrail() {
		return trail.toString();
	}
}
