package com.melsanix.qrules.rete;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.util.ObjectFactory;
import com.melsanix.qrules.util.ObjectInstantiationException;

/**
 * Adapts an IReteNetworkFactory to ObjectFactory so that every new instance is an IRete for the
 * single ruleset given here.
 */
public class ObjectFactoryAdapter implements ObjectFactory
{
	private IReteNetworkFactory networkFactory;
	private Ruleset ruleset;

	/**
	 * @param reteNetworkFactory Factory used to create the IRete instances.
	 * @param ruleset Ruleset the instances are created for.
	 */
	public ObjectFactoryAdapter(IReteNetworkFactory reteNetworkFactory,
		Ruleset ruleset)
	{
		this.networkFactory = reteNetworkFactory;
		this.ruleset = ruleset;
	}

	public Object createNewInstance() throws ObjectInstantiationException
	{
		IRete irete = null;

		try
		{
			irete = networkFactory.createIRete(ruleset);
		}
		catch(RuleException e)
		{
			// The original RuleException is passed on with its message.
			throw new ObjectInstantiationException(
				e.getMessage(), e);
		}

		return irete;
	}
}
