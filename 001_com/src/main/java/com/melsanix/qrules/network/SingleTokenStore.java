/*
 * Token memory with room for one token: both iterator methods store the given token in slot zero
 * and return the same shared iterator, whose hasNext stays true until getTokens is read once.
 * levelIndex is ignored.
 */
package com.melsanix.qrules.network;

/**
 * @see TokenMemory
 */
public class SingleTokenStore implements TokenMemory {
    private ReteToken[] tokenArray;
    private boolean tokenPending;
    /**
     * One instance serves every call, and the array it returns is shared too, so a later assert or
     * retract overwrites what an earlier caller holds.
     */
    private MatchIterator result = new MatchIterator() {
        public ReteToken[] getTokens() {
            tokenPending = false;
            return tokenArray;
        }

        public boolean hasNext() {
            return tokenPending;
        }
    };

    /**
     * @see TokenMemory#retractIterator(int,ReteToken)
     */
    public MatchIterator retractIterator(int levelIndex, ReteToken token) {
        tokenPending = true;
        tokenArray[0] = token;
        return result;
    }

    /**
     * Constructor for SingleTokenStore
     */
    public SingleTokenStore() {
        super();
        tokenArray = new ReteToken[1];
    }

    /**
     * @see TokenMemory#assertIterator(int,ReteToken)
     */
    public MatchIterator assertIterator(int levelIndex, ReteToken token) {
        tokenPending = true;
        tokenArray[0] = token;
        return result;
    }

    public void clear() {
        tokenArray[0] = null;
    }

    /**
     * @see TokenMemory#getLevelCount()
     */
    public int getLevelCount() {
        return 1;
    }

    /**
     * @see TokenMemory#removeToken(int,ReteToken)
     */
    public boolean removeToken(int levelIndex, ReteToken token) {
        // Always reports success without touching the slot.
        return true;
    }
}
