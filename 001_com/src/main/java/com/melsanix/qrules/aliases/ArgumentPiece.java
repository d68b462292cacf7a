package com.melsanix.qrules.aliases;

/**
 * A piece of the alias that is shown enclosed in { }. Typically used for method arguments.
 */
public class ArgumentPiece implements Piece {
	/**
	 * Shown as "{name}" by toString.
	 */
	private String name;
	private boolean editable = true;
	private String type;

	public ArgumentPiece(String name, String type) {
		// Pieces are editable unless stated otherwise.
		this(name, type, true);
	}

	public ArgumentPiece(String name, String type, boolean editable) {
		this.name = name;
		this.type = type;
		this.editable = editable;
	}

	/**
	 * Shallow copy; the fields are strings and a boolean.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isEditable() {
		return editable;
	}

	public String toString() {
		return new StringBuffer("{").append(name).append("}").toString();
	}
}
