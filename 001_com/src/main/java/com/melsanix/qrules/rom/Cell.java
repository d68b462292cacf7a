/*
 * Describes a table cell by a reference id and a span, starting with an empty id and a span of
 * one.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.CompareUtil;

import java.io.Serializable;

public class Cell implements Serializable, Cloneable 
{
    private String fRefId;
    private int fSpan;
    
    public Cell()
    {
        fRefId = "";
        fSpan = 1;
    }

    public Object clone() throws CloneNotSupportedException
    {
        // The fields are a String and an int, so the field copy made by super.clone is a complete
        // copy.
        Cell cell = (Cell) super.clone();
		return cell;
    }
    
	public void doRecursive(RecursiveOperation recursiveOperation) 
	{
		recursiveOperation.operateOnCell(this);
	}
	
    public boolean equals(Object cellObject)
	{
		// A null argument fails the instanceof test, so it yields false.
		if (cellObject instanceof Cell)
		{
			if (this == cellObject)
				return true;

			Cell cell = (Cell) cellObject;
            String refId = cell.getRefId();
            int span = cell.getSpan();
            // Cells are equal when their reference ids match under CompareUtil and their spans are
            // the same.
            return CompareUtil.compareObjects(fRefId, refId)
                && fSpan == span;
		}
		else
			return false;
	}

    public String getRefId()
    {
        return fRefId;
    }

    public int getSpan()
    {
        return fSpan;
    }

    public void setRefId(String refferedIdOfCell)
    {
        fRefId = refferedIdOfCell;
    }

    public void setSpan(int span)
    {
        fSpan = span;
    }
    
    public String toString()
    {
        StringBuffer toString = new StringBuffer();
        // Id abc with span 2 renders as Cell[refId=abc; span=2].
        toString.append("Cell[refId=");
        toString.append(fRefId);
        toString.append("; span=");
        toString.append(fSpan);
        toString.append("]");
        return toString.toString();
    }
}
