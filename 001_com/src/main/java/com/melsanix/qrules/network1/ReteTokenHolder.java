package com.melsanix.qrules.network1;

/**
 * Token memory of an alpha node with a single parent. It holds at most one token: the iterator
 * yields it once and hasNext turns false after getTokens. Both iterators reuse the same iterator
 * and array, so each call overwrites the previous token.
 */
public class ReteTokenHolder implements AlphaNode.TokenMemory {
    /**
     * A single slot, created once and reused for every call.
     */
    private BvReteToken[] tokenArray;
    private boolean tokenPending;
    private AlphaNode.TokenIterator result = new AlphaNode.TokenIterator() {
        public BvReteToken[] getTokens() {
            // Clearing the flag here makes a hasNext loop run exactly one pass.
            tokenPending = false;
            return tokenArray;
        }

        public boolean hasNext() {
            return tokenPending;
        }
    };

    public ReteTokenHolder() {
        super();
        tokenArray = new BvReteToken[1];
    }

    /**
     * parentIndex is ignored because there is only one parent.
     */
    public AlphaNode.TokenIterator getTokenIterator(int parentIndex, BvReteToken token) {
        tokenPending = true;
        // Overwrites any token still pending from an earlier call.
        tokenArray[0] = token;
        return result;
    }

    public AlphaNode.TokenIterator getMatchIterator(int parentIndex, BvReteToken token) {
        tokenPending = true;
        tokenArray[0] = token;
        return result;
    }

    public void clear() {
        tokenArray[0] = null;
    }

    public int size() {
        // Always 1, even after clear.
        return 1;
    }

    /**
     * Nothing is stored, so the token is always taken as removed.
     */
    public boolean removeToken(int parentIndex, BvReteToken token) {
        return true;
    }
}
