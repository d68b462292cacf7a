/*
 * Provides per-level token storage for a multi-parent node, where levels are parent positions.
 * AlphaNode walks assertIterator's combinations and relies on removeToken reporting whether the
 * token was held.
 */
package com.melsanix.qrules.network;

public interface TokenMemory {
    MatchIterator retractIterator(int levelIndex, ReteToken t);
    MatchIterator assertIterator(int levelIndex, ReteToken t);
    boolean removeToken(int levelIndex, ReteToken t);
    void clear();
    int getLevelCount();

    interface MatchIterator {
        ReteToken[] getTokens();
        boolean hasNext();
    }
}
