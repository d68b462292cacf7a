package com.melsanix.qrules.network;

/**
 * Deprecated; use ConditionEvaluator or ActionEvaluator instead
 *
 */
public class DeprecatedReteHelper {
	/**
	 * Always throws, so this class cannot be instantiated.
	 */
	public DeprecatedReteHelper(){
		throw new UnsupportedOperationException("This class stands deprecated. Please use ConditionEvaluator or ActionEvaluator");
	}
}
