package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.engine.EventFilter;

/**
 * Concrete implementation of {@link com.melsanix.qrules.engine.EventFilter}
 *
 * @see com.melsanix.qrules.engine.EventFilter
 */
public class DefaultEventFilter extends EventFilter {
}
