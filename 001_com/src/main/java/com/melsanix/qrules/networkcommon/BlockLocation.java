/*
 * Identifies a numbered block within a parent Location by adding a non-negative block index that
 * takes part in equals and in computeHashCode.
 */
package com.melsanix.qrules.networkcommon;

public class BlockLocation extends Location {

    private int blockIndex;

    /**
     * @param parentLocation
     */
    public BlockLocation(Location parentLocation, int blockIndex) {
        super(parentLocation);
        // The parent goes to the superclass first, then a negative index is rejected, so every
        // instance that gets built holds a blockIndex of zero or more.
        if (blockIndex < 0) {
            throw new IllegalArgumentException("blockIndex must not be negative");
        }

        this.blockIndex = blockIndex;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.networkcommon.Location#computeHashCode()
     */
    protected int computeHashCode() {
        // Only the index feeds this value, so blocks with the same index under different parents
        // give the same number here.
        return blockIndex;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        // This guards the cast below, because only a BlockLocation has a blockIndex to compare.
        if (!(obj instanceof BlockLocation)) {
            return false;
        }

        BlockLocation otherLocation = (BlockLocation) obj;
        return blockIndex == otherLocation.blockIndex;
    }

    public int getBlockIndex() {
        return blockIndex;
    }
}
