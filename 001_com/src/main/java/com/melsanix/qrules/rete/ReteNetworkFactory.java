package com.melsanix.qrules.rete;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.Rete;
import com.melsanix.qrules.rom.Ruleset;

/**
 * This class is responsible for creating IRete instances.
 */
public class ReteNetworkFactory implements IReteNetworkFactory {
    /**
     * Creates networks bound to one admin context, optionally registering each in its debug
     * context.
     */
    private ReteAdminContext context = null;
    private boolean isDebuggable = false;

    /**
         * Creates an instance of <code>ReteNetworkFactory</code> class with the
     * context specified.  If this network is debuggable (i.e.
     * <code>isDebuggable</code> is true), then the factory adds each network
     * when is created by this factory as an entry in the
     * debug context (associated with the context).
         *
     * @param isDebuggable the boolean flag indicating whether the network that
     * is created will be debuggable or not.
     * @param context - the admin context to which this factory belongs.
         */
    public ReteNetworkFactory(boolean isDebuggable, ReteAdminContext context) {
        // The context is required because every created network takes its activation factory and,
        // when debuggable, its debug context from it.
        if(context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        this.isDebuggable = isDebuggable;
        this.context = context;
    }


    /**
         * Creates a new instance of the IRete class using the
         * ruleset specified.
     * This method sets the activation factory to the context's
     * activation factory.
         *
         * @param ruleset - ruleset to create the network from
         * @return IRete - ReteAdapter instance wrapping the instance of Rete
     * that is created.
         * @exception RuleException exception in creating a network
     */
    public IRete createIRete(Ruleset ruleset) throws RuleException {
        Rete rete = new Rete(ruleset);
        // The activation factory must be set before the network is wrapped and handed out, since
        // the adapter is returned ready to use.
        rete.setActivationFactory(context.getActivationFactory());
        if(isDebuggable) {
                  rete.addReteInDebugContext(context.getDebugContext());
        }
        IRete irete = new ReteAdapter(rete);
        return irete;
    }
}
