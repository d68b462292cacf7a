/*
 * Holds a set of kind names as interned strings sorted in ascending order, so that two combos can
 * be compared by reference (==) and position instead of by String.equals. Every constructor
 * interns its input and sorts it when there is more than one entry. equals and hashCode agree
 * because equal combos have the same sorted elements and the hash is an order-independent sum.
 * containsKindCombo tests for a subset and getIntersectionRank counts the matches, and both also
 * rely on interning. Repeated names in the input are kept, not merged.
 */
package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KindCombo {
    /**
     * An empty combo uses a zero-length array, for which hashCode returns 1.
     */
    private final String EMPTY_KINDS[] = new String[0];
    private String kinds[];
    /**
     * Zero means "not yet computed"; a non-empty combo whose hash sum is zero is recomputed on
     * every call, with the same result.
     */
    private int hashCache = 0;

    public KindCombo() {
        this.kinds = EMPTY_KINDS;
    }
    
    public KindCombo(String kind) {
        if (kind == null) {
            throw new IllegalArgumentException("kind cannot be null");
        }
        this.kinds = new String[1];
        // Interning is what makes the == comparisons in the other methods valid.
        this.kinds[0] = kind.intern();
    }

    public KindCombo(List kindList) {
        if (kindList == null) {
            throw new IllegalArgumentException("kindList cannot be null");
        } else if (kindList.size() == 0) {
            this.kinds = EMPTY_KINDS;
        } else {
            this.kinds = new String[kindList.size()];
            for (int i = 0; i < kindList.size(); i++) {
                String kind = (String) kindList.get(i);
                this.kinds[i] = kind.intern();
            }
            // Sorting makes input order irrelevant: ["zulu","lorem","asdfg"] and
            // ["lorem","asdfg","zulu"] both become ["asdfg","lorem","zulu"].
            sortKinds();
        }
    }

    public KindCombo(String[] kinds) {
        if (kinds == null) {
            throw new IllegalArgumentException("kinds cannot be null");
        } else if (kinds.length == 0) {
            this.kinds = EMPTY_KINDS;
        } else {
            this.kinds = new String[kinds.length];
            for (int i = 0; i < kinds.length; i++) {
                this.kinds[i] = kinds[i].intern();
            }
            sortKinds();
        }
    }

    /**
     * True when every kind of other is also in this combo; an empty other always gives true. For
     * example, {asdfg, zulu} is contained in {asdfg, lorem, zulu}, but not the other way round.
     */
    public boolean containsKindCombo(KindCombo other) {
        boolean found;
        for (int i = 0; i < other.kinds.length; i++) {
            found = false;
            for (int j = 0; j < this.kinds.length; j++) {
                if (other.kinds[i] == this.kinds[j]) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return false;
            }
        }
        return true;
    }
    
    public boolean equals( Object obj ){
        if( !( obj instanceof KindCombo ) ){
            return false;
        }
        return isSameKind((KindCombo)obj);
    }

    public void fillKinds(Collection c) {
        for (int i = 0; i < kinds.length; i++) {
            if (!c.contains(kinds[i])) {
                c.add(kinds[i]);
            }
        }
    }

    /**
     * Counts the matching pairs across the two arrays, so a repeated name is counted once per
     * pair. {asdfg, lorem, zulu} against {asdfg, zulu} gives 2. Comparing a combo with itself
     * returns its length at once.
     */
    public int getIntersectionRank(KindCombo other) {
        if( other == this ){
            return this.kinds.length;
        }
        int retVal = 0;
        for (int i = 0; i < this.kinds.length; i++) {
            for (int j = 0; j < other.kinds.length; j++) {
                if (this.kinds[i] == other.kinds[j]) {
                    retVal++;
                }
            }
        }
        return retVal;
    }

    public int getRank() {
        return kinds.length;
    }

    /**
     * The sum of the element hashes, which wraps on int overflow and does not depend on order.
     */
    public int hashCode() {
        if (hashCache == 0) {
            if (kinds.length != 0) {
                for (int i = 0; i < kinds.length; i++) {
                    hashCache += kinds[i].hashCode();
                }
            } else if (kinds == this.EMPTY_KINDS || kinds.length == 0) {
                hashCache = 1; // a "never change" value for an empty kind.
            }
        }
        return hashCache;
    }
    
    /**
     * The positional comparison is only correct because both arrays are sorted and hold interned
     * strings.
     */
    public boolean isSameKind(KindCombo other) {
        if (this.kinds.length == other.kinds.length) {
            boolean sameKind = true;
            for (int i = 0; i < this.kinds.length; i++) {
                if (this.kinds[i] != other.kinds[i]) {
                    sameKind = false;
                    break;
                }
            }
            return sameKind;
        }

        return false;
    }

    /**
     * Demonstrates that kc1 equals kc2 despite different input orders, and shows subset and
     * intersection results against the two-element kc3.
     */
    public static void main(String[] args) {
        List kindList = new ArrayList(10);
        kindList.add("zulu");
        kindList.add("lorem");
        kindList.add("asdfg");
        KindCombo kc1 = new KindCombo(kindList);

        kindList.clear();
        kindList.add("lorem");
        kindList.add("asdfg");
        kindList.add("zulu");
        KindCombo kc2 = new KindCombo(kindList);

        String kinds[] = new String[] { "zulu", "asdfg" };
        KindCombo kc3 = new KindCombo(kinds);

        System.out.println("kc1: " + kc1);
        System.out.println("kc2: " + kc2);
        System.out.println("kc3: " + kc3);

        System.out.println("kc1.equals(kc2): " + kc1.equals(kc2));
        System.out.println("kc2.equals(kc1): " + kc2.equals(kc1));
        System.out.println("kc1.equals(kc3): " + kc1.equals(kc3));
        System.out.println("kc2.equals(kc3): " + kc2.equals(kc3));

        System.out.println("kc1.containsKindCombo(kc2): "
                + kc1.containsKindCombo(kc2));
        System.out.println("kc2.containsKindCombo(kc1): "
                + kc2.containsKindCombo(kc1));

        System.out.println("kc1.containsKindCombo(kc3): "
                + kc1.containsKindCombo(kc3));
        System.out.println("kc3.containsKindCombo(kc1): "
                + kc3.containsKindCombo(kc1));
        System.out.println("kc3.containsKindCombo(kc3): "
                + kc3.containsKindCombo(kc3));

        System.out.println("kc1.getIntersectionRank(kc2): "
                + kc1.getIntersectionRank(kc2));
        System.out.println("kc1.getIntersectionRank(kc3): "
                + kc1.getIntersectionRank(kc3));
        System.out.println("kc3.getIntersectionRank(kc1): "
                + kc3.getIntersectionRank(kc1));
    }

    /**
     * For each slot i, scans the later slots with currKind holding the smallest value seen so far;
     * a smaller value is swapped in and the larger one is written back to slot j. After pass i,
     * slot i holds the minimum of i..end under String.compareTo.
     */
    private void sortKinds() {
        if (this.kinds.length > 1) {
            String currKind;
            for (int i = 0; i < this.kinds.length; i++) {
                currKind = this.kinds[i];
                for (int j = i + 1; j < this.kinds.length; j++) {
                    if (currKind.compareTo(this.kinds[j]) > 0) {
                        // Swapping the kinds to get a smaller value at lower
                        // index.
                        String temp = this.kinds[j];
                        this.kinds[j] = currKind;
                        currKind = temp;
                    }
                }
                this.kinds[i] = currKind;
            }
        }
    }

    /**
     * Prints the kinds in sorted order, for example "[asdfg, lorem, zulu]"; an empty combo gives
     * "[]".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(150);

        buffer.append("[");
        for (int i = 0; i < this.kinds.length; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(this.kinds[i]);
        }
        buffer.append("]");
        return buffer.toString();
    }
}
