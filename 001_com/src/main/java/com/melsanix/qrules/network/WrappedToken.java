/*
 * Presents several tokens as one ReteToken without copying their facts; lookups go through the
 * tokens array in order and answer from the first token that has a result. Callers must set the
 * public tokens field before any call, and AlphaNode swaps it for each combination it evaluates.
 * The fact count comes from setTotalFacts, not from the wrapped tokens.
 */
package com.melsanix.qrules.network;

public class WrappedToken extends ReteToken {
    /**
     * Set directly by the owner; every method reads it without a null check.
     */
    public ReteToken[] tokens;
    
    private int wrappedCount;
    private int totalFacts;
    
    public WrappedToken(int wrappedTokensCount) {
        super(1, 0);
        if (wrappedTokensCount <= 0) {
            throw new IllegalArgumentException("wrappedTokensCount has to be >0!!!");
        }
        wrappedCount = wrappedTokensCount;
    }
    
    public boolean containsReteFact(int id) {
        boolean retVal = false;
        for (int i = 0; i<tokens.length; i++) {
            if (tokens[i].containsReteFact(id)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
    
    public boolean containsReteFact(ReteFact rf) {
        boolean retVal = false;
        for (int i = 0; i<tokens.length; i++) {
            if (tokens[i].containsReteFact(rf)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
    
    public ClassLoader getClassLoader() {
        ClassLoader retVal = null;
        for (int i = 0; i<tokens.length; i++) {
            retVal = tokens[i].getClassLoader();
            if (retVal != null) {
                break;
            }
        }
        return retVal;
    }
    
    public Rete getEngine() {
        Rete retVal = null;
        for (int i = 0; i<tokens.length; i++) {
            retVal = tokens[i].getEngine();
            if (retVal != null) {
                break;
            }
        }
        return retVal;
    }
    
    /**
     * Maps a flat index across the tokens by their sizes. With sizes 2 and 3, index 3 passes the
     * first token (tot becomes 2) and reads index 1 of the second. An index past the last token
     * returns null.
     */
    public ReteFact getFact(int factIndex) {
        ReteFact retVal = null;
        int tot = 0;
        for (int i = 0; i<tokens.length; i++) {
            if (factIndex < (tot + tokens[i].size)) {
                int relIndex = factIndex - tot;
                retVal = tokens[i].getFact(relIndex);
                break;
            }
            tot += tokens[i].size;
        }
        return retVal;
    }
    
    public ReteFact getFact(String factType) {
        ReteFact retVal = null;
        for (int i = 0; i<tokens.length; i++) {
            retVal = tokens[i].getFact(factType);
            if (retVal != null) {
                break;
            }
        }
        return retVal;
    }
    
    /**
     * Uses the same flat indexing across the wrapped tokens as getFact(int).
     */
    public String getFactType(int factIndex) {
        String retVal = null;
        int tot = 0;
        for (int i = 0; i<tokens.length; i++) {
            if (factIndex < (tot + tokens[i].size)) {
                int relIndex = factIndex - tot;
                retVal = tokens[i].getFactType(relIndex);
                break;
            }
            tot += tokens[i].size;
        }
        return retVal;
    }

    /**
     * The array has totalFacts entries, so totalFacts must be at least the summed sizes of the
     * wrapped tokens.
     */
    public String[] getFactTypes() {
        String[] retVal = new String[totalFacts];
        int factIndex = 0;
        for (int i = 0; i<tokens.length; i++) {
            for (int j = 0; j<tokens[i].size; j++) {
                retVal[factIndex++] = tokens[i].getFactType(j);
            }
        }
        return retVal;
    }
    
    /**
     * Reports the value given to setTotalFacts, which AlphaNode sets to its KindCombo rank, rather
     * than a live sum of token sizes.
     */
    public int getNumberOfFacts() {
        return totalFacts;
    }

    public int getWrappedCount() {
        return wrappedCount;
    }
    
    /**
     * The first non-null resolution wins, so an earlier token shadows later ones for the same
     * class type.
     */
    public Object resolveVariable(String classType) {
        Object retVal = null;
        for (int i = 0; i<tokens.length; i++) {
            retVal = tokens[i].resolveVariable(classType);
            if (retVal != null) {
                break;
            }
        }
        return retVal;
    }

    public void setTotalFacts(int totalSize) {
        this.totalFacts = totalSize;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("RTW: ");

        for (int i = 0; i<tokens.length; i++) {
            sb.append(tokens[i]);
            sb.append("\n");
        }
        
        return sb.toString();
    }
}
