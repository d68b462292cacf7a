package com.melsanix.qrules.rom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A layout object, it contains an ordered sequence of cells which lists the
 * layout order of condition interfaces.
 * 
 */
public class ConditionStubLayout implements Serializable, Cloneable {
	/**
	 * For layout of ConditionStub interfaces in horizontal row.
	 */
	public static final int HORIZONTAL_LAYOUT = 0;

	/**
	 * For layout of ConditionStub interfaces in vertical column
	 */
	public static final int VERTICAL_LAYOUT = 1;

	/**
	 * Adds a cell at the end of the list of cells in this layout object.
	 * 
	 * @param cell
	 *            cell to be added
	 */
	public void addCell(Cell cell) {
		// When the list is empty only a negative span is rejected, so a first cell with span zero
		// is accepted here.
		if (fCells.size() == 0 && cell.getSpan() < 0) {
			throw new IllegalArgumentException("First cell span must be greater than one");
		}

		fCells.add(cell);
	}

	/**
	 * Adds a cell at the location pointed by index in this layout object.
	 * 
	 * @param cell
	 *            cell to be added
	 * @param index
	 *            location of the cell
	 */
	public void addCell(Cell cell, int index) {
		// Inserting at index 0 requires a span of at least one; inserting anywhere else does not
		// check the span.
		if (index == 0 && cell.getSpan() <= 0) {
			throw new IllegalArgumentException("First cell span must be greater than zero");
		}

		fCells.add(index, cell);
	}

	/**
	 * Clones this object recursively to return the deep clone of this object.
	 * 
	 * @return the cloned object of this object
	 * @throws CloneNotSupportedException
	 *             clone not supported
	 */
	public Object clone() throws CloneNotSupportedException {
		// The cells list is replaced with cloned cells so that editing the clone leaves the
		// original layout unchanged.
		ConditionStubLayout csLayout = (ConditionStubLayout) super.clone();
		csLayout.fCells = CloneUtil.cloneCellsList(fCells);
		return csLayout;
	}

	/**
	 * Navigates recursively on the object model using the passed object. For
	 * details see the <code>RecursiveOperation</code>,
	 * <code>Visitor</code> patterns, and <code>Iterator</code> patterns.
	 * 
	 * @param recursiveOperation
	 *            The <code>RecursiveOperation</code> object to be operated
	 *            on this ConditionStubLayout object.
	 */

	public void doRecursive(RecursiveOperation recursiveOperation) {
		// The layout is visited first, then each cell in layout order.
		recursiveOperation.operateOnConditionStubLayout(this);
		for (int i = 0; i < fCells.size(); i++) {
			Cell cell = (Cell) fCells.get(i);
			cell.doRecursive(recursiveOperation);
		}
	}

	/**
	 * Compares objects for equality.
	 * 
	 * @param conditionStubLayout
	 *            the object to which comparison is to be made
	 * @return true if objects are equal else false
	 */
	public boolean equals(Object conditionStubLayout) {
		boolean isEquals;
		if ((conditionStubLayout instanceof ConditionStubLayout)) {
			if (this == conditionStubLayout) {
				return true;
			}

			ConditionStubLayout csLayout = (ConditionStubLayout) conditionStubLayout;
			int cellCount = getCellCount();
			// Layouts are equal when the type, the cell count and each cell pair in the same order
			// all match; fWidth and fConditionStubId are not compared.
			isEquals = getLayoutType() == csLayout.getLayoutType()
					&& cellCount == csLayout.getCellCount();
			for (int i = 0; i < cellCount && isEquals; i++) {
				Cell cell1 = getCell(i);
				Cell cell2 = csLayout.getCell(i);
				isEquals = isEquals && cell1.equals(cell2);
			}
			return isEquals;
		} else {
			return false;
		}

	}

	/**
	 * Returns the cell at the passed index.
	 * 
	 * @param index
	 *            The index of the cell to be fetched.
	 * @return the cell at the passed index
	 */
	public Cell getCell(int index) {
		return (Cell) fCells.get(index);
	}

	/**
	 * Returns the count of the number of cells in the collection.
	 * 
	 * @return the count of the number of cells in the collection
	 */
	public int getCellCount() {
		return fCells.size();
	}

	/**
	 * Returns the list of all cells of this layout object.
	 * 
	 * @return the list of all cells of this layout object
	 */
	List getCells() {
		// Package-private, and returns the live list, so changes made through it alter the layout
		// directly.
		return fCells;
	}

	/**
	 * Returns the id of the condition stub.
	 * 
	 * @return the id of the condition stub
	 */
	public String getConditionStubId() {
		return fConditionStubId;
	}

	/**
	 * Returns the type of the layout, either HORIZONTAL_LAYOUT or
	 * VERTICAL_LAYOUT.
	 * 
	 * @return the type of the layout
	 */
	public int getLayoutType() {
		return fLayoutType;
	}

	/**
	 * Returns the span of the cell pointed by the passed index.
	 * 
	 * @param cellIndex
	 *            index of the cell whose span is to be returned
	 * @return the span of the cell pointed by the passed index
	 */
	public int getSpanAtCellIndex(int cellIndex) {
		// An index outside 0 to getCellCount() - 1 throws from the list.
		Cell cellAtIndex = this.getCell(cellIndex);
		return cellAtIndex.getSpan();
	}

	/**
	 * Returns the width of the layout.
	 * 
	 * @return the width of the layout
	 */
	public int getWidth() {
		return fWidth;
	}

	/**
	 * Removes the cell pointed by the passed index.
	 * 
	 * @param index
	 *            the index of the cell to be removed
	 */
	public void removeCell(int index) {
		fCells.remove(index);
	}

	/**
	 * Sets the id of the condition stub. This method should be only used for
	 * layout object which are meant to be used as for a condition stub.
	 * 
	 * @param conditionStubId
	 *            id of the condition stub
	 */
	public void setConditionStubId(String conditionStubId) {
		// A null or blank id is rejected; the field starts as "".
		if (conditionStubId == null) {
			throw new IllegalArgumentException("ConditionStub id can not be null");
		}

		if ((conditionStubId.trim().length() == 0)) {
			throw new IllegalArgumentException("ConditionStub id can not be blank String");
		}
		fConditionStubId = conditionStubId;
	}

	/**
	 * Sets the layout type. As of now it can be either HORIZONTAL_LAYOUT or
	 * VERTICAL_LAYOUT. By default HORIZONTAL_LAYOUT is used.
	 * 
	 * @param layoutType
	 *            layout type for the layout object
	 */
	public void setLayoutType(int layoutType) {
		// Only the two constants, 0 and 1, are accepted.
		if (layoutType != HORIZONTAL_LAYOUT && layoutType != VERTICAL_LAYOUT) {
			throw new IllegalArgumentException("Not a valid layout type");
		}
		fLayoutType = layoutType;
	}

	/**
	 * Sets the width of the layout.
	 * 
	 * @param width
	 *            width of the layout
	 */
	public void setWidth(int width) {
		// The width is stored unchecked, so zero or a negative value is kept as given.
		fWidth = width;
	}

	/**
	 * Default constructor
	 */
	public ConditionStubLayout() {
	}

	/**
	 * Stores the list cells of this layout object
	 */
	private List fCells = new ArrayList(10);

	/**
	 * Id of the condition stub for which this layout is created
	 */
	private String fConditionStubId = "";

	/**
	 * Stores the type of layout
	 */
	private int fLayoutType = HORIZONTAL_LAYOUT;

	/**
	 * Width of the layout
	 */
	private int fWidth;
}
