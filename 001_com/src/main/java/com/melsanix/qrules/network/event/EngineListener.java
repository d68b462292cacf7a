/*
 * Marker type for every engine listener, making them EventListener and Serializable.
 */
package com.melsanix.qrules.network.event;

import java.io.Serializable;
import java.util.EventListener;

public interface EngineListener extends EventListener,Serializable {
	

}
