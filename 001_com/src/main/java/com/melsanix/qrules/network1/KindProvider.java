package com.melsanix.qrules.network1;

/**
 * Supplies the kind combination and the names of null kinds.
 */
public interface KindProvider
{
	/**
	 * Return a BvKindCombo
	 */
	public BvKindCombo getKindCombo();	
 
	/**
	 * Return an array of kind names.
	 */
	public String[] getNullKindNames();
}
