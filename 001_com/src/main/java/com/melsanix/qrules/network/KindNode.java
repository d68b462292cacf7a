package com.melsanix.qrules.network;

/**
 * Base class for kind nodes.
 */
public abstract class KindNode extends AbstractReteNode {}
