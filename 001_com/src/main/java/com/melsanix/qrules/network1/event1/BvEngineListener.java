/*
 * Marker type with no methods that makes every engine listener both an EventListener and
 * Serializable.
 */
package com.melsanix.qrules.network1.event1;

import java.io.Serializable;
import java.util.EventListener;

public interface BvEngineListener extends EventListener, Serializable {
}
