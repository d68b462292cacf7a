/*
 * Holds a set of kind names as an interned, ascending sorted array, so two combos can be compared
 * position by position and kind by kind with == instead of equals. The constructors intern and
 * sort their input, and the comparison methods rely on both. containsKindCombo tests inclusion,
 * getIntersectionRank counts shared kinds, and equals and hashCode let combos serve as map keys.
 * Duplicate names are not removed, so they count more than once in ranks and intersections.
 */
package com.melsanix.qrules.network1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A sorted combination of interned kind names.
 */
public class BvKindCombo
{
    // Default empty combo
    private final String[] EMPTY_KINDS = new String[0];
    /**
     * Set once in a constructor and not modified afterwards.
     */
    private String[] kinds;

    // cached hashCode
    private int cachedHash = 0;

    public BvKindCombo()
    {
        kinds = EMPTY_KINDS;
    }

    public BvKindCombo(String kind)
    {
        if (kind == null)
            throw new IllegalArgumentException("kind cannot be null");

        kinds = new String[1];
        kinds[0] = kind.intern();
    }

    /**
     * Elements must be non-null strings, since each is interned. The list is copied, so later
     * changes to it do not affect this combo; main relies on this when it clears and refills one
     * list.
     */
    public BvKindCombo(List kindList)
    {
        if (kindList == null)
            throw new IllegalArgumentException("kindList cannot be null");

        if (kindList.size() == 0)
        {
            kinds = EMPTY_KINDS;
        }
        else
        {
            kinds = new String[kindList.size()];
            for (int i = 0; i < kindList.size(); i++)
            {
                String kind = (String) kindList.get(i);
                kinds[i] = kind.intern();
            }

            // Sort the kinds
            sortKinds();
        }
    }

    /**
     * The caller's array is copied before interning and sorting, so it is left unchanged.
     */
    public BvKindCombo(String[] kinds)
    {
        if (kinds == null)
            throw new IllegalArgumentException("kinds cannot be null");

        if (kinds.length == 0)
        {
            this.kinds = EMPTY_KINDS;
        }
        else
        {
            this.kinds = new String[kinds.length];
            for (int i = 0; i < kinds.length; i++)
                this.kinds[i] = kinds[i].intern();

            // Sort the kinds
            sortKinds();
        }
    }

    /**
     * Returns true, if all the kinds in <code>other</code> kind combination
     * are present in this kind combination; false otherwise
     * 
     * @return boolean
     */
    public boolean containsKindCombo(BvKindCombo other)
    {

        // Identity comparison works because both arrays hold interned strings, and an empty other
        // combo is always contained. For example, [asdfg, kappa, zeta] contains [asdfg, zeta], but
        // not the reverse.
        for (int i = 0; i < other.kinds.length; i++)
        {
            boolean found = false;
            for (int j = 0; j < this.kinds.length; j++)
            {
                if (other.kinds[i] == this.kinds[j])
                {
                    found = true;
                    break;
                }
            }
            if(!found)
            {
                return false;
            }
        }

        return true;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof BvKindCombo))
        {
            return false;
        }

        return isSameKind((BvKindCombo) obj);
    }

    public void fillKinds(Collection c)
    {

        for (int i = 0; i < kinds.length; i++)
        {
            if (!c.contains(kinds[i]))
                c.add(kinds[i]);
        }
    }

    /**
     * Counts every matching pair across the two arrays, so with duplicate names one kind can count
     * more than once. For [asdfg, kappa, zeta] against [asdfg, zeta] the result is 2; passing this
     * combo itself returns its length without looping.
     */
    public int getIntersectionRank(BvKindCombo other)
    {
        if (other == this)
            return kinds.length;

        int retVal = 0;

        for (int i = 0; i < this.kinds.length; i++)
        {
            for (int j = 0; j < other.kinds.length; j++)
            {
                if (this.kinds[i] == other.kinds[j])
                    retVal++;
            }
        }

        return retVal;
    }

    public int getRank()
    {
        return kinds.length;
    }

    public int hashCode()
    {
        // Zero marks the hash as not yet computed; the hash is the sum of the string hashes, and
        // an empty combo gets 1. A sum that is exactly zero is recomputed on each call, with the
        // same result.
        if (cachedHash == 0)
        {
            if (kinds.length != 0)
            {
                for (int i = 0; i < kinds.length; i++)
                {
                    cachedHash += kinds[i].hashCode();
                }
            }
            else
            {
                cachedHash = 1;
            }
        }
        return cachedHash;
    }

    /**
     * Relies on both arrays being sorted and interned, so equal combos hold the same strings at
     * the same positions.
     */
    public boolean isSameKind(BvKindCombo other)
    {

        if (kinds.length == other.kinds.length)
        {
            boolean sameKind = true;
            for (int i = 0; i < kinds.length; i++)
            {
                if (kinds[i] != other.kinds[i])
                {
                    sameKind = false;
                    break;
                }
            }
            return sameKind;
        }

        return false;
    }

    /**
     * Builds the same three kinds in two orders plus a two-kind subset, then prints equality,
     * containment and intersection results; kc1 and kc2 come out equal because both are sorted to
     * [asdfg, kappa, zeta].
     */
    public static void main(String[] args)
    {
        List kindList = new ArrayList(10);
        kindList.add("zeta");
        kindList.add("kappa");
        kindList.add("asdfg");
        BvKindCombo kc1 = new BvKindCombo(kindList);

        kindList.clear();

        kindList.add("kappa");
        kindList.add("asdfg");
        kindList.add("zeta");
        BvKindCombo kc2 = new BvKindCombo(kindList);

        String[] kinds =
            { "zeta", "asdfg" };
        BvKindCombo kc3 = new BvKindCombo(kinds);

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
     * Sorts in place: for each position it carries the smallest remaining string forward by
     * swapping and leaves it at i. For example, [zeta, kappa, asdfg] becomes [asdfg, zeta, kappa]
     * after the first pass and [asdfg, kappa, zeta] after the second.
     */
    private void sortKinds()
    {
        if (kinds.length <= 1)
            return;
        
        
        // Sort the kinds in ascending order, in place.
        
        for (int i = 0; i < kinds.length; i++)
        {
            String currKind = kinds[i];
            for (int j = i + 1; j < kinds.length; j++)
            {
                if (currKind.compareTo(kinds[j]) > 0)
                {
                    String temp = kinds[j];
                    kinds[j] = currKind;
                    currKind = temp;
                }
            }
            kinds[i] = currKind;
        }
    }

    /**
     * Prints the kinds in sorted order, for example "[asdfg, zeta]".
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer(150);
        buffer.append("[");
        for (int i = 0; i < kinds.length; i++)
        {
            if (i > 0)
                buffer.append(", ");
            buffer.append(kinds[i]);
        }
        buffer.append("]");
        return buffer.toString();
    }

}
