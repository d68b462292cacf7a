package com.melsanix.qrules.network1;

import java.util.Iterator;

/**
 * Interface implemented by indexable sources of BvReteToken
 */

public interface ReteTokenSource {

    /**
     * The index selects which fact type of the given token is used to look up matching tokens.
     */
    public Iterator iterateTokens(int factTypeIndex, BvReteToken token);


    public void clear();

	public boolean containsToken(int factTypeIndex, BvReteToken token);

}
