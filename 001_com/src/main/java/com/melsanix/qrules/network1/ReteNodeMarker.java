package com.melsanix.qrules.network1;

/**
 * Marker interface for rete nodes.
 *
 **/
public interface ReteNodeMarker extends BvReteNode {

}
