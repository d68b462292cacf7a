/*
 * Token carrying no facts that remembers its engine and a tag, which defaults to 1. Any two
 * EmptyTokens compare equal whatever their engine or tag, and merging two of them returns this
 * one.
 */
package com.melsanix.qrules.network;

/**
 * Token that carries no facts
 */
public class EmptyToken extends ReteToken {
	private Rete engine;

	public EmptyToken(Rete engine) {
		this(engine, 1);
	}

	public EmptyToken(Rete engine, int tag) {
		super(tag);
		this.engine = engine;
	}

	@Override
	public String displayString() {
		return "EMPTY_TOKEN";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof EmptyToken) {
			return true;
		}
		return false;
	}

	@Override
	public Rete getEngine() {
		return engine;
	}

	@Override
	public ReteToken merge(ReteToken tok) {
		if (tok instanceof EmptyToken) {
			return this;
		}
		return super.merge(tok);
	}

	@Override
	public String toShortString() {
		return displayString();
	}

	@Override
	public String toString() {
		// Tag 1 prints assert, 2 prints retract, and any other value prints clear.
		return displayString() + " : " + 
		(getTag() == 1 ? "assert" : (getTag() == 2 ? "retract" : "clear"));
	}

}
