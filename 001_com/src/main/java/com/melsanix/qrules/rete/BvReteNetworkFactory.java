package com.melsanix.qrules.rete;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network1.BvRete;
import com.melsanix.qrules.network1.DebugReteExecutionListener;
import com.melsanix.qrules.network1.IReteExecutionListener;
import com.melsanix.qrules.rom.Ruleset;

/**
 * RETE based implementation of the {@link IReteNetworkFactory}
 * 
 * It will create only instances of type {@link BvReteAdapter} , an adapter that
 * adapts the RETE implementation to the {@link IRete} interface.
 * 
 */
public class BvReteNetworkFactory implements IReteNetworkFactory {

	private boolean isDebuggable;
	private ReteAdminContext adminContext;

	/**
	 * The admin context is required even when not debuggable, so the debug context is always at
	 * hand when a network is built.
	 */
	public BvReteNetworkFactory(boolean isDebuggable,
			ReteAdminContext adminContext) {
		if (adminContext == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		this.isDebuggable = isDebuggable;
		this.adminContext = adminContext;
	}

	/**
	 * Each call builds a new network for the given ruleset and wraps it in an adapter.
	 */
	public IRete createIRete(Ruleset ruleset) throws RuleException {
		BvRete BvRete = new BvRete();
		
		// The ruleset is set before any listener is added, with the same debug flag this factory
		// was built with.
		BvRete.setRuleset(ruleset, isDebuggable);

		// Hook up the debug listener to RETE.
		if (isDebuggable) {
			IReteExecutionListener debugListener = new DebugReteExecutionListener(
					adminContext.getDebugContext()
			);
			BvRete.getReteContext().addReteExecutionListener(debugListener);
		}

		IRete iRete = new BvReteAdapter(BvRete); 

		return iRete;
	}

}
