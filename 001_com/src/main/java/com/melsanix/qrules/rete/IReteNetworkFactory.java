package com.melsanix.qrules.rete;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rom.Ruleset;

/**
 * This interface is used to create an IRete instance.
 */
public interface IReteNetworkFactory
{
	/**
	 * Creates a new instance of IRete.
	 * @return an object of type IRete
	 */
	public IRete createIRete(Ruleset ruleset) throws RuleException;
}
