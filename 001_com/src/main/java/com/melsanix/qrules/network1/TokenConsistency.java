/*
 * Decides whether two Rete tokens agree on the facts they share.
 */
package com.melsanix.qrules.network1;

/**
 * a util class that analyzes the BvReteToken
 */

public class TokenConsistency {

	private TokenConsistency() {
		super();
	}

	/**
	 * Returns false only when a type found in both tokens, compared with ==, holds different fact
	 * ids; tokens that share no type are consistent.
	 */
	public static boolean isConsistent(BvReteToken token1, BvReteToken token2) {
		String[] factTypes1 = token1.getFactTypes();
		String[] factTypes2 = token2.getFactTypes();
		for (int i = 0; i < factTypes1.length; i++) {
			String type1 = factTypes1[i];
			for (int j = 0; j < factTypes2.length; j++) {
				if (type1 == factTypes2[j]) {
					if (token1.getFact(i).factId != token2.getFact(j).factId) {
						return false;
					}
				}
			}
		}
		return true;
	}

}
