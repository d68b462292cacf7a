package com.melsanix.qrules.romoperations;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionStub;
import com.melsanix.qrules.rom.ActionStubLayout;
import com.melsanix.qrules.rom.ActionValue;
import com.melsanix.qrules.rom.ActionValueKey;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Cell;
import com.melsanix.qrules.rom.ConditionStub;
import com.melsanix.qrules.rom.ConditionStubLayout;
import com.melsanix.qrules.rom.ConditionValue;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.TableLayout;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.util.ConditionValueParser;
import com.melsanix.qrules.util.ParseException;
import com.melsanix.qrules.util.PrimitiveUtil;
import com.melsanix.util.uid.GUIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class conataing helper methods for the decision table.
 */
public class DecisionTableOperationsHelper {

	public static int DEFAULT_WIDTH = 100;
	private static Logger logger = LogManager.getLogger(DecisionTableOperationsHelper.class);

	/**
	 * Adds the specified action stub to the specified decision table.
	 * 
	 * @param dt - decision table.
	 * @param as - action stub.
	 */
	public static void addActionStub(DecisionTable dt, ActionStub as) {
		int asCount = dt.getActionStubCount();
		addActionStub(dt, as, asCount);
	}

	/**
	 * Adds the specified action stub at the specified index to the decision
	 * table.
	 * 
	 * @param decitionTable - decision table.
	 * @param actionStub - action stub.
	 * @param index - index at which action stub is to be added.
	 * @pre decitionTable != null && actionStub != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static void addActionStub(final DecisionTable decitionTable, final ActionStub actionStub, int index) {
		checkNull(decitionTable, "Decision table");
		checkNull(actionStub, "Action stub");

		TableLayout tl = decitionTable.getTableLayout();

		int asCount = decitionTable.getActionStubCount();

		ConditionStubLayout hcsl = tl.getHorizontalConditionStubLayout();

		String condStubId = ( hcsl != null ? hcsl.getConditionStubId() : null);
		ConditionStub hcs = decitionTable.getConditionStub(condStubId);
		// Without a horizontal condition stub there is a single block of action stub layouts, so
		// one layout is added.
		int hCvCount = ( hcs != null ? hcs.getConditionValueCount() : 1);

		// One action stub layout per horizontal condition value.
		for(int k = 0; k < hCvCount; ++k) {
			ActionStubLayout asl = new ActionStubLayout();
			asl.setActionStubId(actionStub.getId());
			asl.setWidth(DEFAULT_WIDTH);
			// Action stub layouts are stored in one block per horizontal cell, each block holding
			// one layout per action stub. Every earlier block has already grown by one in this
			// loop, so k is added as well as k * asCount. With asCount = 2, index = 1 and three
			// horizontal values, the inserts land at 1, 4 and 7.
			int aslIndex = (k * asCount) + k + index;
			tl.addActionStubLayout(asl, aslIndex);
		}

		decitionTable.addActionStub(actionStub, index);
	}

	/**
	 * Appends or inserts count cells for one condition value. A positive span marks a visible
	 * cell. A span of -k marks a cell merged into the visible cell k rows above it. A startIndex
	 * of -1 appends at the end instead of inserting.
	 */
	private static void addCells(ConditionStubLayout conditionStubLayout, String conditionValueId, int firstCellSpan, int startIndex, int count) {
		// A negative firstCellSpan means the new cells continue a merged group that already
		// exists, so the visible cell above the insertion point grows by count rows.
		if(firstCellSpan < 0) {
			Cell cell = getVisibleCell(conditionStubLayout, startIndex - 1);
			int visibleCellSpan = cell.getSpan();
			cell.setSpan(visibleCellSpan + count);
		}

		// For first cell.
		Cell cell = createCell(firstCellSpan, conditionValueId);
		if(startIndex != -1) {
			conditionStubLayout.addCell(cell, startIndex);
		} else {
			conditionStubLayout.addCell(cell);
		}

		for(int i = 1; i < count; ++i) {
			// Follow-on cells always point back to the visible cell. With firstCellSpan = 3 the
			// spans are 3, -1, -2. When continuing a group with firstCellSpan = -2, they are -2,
			// -3, and so on.
			int span = (firstCellSpan > 0 ? -i : firstCellSpan - i);
			Cell celli = createCell(span, conditionValueId);
			if(startIndex != -1) {
				conditionStubLayout.addCell(celli, startIndex + i);
			} else {
				conditionStubLayout.addCell(celli);
			}
		}
	}

	private static void addDuplicateActionValues(Map avsVsAs, int conditionStubIndex, String condtionValueId) {
		Iterator it = avsVsAs.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			ActionValue av = (ActionValue) entry.getKey();
			ActionStub as = (ActionStub) entry.getValue();

			ActionValue newAv = getDuplicateActionValue(av);
			if(newAv != null) {
				// Each clone receives the new condition value in the given key slot, then joins
				// the same action stub.
				newAv.setConditionValueIdAt(conditionStubIndex, condtionValueId);
				as.addActionValue(newAv);
			}
		}
	}

	/**
	 * Adds the specified vertical condition stub at the specified index in the
	 * list of vertical condition stub layout.
	 * 
	 * @param decisionTable - decision table.
	 * @param conditionStub - condition stub to be added.
	 * @param cslIndex - index at which condition stub is to be added.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation could be completed successfully; false
	 *         otherwise.
	 * @pre decisionTable != null && conditionStub != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean addVConditionStub(DecisionTable decisionTable, final ConditionStub conditionStub, int cslIndex, StringBuffer message) {
		checkNull(decisionTable, "Decision table");
		checkNull(conditionStub, "Condition stub");

		String stubId = conditionStub.getId();
		checkNull(stubId, "Condition stub id");

		if(stubId.trim().length() == 0) {
			String mess = "Condition stub id can not be blank string";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		TableLayout tl = decisionTable.getTableLayout();
		if(tl == null) {
			throw new IllegalStateException("Decision table contains no table layout");
		}

		ConditionStubLayout hcsl = tl.getHorizontalConditionStubLayout();
		int hcellCount = ( hcsl != null ? hcsl.getCellCount() : 1);

		// Store current action values with associated action stub.
		Map[] avsVsAs = new Map[hcellCount];
		for(int i = 0; i < hcellCount; ++i) {
			avsVsAs[i] = getAllActionValuesOfCol(decisionTable, i);
		}

		// Create a new condition stub layout.
		ConditionStubLayout newCsl = new ConditionStubLayout();
		newCsl.setConditionStubId(stubId);
		newCsl.setLayoutType(1);
		newCsl.setWidth(DEFAULT_WIDTH);

		ConditionStubLayout oneLeftCsl = (cslIndex > 0 ? tl.getVerticalConditionStubLayoutAt(cslIndex - 1) : tl.getVerticalConditionStubLayoutAt(0));

		int cellCount = oneLeftCsl.getCellCount();

		ConditionValue newCslCv = conditionStub.getConditionValueAt(0);
		String cvId = newCslCv.getId();

		// For a non-leftmost position, the new column copies the row grouping of the layout to its
		// left. Each of its groups gets one merged cell holding the first condition value.
		if(cslIndex > 0) {
			int i = 0;
			while(i < cellCount) {
				Cell celli = oneLeftCsl.getCell(i);
				int spani = celli.getSpan();

				if(spani > 0) {
					i += spani;
				}

				int newCslCellCount = newCsl.getCellCount();
				addCells(newCsl, cvId, spani, newCslCellCount, spani);
			}
		} else {
			// At position 0, the new column is one merged cell spanning all rows. The remaining
			// values are then created by splitting it.
			addCells(newCsl, cvId, cellCount, 0, cellCount);
		}

		tl.addVerticalConditionStubLayout(newCsl, cslIndex);
		decisionTable.addConditionStub(conditionStub);

		// Restore action values.
		int csIndex = getConditionStubIndex(decisionTable, stubId);
		// Every captured value is given the first condition value of the new stub in its new key
		// slot.
		for(int i = 0; i < avsVsAs.length; ++i) {
			updateActionValue(avsVsAs[i], csIndex, cvId);
		}

		int newCslCellCount = getPositveSpanCellCount(newCsl);
		int cvCount = conditionStub.getConditionValueCount();

		Cell firstCell = newCsl.getCell(0);
		int firstCellSpan = firstCell.getSpan();

		for(int i = 0; i < newCslCellCount; ++i) {
			for(int j = 1; j < cvCount; ++j) {
				// Each earlier split inserts rows below the cell it splits, which shifts later
				// targets. With a first span of 1 and cvCount = 3, the targets are 0, 1, then 3, 4
				// for the next group.
				int vCellIndex = firstCellSpan * (((i * cvCount) + j) - 1);

				ConditionValue newCslCvj = conditionStub.getConditionValueAt(j);
				Expression cvExp = newCslCvj.getExpression();
				String comparator = newCslCvj.getComparator();

				boolean isSuccessful = splitVCell(decisionTable, cslIndex, vCellIndex, cvExp, comparator, message);

				if(!isSuccessful) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Checks for the possibility of addition of the specified value at the
	 * specified index in the condition stub layout.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index.
	 * @param newValue - new value which is to be added.
	 * @param comparator - comparator.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canAddHConditionCellValue(DecisionTable decisionTable, int hCellIndex, Expression newValue, String comparator, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();
		if(csl == null) {
			throw new IllegalArgumentException("No horizontal condition stub found in the decision table");
		}

		if(newValue == null) {
			String mess = "newValue can not be null";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		if(comparator == null) {
			comparator = "Equals";
		}

		// Get old condition stub.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);

		// Check more then 1 wild card for default to table.
		String cvId = cs.getConditionValueIdFor("*");
		cvId = (cvId == null ? cs.getConditionValueIdFor(newValue, comparator) : cvId);
		if(cvId != null) {
			String mess = new StringBuffer("Already one cell exists with value ").append(newValue.toString()).toString();
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		return true;
	}

	/**
	 * Checks for the possibility of addition of the specified value at the
	 * specified index in the condition stub layout.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index.
	 * @param newValue - new value which is to be added.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canAddHConditionCellValue(DecisionTable decisionTable, final int hCellIndex, String newValue, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();
		if(csl == null) {
			throw new IllegalArgumentException("No horizontal condition stub found in the decision table");
		}

		System.out.println("New Value=" + newValue);

		if(newValue == null) {
			String mess = "newValue can not be null";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		// Get old condition stub.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);

		// Check for wild card.
		String cellToBeSplit = getStringValueOfCell(decisionTable, csl, hCellIndex);
		// A wildcard cell already matches everything, so splitting it adds nothing.
		if("*".equals(cellToBeSplit)) {
			String mess = "As there is wild card, there is no point in adding any further cell.";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		// Check more then 1 wild card for default to table.
		String cvId = cs.getConditionValueIdFor(newValue.trim());
		if(cvId != null) {
			String mess = new StringBuffer("Already one cell exists with value ").append(newValue.trim()).toString();
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		return true;
	}

	/**
	 * Checks for the possibility of setting/ adding cell value at the specified
	 * cell in the specified condition stub layout.
	 * 
	 * @param decisionTable - decision table.
	 * @param cslIndex - condition stub layout index.
	 * @param vCellIndex - vertical cell index.
	 * @param newValue - new value expression which is to be set.
	 * @param comparator - comparator.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canAddVConditionCellValue(DecisionTable decisionTable, final int cslIndex, final int vCellIndex, final Expression newValue, String comparator, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(cslIndex);
		if(csl == null) {
			throw new IllegalArgumentException("No condition stub found for index " + cslIndex);
		}

		if(newValue == null) {
			String mess = "newValue can not be null";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		if(comparator == null) {
			comparator = "Equals";
		}

		// Check for wild card.
		String cellToBeSplit = getStringValueOfCell(decisionTable, csl, vCellIndex);
		if("*".equals(cellToBeSplit)) {
			String mess = "As there is wild card, there is no point in adding any further cell.";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		// Get old condition stub.
		String stubId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(stubId);

		String cvId = cs.getConditionValueIdFor(newValue, comparator);

		ConditionStubLayout csl0 = tl.getVerticalConditionStubLayoutAt(0);
		int cellCount = csl0.getCellCount();

		// Find the cell which is one left of current cell.	In other words,
		// just left cell.	If cslIndex itself is 0, the whole column is
		// checked.
		ConditionStubLayout cslOneLeft = (cslIndex > 0 ? tl.getVerticalConditionStubLayoutAt(cslIndex - 1) : null);
		Cell cellOneLeft = (cslOneLeft != null ? getVisibleCell(cslOneLeft, vCellIndex) : null);
		int spanOneLeft = (cellOneLeft != null ? cellOneLeft.getSpan() : cellCount);

		// The check covers only the rows under the left neighbour's merged cell. At position 0, it
		// covers every row.
		int startIndex = (cslOneLeft != null ? getVisibleCellIndex(cslOneLeft, vCellIndex) : 0);
		int endIndex = startIndex + spanOneLeft;
		for(int i = startIndex; i < endIndex; ++i) {
			Cell celli = csl.getCell(i);
			String refId = celli.getRefId();
			// A match means the same value already exists in this logical row, so adding it would
			// duplicate a key.
			if(cvId != null && cvId.equals(refId)) {
				String mess = new StringBuffer("Value: ").append(newValue.toString()).append(" cannot be added to the ").append("decision table.\n A cell with same ").append("value already exists in the same logical row").toString();
				if(message != null) {
					message.append(mess);
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks for the possibility of adddition of the specified value.
	 * 
	 * @param decisionTable - decision table.
	 * @param cslIndex - condition stub layout index.
	 * @param vCellIndex - vertical cell index.
	 * @param newValue - new value which is to be added.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canAddVConditionCellValue(DecisionTable decisionTable, final int cslIndex, final int vCellIndex, String newValue, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(cslIndex);
		if(csl == null) {
			throw new IllegalArgumentException("No condition stub found for index " + cslIndex);
		}

		if(newValue == null) {
			String mess = "newValue can not be null";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		// Check for wild card.
		String cellToBeSplit = getStringValueOfCell(decisionTable, csl, vCellIndex);
		if("*".equals(cellToBeSplit)) {
			String mess = "As there is wild card, there is no point in adding any further cell.";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		// Get old condition stub.
		String stubId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(stubId);

		String cvId = cs.getConditionValueIdFor(newValue.trim());

		ConditionStubLayout csl0 = tl.getVerticalConditionStubLayoutAt(0);
		int cellCount = csl0.getCellCount();

		// Find the cell which is one left of current cell.	In other words,
		// just left cell.	If cslIndex itself is 0, the whole column is
		// checked.
		ConditionStubLayout cslOneLeft = (cslIndex > 0 ? tl.getVerticalConditionStubLayoutAt(cslIndex - 1) : null);
		Cell cellOneLeft = (cslOneLeft != null ? getVisibleCell(cslOneLeft, vCellIndex) : null);
		int spanOneLeft = (cellOneLeft != null ? cellOneLeft.getSpan() : cellCount);

		int startIndex = (cslOneLeft != null ? getVisibleCellIndex(cslOneLeft, vCellIndex) : 0);
		int endIndex = startIndex + spanOneLeft;
		for(int i = startIndex; i < endIndex; ++i) {
			Cell celli = csl.getCell(i);
			String refId = celli.getRefId();
			if(cvId != null && cvId.equals(refId)) {
				String mess = new StringBuffer("Value: ").append(newValue.trim()).append(" cannot be added to the ").append("decision table.\n A cell with same ").append("value already exists in the same logical row").toString();
				if(message != null) {
					message.append(mess);
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks for the possibility of deletion of the specified action stub from
	 * the decision table.
	 * 
	 * @param decisionTable - decision table.
	 * @param actionStub - action stub to be deleted.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfullly; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canDeleteActionStub(DecisionTable decisionTable, ActionStub actionStub, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		int asCount = decisionTable.getActionStubCount();
		// The table must keep at least one action stub.
		if(asCount < 2) {
			String mess = "Minimum one action stub is required. Hence can not delete the last action stub";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		return true;
	}

	/**
	 * Checks for the possibility of deletion of the specified cell value in the
	 * specified condition stub layout.
	 * 
	 * @param decisionTable - decision table.
	 * @param cslIndex - condition stub layout index.
	 * @param vCellIndex - vertical cell index.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canDeleteConditionCell(DecisionTable decisionTable, int cslIndex, int vCellIndex, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = (cslIndex != -1 ? tl.getVerticalConditionStubLayoutAt(cslIndex) : tl.getHorizontalConditionStubLayout());
		if(csl == null && cslIndex != -1) {
			throw new IllegalArgumentException("No condition stub found for index " + cslIndex);
		} else if(csl == null && cslIndex == -1) {
			throw new IllegalArgumentException("No horizontal condition stub found");
		}

		int cellCount = csl.getCellCount();
		if(cellCount > 1) {
			Cell cell = csl.getCell(vCellIndex);
			int span = cell.getSpan();

			// A single cell spanning the whole layout is the stub's only value and may not be
			// removed.
			if(span == cellCount) {
				String mess = "Each condition stub must contains at least one condition value";
				if(message != null) {
					message.append(mess);
				}
				return false;
			}

			return true;
		} else {
			String mess = "Each condition stub must contains at least one condition value";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}
	}

	/**
	 * Checks for the possibility of moving the specified value to the down.
	 * 
	 * @param decisionTable - decision table.
	 * @param cslIndex - condition stub layout index.
	 * @param vCellIndex - vertical cell index.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canMoveCellDown(DecisionTable decisionTable, final int cslIndex, int vCellIndex, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(cslIndex);
		if(csl == null) {
			throw new IllegalArgumentException("No condition stub found for index " + cslIndex);
		}

		Cell selectedCell = csl.getCell(vCellIndex);
		int cellCount = csl.getCellCount();
		int span = selectedCell.getSpan();
		int visibleCellIndex = vCellIndex;
		// A non-positive span means the selected cell is a continuation. The check works on the
		// visible cell at the head of its group.
		if(span < 1) {
			visibleCellIndex = vCellIndex + span;
			selectedCell = csl.getCell(visibleCellIndex);
			span = selectedCell.getSpan();
		}

		// Can not move down below the decision table.
		if(visibleCellIndex + span >= cellCount) {
			String mess = "Can not move down below the decision table";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		// Check for next logical row (one left features).
		if(cslIndex > 0) {
			int cslIndexOneLeft = cslIndex - 1;
			ConditionStubLayout cslOneLeft = tl.getVerticalConditionStubLayoutAt(cslIndexOneLeft);

			// One row down.
			Cell visibleCellOneLeft = cslOneLeft.getCell(visibleCellIndex + span);
			int spanOneLeft = visibleCellOneLeft.getSpan();

			// One left can not be -ve or < -1, otherwise one-left cell should
			// not be merged.
			if(spanOneLeft > 1) {
				String mess = "Can not move cell from one logical row to another logical row";
				if(message != null) {
					message.append(mess);
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks for the possibility of moving the specified value to the up.
	 * 
	 * @param decisionTable - decision table.
	 * @param cslIndex - condition stub layout index.
	 * @param vCellIndex - vertical cell index.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canMoveCellUp(DecisionTable decisionTable, final int cslIndex, final int vCellIndex, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(cslIndex);
		if(csl == null) {
			throw new IllegalArgumentException("No condition stub found for index " + cslIndex);
		}

		Cell selectedCell = csl.getCell(vCellIndex);
		int span = selectedCell.getSpan();
		int visibleCellIndex = vCellIndex;
		if(span < 1) {
			visibleCellIndex = vCellIndex + span;
			selectedCell = csl.getCell(visibleCellIndex);
			span = selectedCell.getSpan();
		}

		// Can not move up above the decision table.
		if(visibleCellIndex == 0) {
			String mess = "Can not move up above the decision table";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		// Check for the next logical row (one left features).
		if(cslIndex > 0) {
			int cslIndexOneLeft = cslIndex - 1;
			ConditionStubLayout cslOneLeft = tl.getVerticalConditionStubLayoutAt(cslIndexOneLeft);
			Cell visibleCellOneLeft = cslOneLeft.getCell(visibleCellIndex);
			int spanOneLeft = visibleCellOneLeft.getSpan();
			// A span above 1 in the left layout at the visible row means the group starts a merged
			// group on the left. Moving it up would cross into another group.
			if(spanOneLeft > 1) {
				String mess = "Can not move cell from one logical row to another logical row";
				if(message != null) {
					message.append(mess);
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks for the possibility of setting the specified value at the
	 * specified index.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index.
	 * @param newValue - new value expression which is to be set.
	 * @param comparator - comparator.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canSetHConditionValue(DecisionTable decisionTable, int hCellIndex, Expression newValue, String comparator, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();
		if(csl == null) {
			throw new IllegalArgumentException("No horizontal condition stub found in the decision table");
		}

		if(newValue == null) {
			String mess = "newValue can not be null";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		if(comparator == null) {
			comparator = "Equals";
		}

		// Get old condition stub.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);

		String cvId = cs.getConditionValueIdFor(newValue, comparator);
		boolean isSuccessful = false;
		if(cvId != null) {
			Cell cell = csl.getCell(hCellIndex);
			String refId = cell.getRefId();

			ConditionValue cv = cs.getConditionValue(refId);
			ConditionValue tempCv = createConditionValue(newValue, comparator);

			// The check only applies when the value is changed to another existing one. Keeping
			// the same value always passes.
			if(!cv.equals(tempCv)) {
				isSuccessful = canAddHConditionCellValue(decisionTable, hCellIndex, newValue, comparator, message);
				return isSuccessful;
			}
		}

		return true;
	}

	/**
	 * Checks for the possibility of setting the specified value at the
	 * specified index.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index.
	 * @param newValue - new value which is to be set.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canSetHConditionValue(DecisionTable decisionTable, final int hCellIndex, String newValue, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();
		if(csl == null) {
			throw new IllegalArgumentException("No horizontal condition stub found in the decision table");
		}

		if(newValue == null) {
			String mess = "newValue can not be null";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		// Get old condition stub.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);

		String cvId = cs.getConditionValueIdFor(newValue.trim());
		boolean isSuccessful = false;
		if(cvId != null) {
			Cell cell = csl.getCell(hCellIndex);
			String refId = cell.getRefId();

			ConditionValue cv = cs.getConditionValue(refId);
			try {
				ConditionValue tempCv = createConditionValue(newValue, cs.getType());
				if(!cv.equals(tempCv)) {
					isSuccessful = canAddHConditionCellValue(decisionTable, hCellIndex, newValue.trim(), message);
					return isSuccessful;
				}
			} catch(ParseException e) {
				isSuccessful = canAddHConditionCellValue(decisionTable, hCellIndex, newValue.trim(), message);
				return isSuccessful;
			}
		}

		return true;
	}

	/**
	 * Checks for the possibility of setting/ adding cell value at the specified
	 * cell index in the specified condition stub layout.
	 * 
	 * @param decisionTable - decision table.
	 * @param cslIndex - condition stub layout index.
	 * @param vCellIndex - vertical cell index.
	 * @param newValue - new value which is to be set.
	 * @param comarator - comparator.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canSetVConditionValue(DecisionTable decisionTable, final int cslIndex, final int vCellIndex, Expression newValue, String comarator, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		if(newValue == null) {
			String mess = "newValue can not be null";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(cslIndex);

		// Get old condition stub.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);

		String cvId = cs.getConditionValueIdFor(newValue, comarator);
		boolean isSuccessful = false;
		if(cvId != null) {
			Cell cell = csl.getCell(vCellIndex);
			String refId = cell.getRefId();

			ConditionValue cv = cs.getConditionValue(refId);
			ConditionValue tempCv = createConditionValue(newValue, comarator);

			if(!cv.equals(tempCv)) {
				isSuccessful = canAddVConditionCellValue(decisionTable, cslIndex, vCellIndex, newValue, comarator, message);
				return isSuccessful;
			}
		}

		return true;
	}

	/**
	 * Checks for the possibility of setting the specified value at the
	 * specified cell in the specified condition stub layout.
	 * 
	 * @param decisionTable - decision table.
	 * @param cslIndex - condition stub layout index.
	 * @param vCellIndex - vertical cell index.
	 * @param newValue - new value which is to be added.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean canSetVConditionValue(DecisionTable decisionTable, final int cslIndex, final int vCellIndex, String newValue, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		if(newValue == null) {
			String mess = "newValue can not be null";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(cslIndex);

		// Get old condition stub.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);

		String cvId = cs.getConditionValueIdFor(newValue.trim());
		boolean isSuccessful = false;
		if(cvId != null) {
			Cell cell = csl.getCell(vCellIndex);
			String refId = cell.getRefId();

			ConditionValue cv = cs.getConditionValue(refId);
			try {
				ConditionValue tempCv = createConditionValue(newValue, cs.getType());
				if(!cv.equals(tempCv)) {
					isSuccessful = canAddVConditionCellValue(decisionTable, cslIndex, vCellIndex, newValue.trim(), message);
					return isSuccessful;
				}
			} catch(ParseException e) {
				isSuccessful = canAddVConditionCellValue(decisionTable, cslIndex, vCellIndex, newValue.trim(), message);
				return isSuccessful;
			}
		}

		return true;
	}

	private static boolean checkActionCompatibility(Alias oldAlias, Alias newAlias, StringBuffer message) {
		// Consider return type in case of method and primitive/date in case of
		// member/ argument.
		String oldVarName = oldAlias.getVarName();
		String oldMemberName = oldAlias.getMemberName();

		String newVarName = newAlias.getVarName();
		String newMemberName = newAlias.getMemberName();

		// Method style aliases compare return types. Member or argument aliases compare the first
		// parameter type.
		String oldType = (oldVarName != null && oldMemberName == null ? oldAlias.getReturnType() : oldAlias.getPair().getParamType(0));
		String newType = (newVarName != null && newMemberName == null ? newAlias.getReturnType() : newAlias.getPair().getParamType(0));

		if(!oldType.equals(newType)) {
			String errorMessage = new StringBuffer("The return/argumnet type of the new action is not type compatible\n").append("with the current action .\nCurrent return/Argument Type :").append(oldType).append(" .\n").append("New return/Argument type :").append(newType).append(" .").toString();
			if(message != null) {
				message.append(errorMessage);
			}
			return false;
		}
		return true;
	}

	private static boolean checkActionCompatibility(String oldType, Alias newAlias, StringBuffer message) {
		// Consider return type in case of method and primitive/date in case of
		// member/ argument.
		String newVarName = newAlias.getVarName();
		String newMemberName = newAlias.getMemberName();

		String newType = (newVarName != null && newMemberName == null ? newAlias.getReturnType() : newAlias.getPair().getParamType(0));

		if(!oldType.equals(newType)) {
			String errorMessage = new StringBuffer("The return/argumnet type of the new action is not type compatible\n").append("with the current action .\nCurrent return/Argument Type :").append(oldType).append(" .\n").append("New return/Argument type :").append(newType).append(" .").toString();
			if(message != null) {
				message.append(errorMessage);
			}
			return false;
		}
		return true;
	}

	private static void checkNull(Object obj, String name) {
		if(obj == null) {
			throw new IllegalArgumentException(new StringBuffer(String.valueOf(name)).append(" cannot be null").toString());
		}
	}

	/**
	 * Creates an action value with the specified value and specified
	 * actionValueKey.
	 * 
	 * @param value - value expression of the action value which is to be
	 *        created.
	 * @param actionValueKey - action value key of the action value which is to
	 *        be created.
	 * @return Action value.
	 * @pre value != null
	 * @exception IllegalArgumentException If preconditions are violated.
	 */
	public static ActionValue createActionValue(Expression value, ActionValueKey actionValueKey) {
		if(value == null) {
			throw new IllegalArgumentException("Value can not be null");
		}

		ActionValue newAv = new ActionValue();

		String avGuid_identifier = "AV";
		String avGuid = GUIDGenerator.generateGUID(avGuid_identifier);
		newAv.setId(avGuid);

		newAv.setExpression(value);

		if(actionValueKey != null) {
			int idCount = actionValueKey.getIdCount();
			for(int i = 0; i < idCount; ++i) {
				String key = actionValueKey.getIdAt(i);
				newAv.addConditionValueRefId(key);
			}
		}

		return newAv;
	}

	private static ActionValue createActionValue(Expression expression, List keys) {
		ActionValue newAv = new ActionValue();

		String avGuid_identifier = "AV";
		String avGuid = GUIDGenerator.generateGUID(avGuid_identifier);
		newAv.setId(avGuid);

		if(expression == null) {
			throw new IllegalArgumentException("Expression can not be null");
		}

		newAv.setExpression(expression);

		if(keys != null) {
			for(int i = 0; i < keys.size(); ++i) {
				String key = (String) keys.get(i);
				newAv.addConditionValueRefId(key);
			}
		}

		return newAv;
	}

	/**
	 * Creates an action value with the specified value and java type, using
	 * specified actionValueKey.
	 * 
	 * @param value - string representation of value of the action value which is
	 *        to be created.
	 * @param javaType - value java type.
	 * @param actionValueKey - action value key of the action value which is to
	 *        be created.
	 * @return ActionValue Action value.
	 * @pre value != null
	 * @exception IllegalArgumentException If preconditions are violated.
	 */
	public static ActionValue createActionValue(String value, String javaType, ActionValueKey actionValueKey) {
		if(value == null) {
			throw new IllegalArgumentException("Value can not be null");
		}

		ActionValue newAv = new ActionValue();

		String avGuid_identifier = "AV";
		String avGuid = GUIDGenerator.generateGUID(avGuid_identifier);
		newAv.setId(avGuid);

		Expression avExp = RomFactory.createPrimitiveExpression(value.trim(), javaType);
		newAv.setExpression(avExp);

		if(actionValueKey != null) {
			int idCount = actionValueKey.getIdCount();
			for(int i = 0; i < idCount; ++i) {
				String key = actionValueKey.getIdAt(i);
				newAv.addConditionValueRefId(key);
			}
		}

		return newAv;
	}

	/**
	 * Creates an action value with the specified value and java type, using
	 * specified key.
	 * 
	 * @param value - string representation of value of the action value which is
	 *        to be created.
	 * @param javaType - value java type.
	 * @param keys - list of keys associated with this action value.
	 * @return ActionValue Action value.
	 * @pre value != null
	 * @exception IllegalArgumentException If preconditions are violated.
	 */
	public static ActionValue createActionValue(String value, String javaType, List keys) {
		if(value == null) {
			throw new IllegalArgumentException("Value can not be null");
		}

		ActionValue newAv = new ActionValue();

		String avGuid_identifier = "AV";
		String avGuid = GUIDGenerator.generateGUID(avGuid_identifier);
		newAv.setId(avGuid);

		Expression avExp = RomFactory.createPrimitiveExpression(value.trim(), javaType);
		newAv.setExpression(avExp);

		if(keys != null) {
			for(int i = 0; i < keys.size(); ++i) {
				String key = (String) keys.get(i);
				newAv.addConditionValueRefId(key);
			}
		}

		return newAv;
	}

	/**
	 * Creates a condition stub layout with the specified condition stub, total
	 * cell count and regular span size value.
	 * 
	 * @param consditionStub - condition stub.
	 * @param totalCellCount - total cell count.
	 * @param regularSpan - Calculated regular span dize.
	 * @param layoutType - layout type.
	 * @return ConditionStubLayout Condition stub layout.
	 * @pre consditionStub != null
	 * @exception IllegalArgumentException If preconditions are voilated.
	 */
	private static ConditionStubLayout createCStubLayout(ConditionStub consditionStub, final int totalCellCount, final int regularSpan, int layoutType) {
		if(consditionStub == null) {
			throw new IllegalArgumentException("Condition stub can not be null.");
		}

		ConditionStubLayout csl = new ConditionStubLayout();

		csl.setLayoutType(layoutType);

		String stubId = consditionStub.getId();
		if(stubId == null) {
			throw new IllegalArgumentException("Condition stub id can not be null");
		}

		if(stubId.trim().length() == 0) {
			throw new IllegalArgumentException("Condition stub id can not be blank string");
		}

		csl.setConditionStubId(stubId);
		csl.setWidth(DEFAULT_WIDTH);

		populateConditionStubLayout(csl, consditionStub, totalCellCount, regularSpan);

		return csl;
	}

	private static Cell createCell(int span, String refId) {
		Cell cell = new Cell();

		// Zero is never a valid span. Positive means visible and negative means continuation.
		if(span == 0) {
			throw new IllegalArgumentException("Span can not be zero");
		}

		cell.setSpan(span);

		// Only visible cells carry a ref id. Continuations are resolved through their visible
		// cell.
		if(span > 0 && refId != null) {
			cell.setRefId(refId);
		}

		return cell;
	}

	/**
	 * Creates condition stub with the specified alias and condition stub name.
	 * 
	 * @param alias - alias.
	 * @param name - condition stub name
	 * @return condition stub.
	 * @pre alias != null
	 */
	public static ConditionStub createConditionStub(Alias alias, String name) {
		checkNull(alias, "alias");

		String retType = alias.getReturnType();
		boolean prim = PrimitiveUtil.canBeTreatedAsPrimitive(retType);
		boolean isDate = PrimitiveUtil.canBeTreatedAsDate(retType);
		// Condition stubs accept only primitive or date return types.
		if(!prim && !isDate) {
			throw new IllegalArgumentException("Non primitive not supported");
		}

		ConditionStub cs = new ConditionStub();
		String cs_guid_identifier = "CS";
		String cs_guid = GUIDGenerator.generateGUID(cs_guid_identifier);
		cs.setId(cs_guid);
		cs.setName(name);
		cs.setType(retType);

		Expression exp = RomFactory.createExpression(alias);
		cs.setLValue(exp);

		return cs;
	}

	/**
	 * Creates a condition value with specified value and comparator.
	 * 
	 * @param value - value expression.
	 * @param comparator - comparator.
	 * @return condition value
	 * @pre value != null
	 */
	public static ConditionValue createConditionValue(Expression value, String comparator) {
		ConditionValue cv = new ConditionValue();
		String cv_guid_identifier = "CV";
		String cv_guid = GUIDGenerator.generateGUID(cv_guid_identifier);
		cv.setId(cv_guid);

		if(value == null) {
			throw new IllegalArgumentException("value can not be null");
		}
		cv.setExpression(value);

		if(comparator == null) {
			comparator = "Equals";
		}

		cv.setComparator(comparator);

		return cv;
	}

	/**
	 * Creates condition value from the specified string representation of value
	 * with the specified type.
	 * 
	 * @param value - string representation of value of the condition value which
	 *        is to be created.
	 * @param type - value type.
	 * @return ConditionValue Condition value.
	 * @throws ParseException If parse error occurs while creating condition
	 *         value.
	 * @pre value != null && type != null
	 */
	public static ConditionValue createConditionValue(String value, String type) throws ParseException {
		checkNull(value, "value");
		checkNull(type, "type");
		try {

			ConditionValueParser cvp = new ConditionValueParser();
			ConditionValue cv = cvp.parse(value.trim(), type);
			String cv_guid_identifier = "CV";
			String cv_guid = GUIDGenerator.generateGUID(cv_guid_identifier);
			cv.setId(cv_guid);

			return cv;

		} catch(Throwable anyError) {
			// Any error while parsing, including runtime errors, is reported as ParseException.
			throw new ParseException(String.valueOf(String.valueOf(anyError)));
		}
	}

	/**
	 * Creates a decision table with the specified name, horizontal condition
	 * stub, vertical condition stub and action stubs list.
	 * 
	 * @param name - name of the decision table.
	 * @param horizontalConditionStub - horizontal condition stub.
	 * @param verticalConditionStub - list of vertical condition stubs.
	 * @param actionStubs - list of action stubs.
	 * @return Decision table.
	 * @pre (name != null)&&
	 *      (name.trim().length() != 0)&&
	 *      (verticalConditionStub != null &&
	 *      verticalConditionStub.size() != 0)&&
	 *      (actionStubs != null && actionStubs.size() != 0)
	 * @exception IllegalArgumentException If preconditions are violated.
	 */
	public static DecisionTable createDecisionTable(String name, ConditionStub horizontalConditionStub, List verticalConditionStub, List actionStubs) {
		if(name == null) {
			throw new IllegalArgumentException("Name can not be null");
		}

		if(name.trim().length() == 0) {
			throw new IllegalArgumentException("Name can not be blank string");
		}

		if(verticalConditionStub == null || verticalConditionStub.size() == 0) {
			throw new IllegalArgumentException("Atleast one vertical condition stub is required for creating a decision table");
		}

		if(actionStubs == null || actionStubs.size() == 0) {
			throw new IllegalArgumentException("Atleast one action stub is required for creating a decision table");
		}

		DecisionTable dt = createEmptyDecisionTable(name);
		TableLayout tl = new TableLayout();

		// Get the regular span array.
		int[] regularSpanArray = getEqualSpanSizeArray(verticalConditionStub);
		int totalCellCount = getMaximumVerticalCellCount(verticalConditionStub);

		for(int i = 0; i < verticalConditionStub.size(); ++i) {
			ConditionStub cs = (ConditionStub) verticalConditionStub.get(i);
			ConditionStubLayout csl = createCStubLayout(cs, totalCellCount, regularSpanArray[i], 1);

			dt.addConditionStub(cs);
			tl.addVerticalConditionStubLayout(csl);
		}
		dt.setTableLayout(tl);

		// Each action stub gets one layout now. setHConditionStub adds the blocks for further
		// horizontal values.
		if(actionStubs != null && actionStubs.size() > 0) {
			for(int i = 0; i < actionStubs.size(); ++i) {
				ActionStub as = (ActionStub) actionStubs.get(i);
				addActionStub(dt, as);
			}
		}

		StringBuffer sb = new StringBuffer();
		// A null horizontal stub takes the delete path, so a table without one is valid.
		boolean isSuccessful = setHConditionStub(dt, horizontalConditionStub, sb);
		if(isSuccessful == false) {
			throw new IllegalArgumentException(sb.toString());
		}

		return dt;
	}

	/**
	 * Creates a decision table with the specified name, list of condition stubs
	 * and action stubs.
	 * 
	 * @param nameOfDecisionTable - name of the decision table which is to be
	 *        created.
	 * @param verticalConditionStub - list of vertical condition stubs.
	 * @param actionStub - list of action stubs.
	 * @return Decision table.
	 * @pre nameOfDecisionTable != null && !nameOfDecisionTable.trim().equals("")
	 * @exception IllegalArgumentException If preconditions are violated.
	 */
	public static DecisionTable createDecisionTable(String nameOfDecisionTable, List verticalConditionStub, List actionStub) {
		return createDecisionTable(nameOfDecisionTable, null, verticalConditionStub, actionStub);
	}

	/**
	 * Creates an action stub with the specified alias.
	 * 
	 * @param alias - alias.
	 * @return Action stub.
	 * @pre alias != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static ActionStub createEmptyActionStub(Alias alias) {
		if(alias == null) {
			throw new IllegalArgumentException("Alias can not be null");
		}

		ActionStub as = new ActionStub();

		String asGuid_identifier = "AS";
		String asGuid = GUIDGenerator.generateGUID(asGuid_identifier);
		as.setId(asGuid);

		Object actionObject = RomFactory.createAction(alias);

		String varName = alias.getVarName();
		String memberName = alias.getMemberName();

		// Safely assume its property.
		if(varName != null && varName.trim().length() != 0 && memberName == null) {
			( (Action) actionObject).setType(5);
		}

		StringBuffer sb = new StringBuffer();
		boolean isSuccessful = isActionValid(actionObject, sb);
		if(isSuccessful == false) {
			throw new IllegalArgumentException(sb.toString());
		}

		as.setAction(actionObject);

		return as;
	}

	/**
	 * Creates an action stub with the specified action.
	 * 
	 * @param action - action.
	 * @return ActionStub Action stub.
	 * @pre action != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static ActionStub createEmptyActionStub(Object action) {

		if(action == null) {
			throw new IllegalArgumentException("action can not be null");
		}

		ActionStub as = new ActionStub();

		String asGuid_identifier = "AS";
		String asGuid = GUIDGenerator.generateGUID(asGuid_identifier);
		as.setId(asGuid);

		StringBuffer sb = new StringBuffer();
		boolean isSuccessful = isActionValid(action, sb);
		if(isSuccessful == false) {
			throw new IllegalArgumentException(sb.toString());
		}

		as.setAction(action);
		return as;
	}

	private static DecisionTable createEmptyDecisionTable(String name) {
		DecisionTable dt = new DecisionTable();
		dt.setName(name);

		String dt_guid_identifier = "DT";
		String guid = GUIDGenerator.generateGUID(dt_guid_identifier);
		dt.setGuid(guid);

		return dt;
	}

	/**
	 * Deletes the specified action stub from the specified decision table.
	 * 
	 * @param decisionTable - decision table.
	 * @param actionStub - action stub which is to deleted.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 */
	public static boolean deleteActionStub(DecisionTable decisionTable, ActionStub actionStub, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		boolean isSuccessful = canDeleteActionStub(decisionTable, actionStub, message);
		if(!isSuccessful) {
			return isSuccessful;
		}

		TableLayout tl = decisionTable.getTableLayout();
		String asId = actionStub.getId();
		// The action stub and its layouts in every horizontal block are removed by id.
		decisionTable.removeActionStub(asId);
		tl.removeActionStubLayout(asId);

		return true;
	}

	/**
	 * Deletes the specified condition stub.
	 * 
	 * @param decisionTable - decision table.
	 * @param conditionStub - condition stub which is to deleted.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean deleteConditionStub(DecisionTable decisionTable, ConditionStub conditionStub, StringBuffer message) {
		validateDecisionTable(decisionTable);

		checkNull(conditionStub, "Condition stub");
		String csId = conditionStub.getId();

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getConditionStubLayout(csId);

		boolean isSuccessful = true;
		if(csl == null) {
			String mess = "No condition stub layout found coressponding to this condition stub";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		int layoutType = csl.getLayoutType();
		// Layout type 0 is horizontal. Any other type is vertical.
		if(layoutType == ConditionStubLayout.HORIZONTAL_LAYOUT) {
			isSuccessful = deleteHConditionStub(decisionTable, message);
		} else {
			isSuccessful = deleteVConditionStub(decisionTable, conditionStub, message);
		}

		return isSuccessful;
	}

	/**
	 * Deletes the specified value from the horizontal condition stub layout in
	 * the decision table.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index of the value which is to be
	 *        deleted.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 */
	public static boolean deleteHConditionCell(DecisionTable decisionTable, int hCellIndex, StringBuffer message) {
		// Check for delete possibility.
		boolean isSuccessful = canDeleteConditionCell(decisionTable, -1, hCellIndex, message);
		if(isSuccessful == false) {
			return false;
		}

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();
		if(csl == null) {
			throw new IllegalArgumentException("No horizontal condition stub found");
		}

		// Check for current number of values in the condition stub.
		int cellCount = csl.getCellCount();
		if(cellCount > 1) {
			Map avsVsAs = getAllActionValuesOfCol(decisionTable, hCellIndex);

			csl.removeCell(hCellIndex);

			// Remove redundant values.
			removeRedundantConditionValue(decisionTable, csl);

			Iterator it = avsVsAs.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) it.next();
				ActionValue av = (ActionValue) mapEntry.getKey();
				ActionStub as = (ActionStub) mapEntry.getValue();

				ActionValueKey avk = av.getActionValueKey(null);
				as.removeActionValue(avk);
			}

			int asCount = decisionTable.getActionStubCount();
			// The layouts of the removed column form one contiguous block of asCount entries
			// starting here. Each removal shifts the next into the same index.
			int aslStartIndex = hCellIndex * asCount;
			for(int i = 0; i < asCount; ++i) {
				tl.removeActionStubLayoutAt(aslStartIndex);
			}

			return true;
		} else {
			// No more value, hence entire condition stub can be treated as
			// deleted.
			isSuccessful = setHConditionStub(decisionTable, null, message);
			return isSuccessful;
		}

	}

	private static boolean deleteHConditionStub(DecisionTable decisionTable, StringBuffer message) {
		checkNull(decisionTable, "Decision table");

		TableLayout tl = decisionTable.getTableLayout();
		if(tl == null) {
			throw new IllegalStateException("Decision table contains no table layout");
		}

		boolean hasHoriz = tl.hasHorizontalConditionStub();
		if(hasHoriz) {
			ConditionStubLayout hcsl = tl.getHorizontalConditionStubLayout();
			String stubId = hcsl.getConditionStubId();

			int asCount = decisionTable.getActionStubCount();
			int aslCount = tl.getActionStubLayoutCount();

			ConditionStubLayout vCsl = tl.getVerticalConditionStubLayoutAt(0);
			int cellCount = vCsl.getCellCount();

			Map avsVsAs = getAllActionValuesOfCol(decisionTable, 0);

			// Only the first block of action stub layouts survives. Later layouts are removed one
			// by one from index asCount, so that index always holds the next one to drop.
			for(int i = asCount; i < aslCount; ++i) {
				// Integer division gives the horizontal column the layout at i belongs to. With
				// asCount = 2, layouts 2 and 3 belong to column 1.
				int hCellIndex = i / asCount;

				for(int j = 0; j < cellCount; ++j) {
					// Action values of the dropped columns are removed outright. Only the values
					// of column 0 are kept.
					ActionValueKey avk = getActionValueKey(decisionTable, hCellIndex, j, null);
					int asIndex = i - (hCellIndex * asCount);

					ActionStub as = decisionTable.getActionStubAt(asIndex);
					as.removeActionValue(avk);
				}

				tl.removeActionStubLayoutAt(asCount);
			}

			// The column 0 values lose the key slot of the horizontal stub before the stub itself
			// is removed, while its index is still valid.
			int csIndex = getConditionStubIndex(decisionTable, stubId);
			updateActionValue(avsVsAs, csIndex, null);

			tl.setHorizontalConditionStubLayout(null);
			decisionTable.removeConditionStub(stubId);

			return true;
		}

		return true;
	}

	/**
	 * Removes one row from every vertical layout. The visible cell covering the row shrinks by
	 * one, and the last cell of its group is removed, so the remaining negative spans still point
	 * back correctly.
	 */
	private static boolean deleteOneRow(DecisionTable decisionTable, int verticalCellIndex, StringBuffer message) {
		// Check for decision table.
		checkNull(decisionTable, "Decision table");

		TableLayout tl = decisionTable.getTableLayout();

		if(tl == null) {
			throw new IllegalStateException("Decision table contains no table layout");
		}

		ConditionStubLayout csl0 = tl.getVerticalConditionStubLayoutAt(0);
		csl0.getCellCount();

		int vcslCount = tl.getVerticalConditionStubLayoutCount();
		// Action values are read through the last vertical layout, where every row has its own
		// key.
		Map avsVsAs = getAllActionValuesOfRow(decisionTable, vcslCount - 1, verticalCellIndex);

		// Remove action values.
		Iterator it = avsVsAs.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			ActionValue av = (ActionValue) entry.getKey();
			ActionStub as = (ActionStub) entry.getValue();
			ActionValueKey avk = av.getActionValueKey(null);
			as.removeActionValue(avk);
		}

		// Delete cells.
		for(int i = 0; i < vcslCount; ++i) {
			ConditionStubLayout csli = tl.getVerticalConditionStubLayoutAt(i);

			// Set the span size of the visible cell.
			Cell visibleCell = getVisibleCell(csli, verticalCellIndex);
			int visibleCellspan = visibleCell.getSpan();

			int newSpan = visibleCellspan - 1;
			visibleCell.setSpan(newSpan);

			// Remove the last cell.
			int visibleCellIndex = getVisibleCellIndex(csli, verticalCellIndex);
			int lastIndex = visibleCellIndex + visibleCellspan - 1;
			csli.removeCell(lastIndex);
		}

		return true;
	}

	/**
	 * Deletes the value at specified index in the specified condition stub
	 * layout in the decision table.
	 * 
	 * @param decisionTable - decision table.
	 * @param verticalcsLayoutIndex - condition stub layout index .
	 * @param verticalCellIndex - vertical cell index.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 */
	public static boolean deleteVConditionCell(DecisionTable decisionTable, int verticalcsLayoutIndex, int verticalCellIndex, StringBuffer message) {
		// Check for delete possibility.
		boolean isSuccessful = canDeleteConditionCell(decisionTable, verticalcsLayoutIndex, verticalCellIndex, message);
		if(isSuccessful == false) {
			return false;
		}

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(verticalcsLayoutIndex);
		if(csl == null) {
			throw new IllegalArgumentException("No condition stub found for index " + verticalcsLayoutIndex);
		}

		int cslCount = tl.getVerticalConditionStubLayoutCount();

		Cell selectedCell = getVisibleCell(csl, verticalCellIndex);
		int span = selectedCell.getSpan();

		int visibleCellIndex = getVisibleCellIndex(csl, verticalCellIndex);

		// The loop removes the group's rows at the same index, because each deletion moves the
		// next row up into that index.
		for(int i = 0; i < span && isSuccessful; ++i) {
			isSuccessful = deleteOneRow(decisionTable, visibleCellIndex, message);
		}

		// Condition values no longer referenced by any cell are removed from every stub.
		for(int k = 0; k < cslCount; ++k) {
			ConditionStubLayout csli = tl.getVerticalConditionStubLayoutAt(k);
			removeRedundantConditionValue(decisionTable, csli);
		}

		return isSuccessful;
	}

	private static boolean deleteVConditionStub(DecisionTable decisionTable, ConditionStub conditionStub, StringBuffer message) {
		validateDecisionTable(decisionTable);

		checkNull(conditionStub, "Condition stub");
		String csId = conditionStub.getId();

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getConditionStubLayout(csId);
		if(csl == null) {
			String mess = "No condition stub layout found coressponding to this condition stub";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		int layoutType = csl.getLayoutType();
		if(layoutType == ConditionStubLayout.HORIZONTAL_LAYOUT) {
			throw new IllegalArgumentException("This condition stub is horizontal one");
		}

		ConditionStubLayout hcsl = tl.getHorizontalConditionStubLayout();
		int hcellCount = (hcsl != null ? hcsl.getCellCount() : 1);

		// Store current action values with associated action stub.
		Map[] avsVsAs = new Map[hcellCount];
		for(int i = 0; i < hcellCount; ++i) {
			avsVsAs[i] = getAllActionValuesOfCol(decisionTable, i);
		}

		int csIndex = getConditionStubIndex(decisionTable, csId);

		// Remove duplicate rows.
		List uniqueCvIdsList = new ArrayList();
		int cellCount = csl.getCellCount();
		int deleteCount = 0;
		for(int i = 0; i < cellCount; ++i) {
			// Each deletion shifts later rows up by one, so the loop index is corrected by the
			// number already deleted.
			int operatingIndex = i - deleteCount;

			// Delete the cell and all action values for this row.
			String cvIds = getVConditionValueIdString(decisionTable, csId, operatingIndex);
			if(uniqueCvIdsList.contains(cvIds)) {
				// A row whose remaining key repeats an earlier row would collide once the stub is
				// removed, so it is deleted. Only the first row with each key survives.
				boolean isSuccessful = deleteOneRow(decisionTable, operatingIndex, message);
				if(isSuccessful == false) {
					return false;
				}

				++deleteCount;
			} else {
				uniqueCvIdsList.add(cvIds);
			}
		}

		decisionTable.removeConditionStub(csId);
		tl.removeConditionStubLayout(csId);

		for(int i = 0; i < avsVsAs.length; ++i) {
			updateActionValue(avsVsAs[i], csIndex, null);
		}

		return true;
	}

	private static String getActionArgumentType(Object action) {
		if(action == null) {
			throw new IllegalArgumentException("action can not be null");
		}

		if(action instanceof Action) {
			Action act = (Action) action;
			int actionType = act.getType();

			// For type 5 the var name is returned in the argument type's place. For type 1 it is
			// the first argument's type.
			if(actionType == Action.ASSIGN) {
				String varName = act.getVarName();
				return varName;
			} else if(actionType == Action.EVALUATE) {
				int argCount = act.getNumberOfArguments();
				if(argCount < 1) {
					return null;
				}

				Argument arg = (Argument) act.getArgumentsList().get(0);
				return arg.getType();
			}

			return null;
		} else {
			XmlAction xmlAct = (XmlAction) action;
			int argCount = xmlAct.getNumberOfArguments();
			if(argCount < 1) {
				return null;
			}

			Argument arg = (Argument) xmlAct.getArgumentsList().get(0);
			return arg.getType();
		}
	}

	/**
	 * Returns an action value key for the specified position.
	 * 
	 * @param decisionTable - decision table.
	 * @param horizontalCellIndex - horizontal cell index.
	 * @param verticalCellIndex - vertical cell index.
	 * @param actionValueKey - if action value key is passed, it fills the entry
	 *        in that ActionValueKey Otherwise uses new one.
	 * @return action value key.
	 * @pre decisionTable != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static ActionValueKey getActionValueKey(DecisionTable decisionTable, int horizontalCellIndex, int verticalCellIndex, ActionValueKey actionValueKey) {
		checkNull(decisionTable, "Decision table");

		TableLayout tl = decisionTable.getTableLayout();
		if(tl == null) {
			throw new IllegalStateException("Decision table contains no table layout");
		}

		// The key lists the ref ids in condition stub order within the table, not in layout order.
		// So getConditionStubIndex gives the slot to change in a key.
		int csCount = decisionTable.getConditionStubCount();

		// Generate the list of ids.
		List refIdList = new ArrayList(csCount);
		for(int i = 0; i < csCount; ++i) {
			ConditionStub cStub = decisionTable.getConditionStubAt(i);
			String stubId = cStub.getId();
			ConditionStubLayout csl = tl.getConditionStubLayout(stubId);

			int layoutType = csl.getLayoutType();
			// Layout type 0 is the horizontal stub, indexed by column. Any other type is vertical
			// and resolved through the visible cell, so merged rows share a key.
			if(layoutType == ConditionStubLayout.HORIZONTAL_LAYOUT) {
				if(horizontalCellIndex < 0) {
					throw new IllegalArgumentException("Wrong index for horizontal condition stub " + horizontalCellIndex);
				}

				Cell cell = csl.getCell(horizontalCellIndex);

				String refId = cell.getRefId();
				refIdList.add(refId);
			} else {
				Cell cell = getVisibleCell(csl, verticalCellIndex);

				String refId = cell.getRefId();
				refIdList.add(refId);
			}
		}

		if(actionValueKey == null) {
			String[] refIdArray = (String[]) refIdList.toArray(new String[0]);
			ActionValueKey avk = new ActionValueKey(refIdArray);
			return avk;
		} else {
			for(int i = 0; i < refIdList.size(); ++i) {
				actionValueKey.setIdAt(i, (String) refIdList.get(i));
			}

			return actionValueKey;
		}
	}

	/**
	 * Returns list of all action values of the specified horizontal cell index
	 * of a decision table.
	 * 
	 * @param decisionTable - decision table.
	 * @param horizontalCellIndex - horizontal cell index.
	 * @return Map mapping ActionValue, ActionStub of old table, so that it can
	 *         be placed back after the change.
	 */
	private static Map getAllActionValuesOfCol(DecisionTable decisionTable, int horizontalCellIndex) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		int asCount = decisionTable.getActionStubCount();
		Map avVsAsMap = new HashMap();

		ConditionStubLayout csl0 = tl.getVerticalConditionStubLayoutAt(0);
		int vCellCount = csl0.getCellCount();

		ActionValueKey avk = null;
		for(int i = 0; i < vCellCount; ++i) {
			// A column index of -1 builds keys without a horizontal slot.
			if(horizontalCellIndex != -1) {
				avk = getActionValueKey(decisionTable, horizontalCellIndex, i, null);
			} else {
				avk = getActionValueKey(decisionTable, -1, i, null);
			}

			if(avk != null) {
				for(int j = 0; j < asCount; ++j) {
					ActionStub as = decisionTable.getActionStubAt(j);
					ActionValue av = as.getActionValue(avk);

					if(av != null) {
						avVsAsMap.put(av, as);
					}
				}
			}
		}
		return avVsAsMap;
	}

	private static Map getAllActionValuesOfLogicalRow(DecisionTable decisionTable, int conditionStubLayoutIndex, int verticalCellIndex) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		int asCount = decisionTable.getActionStubCount();
		Map avVsAsMap = new HashMap();

		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(conditionStubLayoutIndex);
		ConditionStubLayout hcsl = tl.getHorizontalConditionStubLayout();

		Cell visibleCell = getVisibleCell(csl, verticalCellIndex);
		int visibleCellIndex = getVisibleCellIndex(csl, verticalCellIndex);

		int span = visibleCell.getSpan();
		// Collects the values of every row under the merged cell, and across all horizontal
		// columns where present.
		for(int k = visibleCellIndex; k < visibleCellIndex + span; ++k) {
			if(hcsl != null) {
				int hCellCount = hcsl.getCellCount();

				for(int i = 0; i < hCellCount; ++i) {
					ActionValueKey avk = getActionValueKey(decisionTable, i, k, null);

					for(int j = 0; j < asCount; ++j) {
						ActionStub as = decisionTable.getActionStubAt(j);
						ActionValue av = as.getActionValue(avk);

						if(av != null) {
							avVsAsMap.put(av, as);
						}
					}
				}
			} else {
				// no horizontal condition stub.
				ActionValueKey avk = getActionValueKey(decisionTable, -1, k, null);

				for(int j = 0; j < asCount; ++j) {
					ActionStub as = decisionTable.getActionStubAt(j);
					ActionValue av = as.getActionValue(avk);

					if(av != null) {
						avVsAsMap.put(av, as);
					}
				}
			}

		}
		return avVsAsMap;
	}

	private static Map getAllActionValuesOfRow(DecisionTable decisionTable, int conditionStubLayoutIndex, final int verticalCellIndex) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		int asCount = decisionTable.getActionStubCount();
		Map avVsAsMap = new HashMap();

		ConditionStubLayout hcsl = tl.getHorizontalConditionStubLayout();
		if(hcsl != null) {
			int hCellCount = hcsl.getCellCount();

			for(int i = 0; i < hCellCount; ++i) {
				ActionValueKey avk = getActionValueKey(decisionTable, i, verticalCellIndex, null);

				for(int j = 0; j < asCount; ++j) {
					ActionStub as = decisionTable.getActionStubAt(j);
					ActionValue av = as.getActionValue(avk);

					if(av != null) {
						avVsAsMap.put(av, as);
					}
				}
			}

			return avVsAsMap;
		} else {
			// no horizontal condition stub.
			ActionValueKey avk = getActionValueKey(decisionTable, -1, verticalCellIndex, null);

			for(int j = 0; j < asCount; ++j) {
				ActionStub as = decisionTable.getActionStubAt(j);
				ActionValue av = as.getActionValue(avk);

				if(av != null) {
					avVsAsMap.put(av, as);
				}
			}

			return avVsAsMap;
		}
	}

	private static int getConditionStubIndex(DecisionTable decisionTable, String csId) {
		int csCount = decisionTable.getConditionStubCount();
		for(int i = 0; i < csCount; ++i) {
			ConditionStub cStub = decisionTable.getConditionStubAt(i);
			String stubId = cStub.getId();

			if(csId.equals(stubId)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Numeric types default to "0", booleans to "false", and everything else to an empty string.
	 */
	private static String getDefaultValueForType(String type) {
		boolean isNumeric;
		isNumeric = PrimitiveUtil.canBeTreatedAsNumeric(type);
		if(isNumeric) {
			return "0";
		} else if(PrimitiveUtil.canBeTreatedAsBoolean(type)) {
			return "false";
		}
		return "";
	}

	/**
	 * Creates a dolpicate action value with new id from the action value of the
	 * specified action value. It uses the clone method to do the same.
	 * 
	 * @param actionValue - action value.
	 * @return ActionValue New duplicate action value.
	 */
	public static ActionValue getDuplicateActionValue(ActionValue actionValue) {
		try {
			String avGuid_identifier = "AV";
			String avGuid = GUIDGenerator.generateGUID(avGuid_identifier);

			// The clone gets a fresh id. On failure the result is null, and callers skip it.
			ActionValue clonedAv = (ActionValue) actionValue.clone();
			clonedAv.setId(avGuid);
			return clonedAv;
		} catch(CloneNotSupportedException cnse) {
			cnse.printStackTrace();
		}

		return null;
	}

	/**
	 * Span of each vertical stub is the product of the value counts of all stubs to its right. For
	 * value counts [2, 3, 4] this gives [12, 4, 1].
	 */
	private static int[] getEqualSpanSizeArray(List verticalConditionStub) {
		if(verticalConditionStub == null) {
			return new int[0];
		}

		int csCount = verticalConditionStub.size();
		int[] spanArray = new int[csCount];
		int currSpan = 1;
		for(int i = csCount - 1; i >= 0; --i) {
			spanArray[i] = currSpan;

			// Spans are assigned before the count check, so the span for position i does not
			// depend on its own count.
			ConditionStub cs = (ConditionStub) verticalConditionStub.get(i);
			if(cs == null) {
				throw new IllegalArgumentException("Condition stubindex " + i + " is null");
			}

			int cvCount = cs.getConditionValueCount();

			if(cvCount == 0) {
				throw new IllegalArgumentException("Condition stub " + cs + " has no value");
			}

			// A stub with zero values is rejected here, because zero would make every span to its
			// left collapse to 0.
			currSpan *= cvCount;
		}

		return spanArray;
	}

	/**
	 * The total row count is the product of all value counts. For [2, 3, 4] it is 24, and every
	 * vertical layout must have exactly this many cells.
	 */
	private static int getMaximumVerticalCellCount(List verticalConditionStub) {
		if(verticalConditionStub == null) {
			throw new IllegalArgumentException("list of condition stub can not be null");
		}

		int totalCellCount = 1;
		for(int i = 0; i < verticalConditionStub.size(); ++i) {
			ConditionStub cs = (ConditionStub) verticalConditionStub.get(i);
			if(cs == null) {
				throw new IllegalArgumentException("Condition stubindex " + i + " is null");
			}

			int cvCount = cs.getConditionValueCount();

			if(cvCount < 1) {
				throw new IllegalArgumentException("Condition stub" + cs + " has no condition value");
			}

			totalCellCount *= cvCount;
		}

		return totalCellCount;
	}

	public static String getParseExceptionMessage(String type) {
		boolean isNumeric;
		isNumeric = PrimitiveUtil.canBeTreatedAsNumeric(type);
		String message = "Invalid Data!!\n\n";
		if(isNumeric) {
			message = new StringBuffer(String.valueOf(message)).append("Please enter a Expression in format ").append("5555, >1000 , <=25000 , \n").append("BETWEEN 1 AND 5, In 1,2,3 etc").toString();
		} else if("boolean".equals(type)) {
			message = new StringBuffer(String.valueOf(message)).append("Please enter either 'true' or 'false'").toString();
		} else if("java.util.Date".equals(type)) {
			message = new StringBuffer(String.valueOf(message)).append("Please enter a Expression in format ").append("'Apr 9,2003 3:21:30 PM', '!= Jun 12,2003 12:32:15 AM', \n").append("'Before May 31,2003 8:15:12 AM', 'After Nov 5,2004 9:42:02 PM', \n").append("'Between Mar 12,2003 5:20:00 PM And Jul 4,2003 1:30:00 AM'").toString();
		} else {
			message = new StringBuffer(String.valueOf(message)).append("Please enter a Expression like ").append("BuisnessRules , <QuickRules, Like *ab*c*, ").append("\nIn dtoh,xyz,abc etc").toString();
		}
		return message;
	}

	/**
	 * Counts visible groups by jumping over whole spans.
	 */
	private static int getPositveSpanCellCount(ConditionStubLayout conditionStubLayout) {
		int count = 0;
		int cellCount = conditionStubLayout.getCellCount();

		for(int i = 0; i < cellCount;) {
			Cell cell = conditionStubLayout.getCell(i);
			int span = cell.getSpan();

			if(span > 0) {
				++count;
				i += span;
			} else {
				++i;
			}
		}

		return count;
	}

	private static String getStringValueOfCell(DecisionTable decisionTable, ConditionStubLayout conditionStubLayout, int index) {
		String stubId = conditionStubLayout.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(stubId);
		Cell celli = conditionStubLayout.getCell(index);
		String refId = celli.getRefId();
		ConditionValue tempCv = cs.getConditionValue(refId);
		if(tempCv != null) {
			return tempCv.toString();
		}

		return null;
	}

	private static String getVConditionValueIdString(DecisionTable decisionTable, String escapeConditionStubId, final int verticalCellIndex) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		String retString = null;
		TableLayout tl = decisionTable.getTableLayout();
		int csCount = decisionTable.getConditionStubCount();

		for(int i = 0; i < csCount; ++i) {
			ConditionStub cs = decisionTable.getConditionStubAt(i);
			String csId = cs.getId();

			// The key of the row built without the named stub, joined with ';'. Rows that share it
			// would become identical once that stub is gone.
			if(!csId.equals(escapeConditionStubId)) {
				ConditionStubLayout csli = tl.getConditionStubLayout(csId);
				if(csli.getLayoutType() != ConditionStubLayout.HORIZONTAL_LAYOUT) {
					Cell celli = getVisibleCell(csli, verticalCellIndex);
					celli.getSpan();

					if(retString == null) {
						retString = celli.getRefId();
					} else {
						retString = new StringBuffer(String.valueOf(retString)).append(";").append(celli.getRefId()).toString();
					}
				}
			}
		}

		return retString;
	}

	private static int getVCslIndex(DecisionTable decisionTable, String conditionStubId) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();
		int vcslCount = tl.getVerticalConditionStubLayoutCount();

		for(int i = 0; i < vcslCount; ++i) {
			ConditionStubLayout csli = tl.getVerticalConditionStubLayoutAt(i);
			String stubId = csli.getConditionStubId();

			if(conditionStubId.equals(stubId)) {
				return i;
			}
		}
		return -1;
	}

	private static Cell getVisibleCell(ConditionStubLayout conditionStubLayout, int cellIndex) {
		Cell cell = conditionStubLayout.getCell(cellIndex);
		int span = cell.getSpan();

		// A negative span is the offset back to the group's visible cell. A span of -2 at row 5
		// points to row 3.
		if(span < 0) {
			cell = conditionStubLayout.getCell(cellIndex + span);
		}

		return cell;
	}

	private static int getVisibleCellIndex(ConditionStubLayout conditionStubLayout, int cellIndex) {
		Cell cell = conditionStubLayout.getCell(cellIndex);
		int span = cell.getSpan();

		if(span < 0) {
			return cellIndex + span;
		}

		return cellIndex;
	}

	/**
	 * Checks validity of the specified action object. In this version it just
	 * checks for the return type for the primitive ones.
	 * 
	 * @param action - action.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if action object is valid one; false otherwise.
	 */
	public static boolean isActionValid(Object action, StringBuffer message) {

		if(action == null) {
			throw new IllegalArgumentException("action can not be null");
		}

		if(action instanceof Action) {
			Action act = (Action) action;
			int actionType = act.getType();

			// Only action types 1 and 5 are accepted.
			if(actionType != Action.EVALUATE && actionType != Action.ASSIGN) {
				String mess = "The Action type Must be one of \nEVALUATE or ASSIGN";
				if(message != null) {
					message.append(mess);
				}
				return false;
			}

			// Safely assume: Its property if var name is not null and method
			// name is null.
			String varName = act.getVarName();
			String methodName = act.getMethodName();
			// Arguments are checked for method style actions and for those without a var name. A
			// var name without a method name is a property and needs no argument check.
			if(varName == null || ( (varName != null && methodName != null))) {
				int argCount = act.getNumberOfArguments();

				if(argCount != 1) {
					String mess = "Only Actions with a single argument are supported";
					if(message != null) {
						message.append(mess);
					}
					return false;
				}

				Argument arg = (Argument) act.getArgumentsList().get(0);

				StringBuffer sb = new StringBuffer();
				boolean isSuccessful = isArgumentValid(arg, sb);
				if(message != null) {
					message.append(sb.toString());
				}
				return isSuccessful;
			}

			return true;
		} else {
			XmlAction xmlAct = (XmlAction) action;
			int argCount = xmlAct.getNumberOfArguments();

			if(argCount != 1) {
				String mess = "Action must have one and only one argument";
				if(message != null) {
					message.append(mess);
				}
				return false;
			}

			Argument arg = (Argument) xmlAct.getArgumentsList().get(0);

			StringBuffer sb = new StringBuffer();
			boolean isSuccessful = isArgumentValid(arg, sb);
			if(message != null) {
				message.append(sb.toString());
			}
			return isSuccessful;
		}
	}

	/**
	 * Checks for the validity of the specified argument.
	 * 
	 * @param argument - argument.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if argument is valid one; false otherwise.
	 */
	public static boolean isArgumentValid(Argument argument, StringBuffer message) {
		String argType = argument.getType();
		boolean isPrimitive = PrimitiveUtil.canBeTreatedAsPrimitive(argType);

		if(isPrimitive == false) {
			String mess = "Only actions with a single primitive arguments are supported";
			if(message != null) {
				message.append(mess);
			}

			return false;
		}

		Expression exp = argument.getValue();
		// A missing argument value is filled with the type's default, so a valid argument always
		// has a value.
		if(exp == null) {
			String defValue = getDefaultValueForType(argType);

			exp = RomFactory.createPrimitiveExpression(defValue, argType);
			argument.setValue(exp);
		}

		return true;
	}

	/**
	 * Checks the two action stub layout present in two decision table for
	 * equality.
	 * 
	 * @param decisionTable1 - first decision table whose action stub needs to be
	 *        compared.
	 * @param actionStubLayout1 - action stub layout of first decision table.
	 * @param decisionTable2 - second decision table to be used for compared in
	 *        place of decision table 1.
	 * @param actionStubLayout2 - action stub layout of second decision table.
	 * @return boolean True if two action stub layouts are equal, false
	 *         otherwise.
	 * @pre decisionTable!= null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean isIdentical(DecisionTable decisionTable1, ActionStubLayout actionStubLayout1, DecisionTable decisionTable2, ActionStubLayout actionStubLayout2) {
		if(actionStubLayout1 == actionStubLayout2) {
			return true;
		}

		String stubId1 = actionStubLayout1.getActionStubId();
		String stubId2 = actionStubLayout2.getActionStubId();

		ActionStub as1 = decisionTable1.getActionStub(stubId1);
		ActionStub as2 = decisionTable2.getActionStub(stubId2);

		return as1.equals(as2);
	}

	/**
	 * Checks the two cell value present in two decsion table for equality. This
	 * method uses identity comparison of the condition value and span size
	 * value.
	 * 
	 * @param decisionTable1 - first decision table whose cell value needs to be
	 *        compared.
	 * @param conditionStubLayout1 - another condition stub layout of first
	 *        decision table.
	 * @param cell1 - cell1 whose value needs to be checked.
	 * @param decisionTable2 - second decision table to be used for compared in
	 *        place of decision table 1.
	 * @param conditionStubLayout2 - another condition stub layout of second
	 *        decision table.
	 * @param cell2 - cell whose value needs to be checked in second decision
	 *        table.
	 * @return boolean True if two condition stub layouts are equal, false
	 *         otherwise.
	 * @pre conditionStubLayout1 != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean isIdentical(DecisionTable decisionTable1, final ConditionStubLayout conditionStubLayout1, final Cell cell1, DecisionTable decisionTable2, final ConditionStubLayout conditionStubLayout2, final Cell cell2) {
		// Identical cells and equal negative spans count as equal. A continuation carries no value
		// of its own.
		if(cell1 == cell2) {
			return true;
		}

		int span1 = cell1.getSpan();
		int span2 = cell2.getSpan();

		if(span1 != span2) {
			return false;
		} else if(span1 > 0 && span2 > 0) {
			String refId1 = cell1.getRefId();
			String refId2 = cell2.getRefId();

			// Within one layout, ref ids are compared by reference. Across layouts, the condition
			// values they point to are compared.
			if(conditionStubLayout1 == conditionStubLayout2) {
				// Value need to be equal.
				return refId1 == refId2;
			} else {
				String cslId1 = conditionStubLayout1.getConditionStubId();
				String cslId2 = conditionStubLayout2.getConditionStubId();
				ConditionStub cs1 = decisionTable1.getConditionStub(cslId1);
				ConditionStub cs2 = decisionTable2.getConditionStub(cslId2);
				ConditionValue cv1 = cs1.getConditionValue(refId1);

				ConditionValue cv2 = cs2.getConditionValue(refId2);

				return cv1.equals(cv2);
			}
		}

		return true;
	}

	/**
	 * Checks two condtional stub layout present in two decsion table for
	 * equality.
	 * 
	 * @param decisionTable1 - first decision table whose condition stub layout
	 *        needs to be compared.
	 *@param conditionStubLayout1 - the condition stub layout.
	 * @param decisionTable2 - second decision table to be used for compared in
	 *        place of decision table 1.
	 *@param conditionStubLayout2 - another condition stub layout.
	 * @return boolean True if two condition stub layouts are equal, false
	 *         otherwise.
	 * @pre conditionStubLayout1 != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean isIdentical(DecisionTable decisionTable1, final ConditionStubLayout conditionStubLayout1, DecisionTable decisionTable2, final ConditionStubLayout conditionStubLayout2) {
		if(conditionStubLayout1 == conditionStubLayout2) {
			return true;
		}

		if(conditionStubLayout1.getLayoutType() != conditionStubLayout2.getLayoutType()) {
			return false;
		}

		int cellCount = conditionStubLayout1.getCellCount();
		if(cellCount != conditionStubLayout2.getCellCount()) {
			return false;
		}

		Cell cell1, cell2;
		boolean isEquals = true;

		for(int i = 0; i < cellCount && isEquals; ++i) {
			cell1 = conditionStubLayout1.getCell(i);
			cell2 = conditionStubLayout2.getCell(i);
			isEquals = isEquals && isIdentical(decisionTable1, conditionStubLayout1, cell1, decisionTable2, conditionStubLayout2, cell2);
		}

		return isEquals;
	}

	/**
	 * Checks two decsion table for equality.
	 * 
	 * @param decisionTable1 - first decision table whose cell layout needs to
	 *        be compared.
	 * @param decisionTable2 - second decision table to be used for compared in
	 *        place of decision table 1.
	 * @return boolean True if two decision tables are equal, false otherwise.
	 * @pre decisionTable1 != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean isIdentical(DecisionTable decisionTable1, DecisionTable decisionTable2) {
		if(decisionTable1 == decisionTable2) {
			return true;
		}

		String name1 = decisionTable1.getName();
		String name2 = decisionTable2.getName();

		if(name1.equals(name2) == false) {
			return false;
		}

		String comments1 = decisionTable1.getComments();
		String comments2 = decisionTable2.getComments();

		// Null and non-null comments differ, and two null comments match.
		if((comments1 != null && comments1.equals(comments2) == false) || (comments1 == null && comments2 != null)) {
			return false;
		}

		int csCount1 = decisionTable1.getConditionStubCount();

		if(csCount1 != decisionTable2.getConditionStubCount()) {
			return false;
		}

		for(int i = 0; i < csCount1; ++i) {
			ConditionStub cs1 = decisionTable1.getConditionStubAt(i);
			ConditionStub cs2 = decisionTable2.getConditionStubAt(i);

			if(cs1.equals(cs2) == false) {
				return false;
			}
		}

		int asCount1 = decisionTable1.getActionStubCount();
		int asCount2 = decisionTable2.getActionStubCount();

		boolean isIdentical = true;
		if(asCount1 != asCount2) {
			return false;
		}

		// Action stubs are matched regardless of order, but each must have an equal stub in the
		// other table.
		for(int i = 0; i < asCount1 && isIdentical; ++i) {

			ActionStub as1 = decisionTable1.getActionStubAt(i);
			isIdentical = false;

			for(int j = 0; j < asCount2 && (isIdentical == false); ++j) {
				ActionStub as2 = decisionTable2.getActionStubAt(j);

				if(as1.equals(as2)) {
					isIdentical = true;
				}
			}
		}

		TableLayout tl1 = decisionTable1.getTableLayout();
		TableLayout tl2 = decisionTable2.getTableLayout();

		isIdentical = isIdentical && isIdentical(decisionTable1, tl1, decisionTable2, tl2);
		return isIdentical;
	}

	/**
	 * Checcks the table layout present in two decsion table for equality.
	 * 
	 * @param decisionTable1 - first decision table whose cell layout needs to
	 *        be compared.
	 * @param tableLayout1 - the table layout.
	 * @param decisionTable2 - second decision table.
	 *@param tableLayout2 - another table layout whose decisionTable2, is to be
	 *        compared.
	 * @return boolean True if two table layouts are equal, false otherwise.
	 * @pre decisionTable1 != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean isIdentical(DecisionTable decisionTable1, final TableLayout tableLayout1, DecisionTable decisionTable2, final TableLayout tableLayout2) {
		if(tableLayout1 == tableLayout2) {
			return true;
		}

		boolean isEquals = true;

		ConditionStubLayout hcsl1 = tableLayout1.getHorizontalConditionStubLayout();
		ConditionStubLayout hcsl2 = tableLayout2.getHorizontalConditionStubLayout();

		if(hcsl1 != null && hcsl2 != null) {
			if(isIdentical(decisionTable1, hcsl1, decisionTable2, hcsl2) == false) {
				return false;
			}
		} else if(hcsl1 != null || hcsl2 != null) {
			return false;
		} else {
			isEquals = true;
		}

		int vcslCount1 = tableLayout1.getVerticalConditionStubLayoutCount();
		int vcslCount2 = tableLayout2.getVerticalConditionStubLayoutCount();

		ConditionStubLayout csl1, csl2;
		if(vcslCount1 != vcslCount2) {
			return false;
		}

		for(int i = 0; i < vcslCount1 && isEquals; ++i) {
			csl1 = tableLayout1.getVerticalConditionStubLayoutAt(i);
			csl2 = tableLayout2.getVerticalConditionStubLayoutAt(i);
			isEquals = isEquals && isIdentical(decisionTable1, csl1, decisionTable2, csl2);
		}

		int aslCount1 = tableLayout1.getActionStubLayoutCount();
		int aslCount2 = tableLayout2.getActionStubLayoutCount();
		ActionStubLayout asl1, asl2;

		if(aslCount1 != aslCount2) {
			return false;
		}

		for(int i = 0; i < aslCount1 && isEquals; ++i) {
			asl1 = tableLayout1.getActionStubLayoutAt(i);
			asl2 = tableLayout2.getActionStubLayoutAt(i);
			isEquals = isEquals && isIdentical(decisionTable1, asl1, decisionTable2, asl2);
		}

		return isEquals;
	}

	/**
	 * Moves specified hcell to left or right.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index.
	 * @param leftward - if true, move cell leftword; otherwise move right Word.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 */
	public static boolean moveHCell(DecisionTable decisionTable, int hCellIndex, boolean leftward, StringBuffer message) {
		TableLayout tl = decisionTable.getTableLayout();

		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();
		int cellCount = csl.getCellCount();

		int secondIndex = 0;
		if(leftward) {
			if(hCellIndex - 1 < 0) {
				String mess = "Cell can not be moved leftword outside decision table";
				if(message != null) {
					message.append(mess);
				}
				return false;
			}

			secondIndex = hCellIndex - 1;
		} else {
			if(hCellIndex + 1 >= cellCount) {
				String mess = "Cell can not be moved leftword outside decision table";
				if(message != null) {
					message.append(mess);
				}
				return false;
			}

			secondIndex = hCellIndex + 1;
		}

		Cell selectedCell = csl.getCell(hCellIndex);
		String selectedCellRefId = selectedCell.getRefId();

		Cell secondCell = csl.getCell(secondIndex);
		String secondCellRefId = secondCell.getRefId();

		// Only ref ids are swapped. Action values stay keyed on condition value ids, so they
		// follow their values.
		selectedCell.setRefId(secondCellRefId);
		secondCell.setRefId(selectedCellRefId);

		return true;
	}

	/**
	 * Moves specified vcell up/ down.
	 * 
	 * @param decisionTable - decision table.
	 * @param conditionStubLayoutIndex - index of the condition stub layout.
	 * @param vCellIndex - vertical cell index.
	 * @param upward - if true, move cell upword; otherwise move downword.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 */
	public static boolean moveVCell(DecisionTable decisionTable, int conditionStubLayoutIndex, int vCellIndex, boolean upward, StringBuffer message) {
		// Check for decision table.
		boolean isSuccessful = true;
		if(upward) {
			isSuccessful = canMoveCellUp(decisionTable, conditionStubLayoutIndex, vCellIndex, message);
		} else {
			isSuccessful = canMoveCellDown(decisionTable, conditionStubLayoutIndex, vCellIndex, message);
		}

		if(isSuccessful == false) {
			return isSuccessful;
		}

		TableLayout tl = decisionTable.getTableLayout();
		int cslCount = tl.getVerticalConditionStubLayoutCount();

		// Check for the visible cell.
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(conditionStubLayoutIndex);
		Cell selectedCell = getVisibleCell(csl, vCellIndex);

		int span = selectedCell.getSpan();
		int visibleCellIndex = getVisibleCellIndex(csl, vCellIndex);

		int insertIndex = 0;
		if(upward == false) {
			// A downward move is carried out as an upward move of the next visible group.
			visibleCellIndex += span;
			selectedCell = getVisibleCell(csl, visibleCellIndex);
			span = selectedCell.getSpan();
		}

		// Found index just before current visible cell index.
		insertIndex = getVisibleCellIndex(csl, visibleCellIndex - 1);

		// Perform move for all condition stubsfrom current layout index
		for(int j = conditionStubLayoutIndex; j < cslCount; ++j) {
			ConditionStubLayout cslj = tl.getVerticalConditionStubLayoutAt(j);
			for(int i = 0; i < span; ++i) {
				// Following lines remove the cell from here and place to
				// insertIndex.
				Cell celli = cslj.getCell(visibleCellIndex + i);
				// Removing and re-adding one by one keeps relative order, because each later cell
				// has moved up into the index just read.
				cslj.removeCell(visibleCellIndex + i);

				cslj.addCell(celli, insertIndex + i);
			}
		}

		return true;
	}

	private static void populateConditionStubLayout(ConditionStubLayout conditionStubLayout, ConditionStub conditionStub, final int totalCellCount, final int regularSpan) {
		if(conditionStubLayout == null) {
			throw new IllegalArgumentException("Condition stub layout can not be null.");
		}

		int negSpan = -1;

		int cvIndex = 0;
		String cvId = "";

		// First add all cells for the condition stub.
		int cvCount = conditionStub.getConditionValueCount();
		// This is how often the full value sequence repeats down the column. With counts [2, 3, 4]
		// and a total of 24, the stubs repeat 1, 2 and 6 times.
		int repeatCount = totalCellCount / (cvCount * regularSpan);

		for(int j = 0; j < repeatCount; ++j) {
			// Add a regular cell.
			for(int i = 0; i < cvCount; ++i) {
				ConditionValue cv = conditionStub.getConditionValueAt(i);
				cvId = cv.getId();
				addCells(conditionStubLayout, cvId, regularSpan, -1, regularSpan);
			}
		}
	}

	/**
	 * Arranges all action stubs in the specified list of action stubs in the
	 * decision table.
	 * 
	 * @param decisionTable - decision table .
	 * @param actionStubs - list of action stubs that needs to be rearranged in
	 *        the decision table.
	 * @return boolean true whether the action stubs are rearranged in the
	 *         decision table.
	 * @pre decisionTable != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean rearrangeActionStub(DecisionTable decisionTable, List actionStubs) {
		checkNull(decisionTable, "Decision Table");

		// Check for decision table.
		TableLayout tl = decisionTable.getTableLayout();

		if(tl == null) {
			throw new IllegalStateException("Decision table contains no table layout");
		}

		int hCellCount = 1;

		// Check for cell count and store value.
		ConditionStubLayout hcsl = tl.getHorizontalConditionStubLayout();
		if(hcsl != null) {
			hCellCount = hcsl.getCellCount();
		}

		// Store all action stubs layout present in decision table along with
		// there accociated id as a key.
		Map asRefIdVsAsl = new HashMap();
		int asCount = decisionTable.getActionStubCount();

		int aslCount = tl.getActionStubLayoutCount();

		// Each horizontal column holds its own block of asCount action stub layouts, and the
		// blocks are reordered one at a time.
		for(int i = 0; i < hCellCount; ++i) {
			asRefIdVsAsl.clear();

			// Temporarily delete the action stub layout but store action stubs
			// layout in a Map.
			for(int j = 0; j < asCount; ++j) {
				// Removing at the block start repeatedly empties the block in order.
				int index = i * asCount;
				ActionStubLayout asl = tl.getActionStubLayoutAt(index);
				String asId = asl.getActionStubId();
				asRefIdVsAsl.put(asId, asl);
				tl.removeActionStubLayoutAt(index);
			}

			// Insert action stubs layout to actionstubeLayout
			for(int j = 0; j < actionStubs.size(); ++j) {
				ActionStub as = (ActionStub) actionStubs.get(j);
				String id = as.getId();
				int insertIndex = (i * asCount) + j;
				ActionStubLayout asl = (ActionStubLayout) asRefIdVsAsl.get(id);
				aslCount = tl.getActionStubLayoutCount();
				// Ids that have no layout in this block are skipped, so the list may name stubs
				// not in the table.
				if(asl != null) {
					if(insertIndex < aslCount) {
						// Insert the action stub layout on to proper location.
						tl.addActionStubLayout(asl, insertIndex);
					} else {
						// Simply append the action stub layout.
						tl.addActionStubLayout(asl);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Arranges the condition stubs in decision table with the specified
	 * condition stub.
	 * 
	 * @param decisionTable - decision table whose condition stub needs to be
	 *        rearranged.
	 * @param horizontalConditionStub - horizontal condition stub.
	 * @param verticalConditionStub - list of vertical condition stubs.
	 * @pre decisionTable != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static void rearrangeConditionStubLayout(DecisionTable decisionTable, ConditionStub horizontalConditionStub, List verticalConditionStub) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();

		int asCount = decisionTable.getActionStubCount();

		List asList = new ArrayList(asCount);
		for(int i = 0; i < asCount; ++i) {
			ActionStub as = decisionTable.getActionStubAt(i);
			asList.add(as);
		}

		// Now rearrange decision table.
		String dt_guid_identifier = "DT";
		String guid = GUIDGenerator.generateGUID(dt_guid_identifier);
		// A new table is built with the same action stubs, and only its layout is kept. The stubs
		// passed in are also added to that temporary table.
		DecisionTable newDt = createDecisionTable(guid, horizontalConditionStub, verticalConditionStub, asList);

		TableLayout newTl = newDt.getTableLayout();

		decisionTable.setTableLayout(newTl);
		newDt = null;

		tl = decisionTable.getTableLayout();
	}

	private static void removeRedundantConditionValue(DecisionTable decisionTable, ConditionStubLayout conditionStubLayout) {
		String stubId = conditionStubLayout.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(stubId);

		int cvCount = cs.getConditionValueCount();
		int cellCount = conditionStubLayout.getCellCount();

		List redundantCv = new ArrayList();
		for(int i = 0; i < cvCount; ++i) {
			ConditionValue cv = cs.getConditionValueAt(i);
			String cvId = cv.getId();

			boolean isReferenced = false;
			for(int j = 0; j < cellCount; ++j) {
				Cell currCell = conditionStubLayout.getCell(j);
				String currRefId = currCell.getRefId();

				if(cvId.equals(currRefId)) {
					isReferenced = true;
					break;
				}
			}

			if(isReferenced == false) {
				redundantCv.add(cvId);
			}
		}

		// Remove the redundant ids.
		for(int i = 0; i < redundantCv.size(); ++i) {
			String cvId = (String) redundantCv.get(i);
			cs.removeConditionValue(cvId);
		}
	}

	/**
	 * Sets the specified action in a specified action com.melsanix.qrules.rom.Action stub will be
	 * actually modified.
	 * 
	 * @param actionStub - action stub whose action needs to be changed.
	 * @param oldAlias - old alias of the action stub.
	 * @param newAlias - new alias to be set to the action stub.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @pre actionStub != null && newAlias!= null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean setAction(ActionStub actionStub, Alias oldAlias, Alias newAlias, StringBuffer message) {
		checkNull(newAlias, "New alias");
		checkNull(actionStub, "Action stub");

		// Prepare action.
		Object actionObject = RomFactory.createAction(newAlias);

		String varName = newAlias.getVarName();
		String memberName = newAlias.getMemberName();

		// Safely assume its property.
		if(varName != null && varName.trim().length() != 0 && memberName == null) {
			( (Action) actionObject).setType(5);
		}

		String oldType = getActionArgumentType(actionStub.getAction());

		boolean isSuccessful = isActionValid(actionObject, message);
		boolean compatibile = true;

		// Check type compatibility against the old alias, or against the
		// argument type of the current action if no old alias is given.
		if(oldAlias != null) {
			compatibile = checkActionCompatibility(oldAlias, newAlias, message);
		} else {
			compatibile = checkActionCompatibility(oldType, newAlias, message);
		}

		isSuccessful = isSuccessful && compatibile;

		if(isSuccessful == false) {
			return false;
		}

		actionStub.setAction(actionObject);
		actionStub.setName("");
		return true;
	}

	/**
	 * Sets the specified action value at the specified cell in the decision
	 * table.
	 * 
	 * @param decisionTable - decision table.
	 * @param actionStub - action stub.
	 * @param hCellIndex - horizontal cell index.
	 * @param vCellIndex - vertical cell index.
	 * @param newValue - new value expression which is to be set.
	 * @pre decisionTable != null && actionStub != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static void setActionCellValue(DecisionTable decisionTable, final ActionStub actionStub, int hCellIndex, int vCellIndex, final Expression newValue) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		decisionTable.getTableLayout();
		ActionValueKey avk = getActionValueKey(decisionTable, hCellIndex, vCellIndex, null);

		// No value: remove the action value.
		if(newValue == null) {
			actionStub.removeActionValue(avk);
			return;
		}

		ActionValue av = actionStub.getActionValue(avk);
		if(av == null) {
			av = createActionValue(newValue, avk);
			actionStub.addActionValue(av);
		} else {
			av.setExpression(newValue);
		}

	}

	/**
	 * Sets the specified action value at the specified cell in the decision
	 * table.
	 * 
	 * @param decisionTable - decision table.
	 * @param actionStub - action stub.
	 * @param hCellIndex - horizontal cell index.
	 * @param vCellIndex - vertical cell index.
	 * @param newValue - new value which is to be set.
	 * @pre decisionTable != null && actionStub != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static void setActionCellValue(DecisionTable decisionTable, final ActionStub actionStub, int hCellIndex, int vCellIndex, String newValue) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		decisionTable.getTableLayout();
		ActionValueKey avk = getActionValueKey(decisionTable, hCellIndex, vCellIndex, null);

		// No value: remove the action value.
		if(newValue == null) {
			actionStub.removeActionValue(avk);
			return;
		}

		String javaType = "";

		// Find new return type.
		Object action = actionStub.getAction();
		if(action instanceof Action) {
			Action act = (Action) action;
			if(act.getType() == Action.EVALUATE) {
				javaType = act.getArgumentTypes()[0];
			}
		} else if(action instanceof XmlAction) {
			XmlAction act = (XmlAction) action;
			javaType = act.getArgumentTypes()[0];
		}

		ActionValue av = actionStub.getActionValue(avk);
		if(av == null) {
			av = createActionValue(newValue.trim(), javaType, avk);
			actionStub.addActionValue(av);
		} else {
			Expression exp = RomFactory.createPrimitiveExpression(newValue.trim(), javaType);
			av.setExpression(exp);
		}
	}

	/**
	 * Sets the specified value to the specified condition stub and at specified
	 * cell in the specified condition stub layout.
	 * 
	 * @param conditionStubLayout - Condition stub layout.
	 * @param condtionStub - condition stub.
	 * @param cellIndex - cell index.
	 * @param newValue - new value expression which is to be set.
	 * @param comarator - comarator.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	private static boolean setConditionCellValue(ConditionStubLayout conditionStubLayout, ConditionStub condtionStub, int cellIndex, Expression newValue, String comarator, StringBuffer message) {
		checkNull(conditionStubLayout, "Condition stub layout ");
		checkNull(condtionStub, "Condition stub ");

		boolean allreadyExist = false;
		String newCvId = "";
		boolean isReferenced = false;

		Cell cell = getVisibleCell(conditionStubLayout, cellIndex);
		int span = cell.getSpan();
		String refId = cell.getRefId();
		int visibleCellIndex = getVisibleCellIndex(conditionStubLayout, cellIndex);

		// First see whether new value already exists. If yes, set that cvId;
		int cvCount = condtionStub.getConditionValueCount();
		// The new value reuses an existing condition value whose text, comparator included,
		// matches, ignoring surrounding spaces.
		String newText = createConditionValue(newValue, comarator).toString().trim();
		for(int i = 0; i < cvCount; ++i) {
			ConditionValue cv = condtionStub.getConditionValueAt(i);
			String toString = cv.toString().trim();

			if(toString.equals(newText)) {
				allreadyExist = true;
				newCvId = cv.getId();
				break;
			}
		}

		if(allreadyExist == false) {
			ConditionValue cv = createConditionValue(newValue, comarator);
			newCvId = cv.getId();
			condtionStub.addConditionValue(cv);
		}

		// Set the reference id of all relevant cells.
		for(int i = 0; i < span; ++i) {
			Cell celli = conditionStubLayout.getCell(visibleCellIndex + i);

			celli.setRefId(newCvId);
		}

		// Check whether orignal value is referenced by any cell. If not remove
		// it.
		int cellCount = conditionStubLayout.getCellCount();
		for(int i = 0; i < cellCount; ++i) {
			Cell currCell = conditionStubLayout.getCell(i);
			String currRefId = currCell.getRefId();

			if(refId.equals(currRefId)) {
				isReferenced = true;
				break;
			}
		}

		if(isReferenced == false) {
			condtionStub.removeConditionValue(refId);
		}

		return true;
	}

	/**
	 * Sets the specified value to the specified condition stub and at specified
	 * cell in the specified condition stub layout.
	 * 
	 * @param conditionStubLayout - Condition stub layout.
	 * @param conditionStub - condition stub
	 * @param cellIndex - cell index.
	 * @param newValue - new value which is to be set.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	private static boolean setConditionCellValue(ConditionStubLayout conditionStubLayout, ConditionStub conditionStub, int cellIndex, String newValue, StringBuffer message) {
		checkNull(conditionStubLayout, "Condition stub layout ");
		checkNull(conditionStub, "Condition stub ");

		boolean allreadyExist = false;
		String newCvId = "";
		boolean isReferenced = false;

		Cell cell = getVisibleCell(conditionStubLayout, cellIndex);
		int span = cell.getSpan();
		String refId = cell.getRefId();
		int visibleCellIndex = getVisibleCellIndex(conditionStubLayout, cellIndex);

		// First see whether new value already exists. If yes, set that cvId;
		int cvCount = conditionStub.getConditionValueCount();
		for(int i = 0; i < cvCount; ++i) {
			ConditionValue cv = conditionStub.getConditionValueAt(i);

			// Values that do not parse are skipped here. A failure is reported when the new value
			// is created.
			try {
				ConditionValue tempCv = createConditionValue(newValue, conditionStub.getType());
				if(cv.equals(tempCv)) {
					allreadyExist = true;
					newCvId = cv.getId();
					break;
				}
			} catch(ParseException e) {
			}
		}

		if(allreadyExist == false) {
			String csType = conditionStub.getType();
			try {
				ConditionValue cv = createConditionValue(newValue.trim(), csType);
				newCvId = cv.getId();
				conditionStub.addConditionValue(cv);
			} catch(ParseException e) {
				if(message != null) {
					message.append(getParseExceptionMessage(csType));
				}
				return false;
			}
		}

		// Set the reference id of all relevant cells.
		for(int i = 0; i < span; ++i) {
			Cell celli = conditionStubLayout.getCell(visibleCellIndex + i);

			celli.setRefId(newCvId);
		}

		// Check whether orignal value is referenced by any cell. If not remove
		// it.
		int cellCount = conditionStubLayout.getCellCount();
		for(int i = 0; i < cellCount; ++i) {
			Cell currCell = conditionStubLayout.getCell(i);
			String currRefId = currCell.getRefId();

			if(refId.equals(currRefId)) {
				isReferenced = true;
				break;
			}
		}

		if(isReferenced == false) {
			conditionStub.removeConditionValue(refId);
		}

		return true;
	}

	/**
	 * Sets the specified alias to the lvalue a specified condition stub.
	 * 
	 * @param conditionStub - condition stub whose lvalue needs to be changed.
	 * @param alias - alias to be set to the lvalue of the condition stub.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @pre conditionStub != null && alias != null
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean setConditionStubLValue(ConditionStub conditionStub, Alias alias, StringBuffer message) {
		checkNull(alias, "alias");
		checkNull(conditionStub, "condition stub");

		String retType = alias.getReturnType();

		boolean prim = PrimitiveUtil.canBeTreatedAsPrimitive(retType);
		boolean isDate = PrimitiveUtil.canBeTreatedAsDate(retType);
		if(!prim && !isDate) {
			if(message != null) {
				message.append("Non primitive return type is not " + "supported for conditionstub LValue");
			}
			return false;
		}

		// Check for type compatiblity.
		String oldRetType = conditionStub.getType();
		// The stub's type must stay the same, because existing condition values were parsed with
		// it.
		if(oldRetType.equals(retType) == false) {
			String errorMessage = new StringBuffer("Requested change is not type compatible with the \n").append("existing condition stub .\nCurrent Return Type :").append(oldRetType).append(" .\n").append("New Return Type :").append(retType).append(" .").toString();
			if(message != null) {
				message.append(errorMessage);
			}
			return false;
		}

		Expression exp = RomFactory.createExpression(alias);
		conditionStub.setLValue(exp);
		conditionStub.setName("");

		return true;
	}

	/**
	 * Sets the specified value at the specified cell in the horizontal
	 * condition stub layout of the decision table.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index.
	 * @param newValue - new value expression which is to be set.
	 * @param comprator - comparator.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean setHConditionCellValue(DecisionTable decisionTable, int hCellIndex, Expression newValue, String comprator, StringBuffer message) {
		boolean isSuccessful = canSetHConditionValue(decisionTable, hCellIndex, newValue, comprator, message);
		if(isSuccessful == false) {
			return false;
		}

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();

		// Get old condition stub and value.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);
		int csIndex = getConditionStubIndex(decisionTable, csId);

		// Store current action values with associated action stub.
		Map avsVsAs = getAllActionValuesOfCol(decisionTable, hCellIndex);

		isSuccessful = setConditionCellValue(csl, cs, hCellIndex, newValue, comprator, message);

		// Restore action values.
		Cell cell = getVisibleCell(csl, hCellIndex);
		String refId = cell.getRefId();
		updateActionValue(avsVsAs, csIndex, refId);

		return isSuccessful;
	}

	/**
	 * Sets the specified value at the specified cell in the horizontal
	 * condition stub layout of the decision table.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @param newValue - new value which is to be set.
	 * @return true if operation can be done successfully; false otherwise.
	 */
	public static boolean setHConditionCellValue(DecisionTable decisionTable, final int hCellIndex, Expression newValue, StringBuffer message) {
		String comparator = "Equals";
		// This call throws on a null value before anything is changed.
		createConditionValue(newValue, comparator);

		boolean isSuccessful = canSetHConditionValue(decisionTable, hCellIndex, newValue, comparator, message);
		if(isSuccessful == false) {
			return false;
		}

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();

		// Get old condition stub and value.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);
		int csIndex = getConditionStubIndex(decisionTable, csId);

		// Store current action values with associated action stub.
		Map avsVsAs = getAllActionValuesOfCol(decisionTable, hCellIndex);

		isSuccessful = setConditionCellValue(csl, cs, hCellIndex, newValue, comparator, message);

		// Restore action values.
		Cell cell = getVisibleCell(csl, hCellIndex);
		String refId = cell.getRefId();
		updateActionValue(avsVsAs, csIndex, refId);

		return isSuccessful;
	}

	/**
	 * Sets the specified value at the specified cell in the horizontal
	 * condition stub layout of the decision table.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index.
	 * @param newValue - new value which is to be set.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 */
	public static boolean setHConditionCellValue(DecisionTable decisionTable, int hCellIndex, String newValue, StringBuffer message) {
		boolean isSuccessful = canSetHConditionValue(decisionTable, hCellIndex, newValue.trim(), message);
		if(isSuccessful == false) {
			return false;
		}

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();

		// Get old condition stub and value.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);
		int csIndex = getConditionStubIndex(decisionTable, csId);

		// Store current action values with associated action stub.
		Map avsVsAs = getAllActionValuesOfCol(decisionTable, hCellIndex);

		isSuccessful = setConditionCellValue(csl, cs, hCellIndex, newValue.trim(), message);

		// Restore action values.
		Cell cell = getVisibleCell(csl, hCellIndex);
		String refId = cell.getRefId();
		updateActionValue(avsVsAs, csIndex, refId);

		return isSuccessful;
	}

	/**
	 * Sets the horizontal condition stub layout of the specified decision
	 * table.
	 * 
	 * @param decisionTable - decision table..
	 * @param conditionStub - horizontal condition stub. If null, existing value
	 *        is removed.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean setHConditionStub(DecisionTable decisionTable, final ConditionStub conditionStub, StringBuffer message) {
		checkNull(decisionTable, "Decision table");

		TableLayout tl = decisionTable.getTableLayout();
		if(tl == null) {
			throw new IllegalStateException("Decision table contains no table layout");
		}

		// A null stub removes the current horizontal stub.
		if(conditionStub == null) {
			// Null removes the horizontal condition stub.
			return deleteHConditionStub(decisionTable, message);
		}

		String stubId = conditionStub.getId();

		// Any existing horizontal stub is dropped first, so the values read next are keyed on
		// vertical stubs only.
		deleteHConditionStub(decisionTable, message);
		Map avsVsAs = getAllActionValuesOfCol(decisionTable, -1);

		int cvCount = conditionStub.getConditionValueCount();
		ConditionStubLayout csl = createCStubLayout(conditionStub, cvCount, 1, 0);
		tl.setHorizontalConditionStubLayout(csl);
		decisionTable.addConditionStub(conditionStub);

		int csIndex = getConditionStubIndex(decisionTable, stubId);

		int asCount = decisionTable.getActionStubCount();

		// Create duplicate action values with same values.
		for(int i = 0; i < cvCount; ++i) {
			ConditionValue cv = conditionStub.getConditionValueAt(i);
			String cvId = cv.getId();
			// The first horizontal value reuses the existing action values. Every further value
			// gets cloned copies with new ids.
			if(i == 0) {
				updateActionValue(avsVsAs, csIndex, cvId);
			} else {
				addDuplicateActionValues(avsVsAs, csIndex, cvId);
			}
			// For every value after the first, a new block of action stub layouts is appended,
			// copying ids and widths of the first block.
			for(int j = 0; (i > 0) && (j < asCount); ++j) {
				// Copy the layouts of the first horizontal cell.
				ActionStubLayout asl = tl.getActionStubLayoutAt(j);
				String asId = asl.getActionStubId();
				int width = asl.getWidth();
				ActionStubLayout newAsl = new ActionStubLayout();
				newAsl.setActionStubId(asId);
				newAsl.setWidth(width);
				tl.addActionStubLayout(newAsl);
			}
		}

		return true;
	}

	/**
	 * Sets the specified value at the specified cell in the specified condition
	 * stub layout.
	 * 
	 * @param decisionTable - decision table.
	 * @param cslIndex - condition stub layout index.
	 * @param vCellIndex - vertical cell index.
	 * @param newValue - new value expression which is to be set.
	 * @param comarator - comarator.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean setVConditionCellValue(DecisionTable decisionTable, final int cslIndex, final int vCellIndex, Expression newValue, String comarator, StringBuffer message) {
		createConditionValue(newValue, comarator);

		boolean isSuccessful = canSetVConditionValue(decisionTable, cslIndex, vCellIndex, newValue, comarator, message);
		if(isSuccessful == false) {
			return false;
		}

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(cslIndex);

		// Get old condition stub and value.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);
		int csIndex = getConditionStubIndex(decisionTable, csId);

		// Store current action values with associated action stub.
		Map avsVsAs = getAllActionValuesOfLogicalRow(decisionTable, cslIndex, vCellIndex);

		isSuccessful = setConditionCellValue(csl, cs, vCellIndex, newValue, comarator, message);

		// Restore action values.
		Cell cell = getVisibleCell(csl, vCellIndex);
		String refId = cell.getRefId();
		updateActionValue(avsVsAs, csIndex, refId);

		return isSuccessful;
	}

	/**
	 * Sets the specified value at the specified cell in the specified condition
	 * stub layout.
	 * 
	 * @param decisionTable - decision table.
	 * @param cslIndex - condition stub layout index
	 * @param vCellIndex - vertical cell index.
	 * @param newValue - new value which is to be set.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean setVConditionCellValue(DecisionTable decisionTable, int cslIndex, int vCellIndex, Expression newValue, StringBuffer message) {
		String comparator = "Equals";
		createConditionValue(newValue, comparator);

		boolean isSuccessful = canSetVConditionValue(decisionTable, cslIndex, vCellIndex, newValue, comparator, message);

		if(isSuccessful == false) {
			return false;
		}

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(cslIndex);

		// Get old condition stub and value.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);
		int csIndex = getConditionStubIndex(decisionTable, csId);

		// Store current action values with associated action stub.
		Map avsVsAs = getAllActionValuesOfLogicalRow(decisionTable, cslIndex, vCellIndex);

		isSuccessful = setConditionCellValue(csl, cs, vCellIndex, newValue, comparator, message);

		// Restore action values.
		Cell cell = getVisibleCell(csl, vCellIndex);
		String refId = cell.getRefId();
		updateActionValue(avsVsAs, csIndex, refId);

		return isSuccessful;
	}

	/**
	 * Sets the specified value at the specified cell in the specified condition
	 * stub layout.
	 * 
	 * @param decisionTable - decision table.
	 * @param cslIndex - condition stub layout index.
	 * @param vCellIndex - vertical cell index.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @param newValue - new value which is to be set.
	 * @return true if operation can be done successfully; false otherwise.
	 */
	public static boolean setVConditionCellValue(DecisionTable decisionTable, int cslIndex, int vCellIndex, String newValue, StringBuffer message) {
		boolean isSuccessful = canSetVConditionValue(decisionTable, cslIndex, vCellIndex, newValue.trim(), message);
		if(isSuccessful == false) {
			return false;
		}

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(cslIndex);

		// Get old condition stub and value.
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);
		int csIndex = getConditionStubIndex(decisionTable, csId);

		// Store current action values with associated action stub.
		Map avsVsAs = getAllActionValuesOfLogicalRow(decisionTable, cslIndex, vCellIndex);

		isSuccessful = setConditionCellValue(csl, cs, vCellIndex, newValue.trim(), message);

		// Restore action values.
		Cell cell = getVisibleCell(csl, vCellIndex);
		String refId = cell.getRefId();
		updateActionValue(avsVsAs, csIndex, refId);

		return isSuccessful;
	}

	/**
	 * Splits the value in the specified cell in the horizontal condition stub
	 * layout in the specified decision table.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index.
	 * @param newValue - new value which is to be set.
	 * @param comarator - comarator.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean splitHCell(DecisionTable decisionTable, int hCellIndex, Expression newValue, String comarator, StringBuffer message) {
		ConditionValue cv = createConditionValue(newValue, comarator);

		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();

		if(newValue == null) {
			String mess = "New value can not be null";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		boolean hasHoriz = tl.hasHorizontalConditionStub();
		if(hasHoriz == false) {
			String mess = "No horizontal condition stub found in the Decision" + " Table";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		boolean isSuccessful = canAddHConditionCellValue(decisionTable, hCellIndex, newValue, comarator, message);
		if(isSuccessful == false) {
			return false;
		}

		// Store current action values with associated action stub.
		Map avsVsAs = getAllActionValuesOfCol(decisionTable, hCellIndex);

		// Add new condition value.
		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);
		cs.addConditionValue(cv);

		// Add new cell with a span of one.
		Cell newCell = createCell(1, cv.getId());
		// The new horizontal cell goes directly after the split cell.
		csl.addCell(newCell, hCellIndex + 1);

		// Restore action values.
		int csIndex = getConditionStubIndex(decisionTable, csId);
		addDuplicateActionValues(avsVsAs, csIndex, cv.getId());

		// Add duplicate action stub layout from hcell index.
		int asCount = decisionTable.getActionStubCount();
		for(int i = 0; i < asCount; ++i) {
			ActionStubLayout asl = new ActionStubLayout();
			ActionStub as = decisionTable.getActionStubAt(i);
			asl.setActionStubId(as.getId());
			asl.setWidth(DEFAULT_WIDTH);
			// The new block of action stub layouts is inserted at the start of the split column's
			// block.
			int aslIndex = (hCellIndex * asCount) + i;
			tl.addActionStubLayout(asl, aslIndex);
		}

		return true;
	}

	/**
	 * Splits the value in the specified cell in the horizontal condition stub
	 * layout in the specified decision table.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index.
	 * @param newValue - new value which is to be set.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean splitHCell(DecisionTable decisionTable, final int hCellIndex, Expression newValue, StringBuffer message) {
		ConditionValue cv = createConditionValue(newValue, "Equals");

		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();

		if(newValue == null) {
			String mess = "New value can not be null";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		boolean hasHoriz = tl.hasHorizontalConditionStub();
		if(hasHoriz == false) {
			String mess = "No horizontal condition stub found in the Decision" + " Table";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		boolean isSuccessful = canAddHConditionCellValue(decisionTable, hCellIndex, newValue, "Equals", message);

		if(isSuccessful == false) {
			return false;
		}

		// Store current action values with associated action stub.
		Map avsVsAs = getAllActionValuesOfCol(decisionTable, hCellIndex);

		// Add new condition value.
		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);
		cs.addConditionValue(cv);

		// Add new cell with a span of one.
		Cell newCell = createCell(1, cv.getId());
		csl.addCell(newCell, hCellIndex + 1);

		// Restore action values.
		int csIndex = getConditionStubIndex(decisionTable, csId);
		addDuplicateActionValues(avsVsAs, csIndex, cv.getId());

		// Add duplicate action stub layout from hcell index.
		int asCount = decisionTable.getActionStubCount();
		for(int i = 0; i < asCount; ++i) {
			ActionStubLayout asl = new ActionStubLayout();
			ActionStub as = decisionTable.getActionStubAt(i);
			asl.setActionStubId(as.getId());
			asl.setWidth(DEFAULT_WIDTH);
			int aslIndex = (hCellIndex * asCount) + i;
			tl.addActionStubLayout(asl, aslIndex);
		}
		return true;
	}

	/**
	 * Splits the value in the specified cell in the horizontal condition stub
	 * layout in the specified decision table.
	 * 
	 * @param decisionTable - decision table.
	 * @param hCellIndex - horizontal cell index.
	 * @param newValue - new value which is to be set.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean splitHCell(DecisionTable decisionTable, int hCellIndex, String newValue, StringBuffer message) {
		// Check for decision table.
		validateDecisionTable(decisionTable);

		TableLayout tl = decisionTable.getTableLayout();

		if(newValue == null) {
			String mess = "New value can not be null";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		boolean hasHoriz = tl.hasHorizontalConditionStub();
		if(hasHoriz == false) {
			String mess = "No horizontal condition stub found in the Decision" + " Table";
			if(message != null) {
				message.append(mess);
			}
			return false;
		}

		boolean isSuccessful = canAddHConditionCellValue(decisionTable, hCellIndex, newValue.trim(), message);
		if(isSuccessful == false) {
			return false;
		}

		// Store current action values with associated action stub.
		Map avsVsAs = getAllActionValuesOfCol(decisionTable, hCellIndex);

		// Add new condition value.

		ConditionStubLayout csl = tl.getHorizontalConditionStubLayout();
		String csId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(csId);
		int csIndex;

		String csType = cs.getType();
		try {
			ConditionValue cv = createConditionValue(newValue.trim(), csType);
			cs.addConditionValue(cv);

			// Add new cell with a span of one.
			Cell newCell = createCell(1, cv.getId());
			csl.addCell(newCell, hCellIndex + 1);

			// Restore action values.
			csIndex = getConditionStubIndex(decisionTable, csId);
			addDuplicateActionValues(avsVsAs, csIndex, cv.getId());

		} catch(ParseException e) {
			if(message != null) {
				message.append(getParseExceptionMessage(csType));
			}
			return false;
		}

		// Add duplicate action stub layout from hcell index.
		int asCount = decisionTable.getActionStubCount();
		for(int i = 0; i < asCount; ++i) {
			ActionStubLayout asl = new ActionStubLayout();
			ActionStub as = decisionTable.getActionStubAt(i);
			asl.setActionStubId(as.getId());
			asl.setWidth(DEFAULT_WIDTH);
			int aslIndex = (hCellIndex * asCount) + i;
			tl.addActionStubLayout(asl, aslIndex);
		}

		return true;
	}

	/**
	 * Splits the specified value at the specified index in the specified
	 * condition stub layout, for the specified condition stub.
	 * 
	 * @param decisionTable - decision table.
	 * @param conditionStubLayoutIndex - condition stub layout index.
	 * @param vCellIndex - vertical cell index.
	 * @param newValue - new value expression which is to be set.
	 * @param comarator - comarator.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean splitVCell(DecisionTable decisionTable, final int conditionStubLayoutIndex, final int vCellIndex, Expression newValue, String comarator, StringBuffer message) {
		ConditionValue temp = createConditionValue(newValue, comarator);

		// Check for decision table.
		boolean isSuccessful = canAddVConditionCellValue(decisionTable, conditionStubLayoutIndex, vCellIndex, newValue, comarator, message);

		if(isSuccessful == false) {
			return false;
		}

		// Store action values.
		Map avsVsAs = getAllActionValuesOfLogicalRow(decisionTable, conditionStubLayoutIndex, vCellIndex);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(conditionStubLayoutIndex);

		String stubId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(stubId);

		// Find visible cell index and get span/ node text.
		int visibleCellIndex = getVisibleCellIndex(csl, vCellIndex);
		Cell visibleCell = getVisibleCell(csl, vCellIndex);

		int visibleCellspan = visibleCell.getSpan();
		int lastCellIndex = visibleCellIndex + (visibleCellspan - 1);

		// Prepare condition value and add.
		String cvId = cs.getConditionValueIdFor(newValue, comarator);
		if(cvId == null) {
			// No existing cvId found, create a new one.
			ConditionValue cv = temp;
			cvId = cv.getId();
			cs.addConditionValue(cv);
		}

		// Do following for earlier condition stubs too.
		for(int i = 0; i < conditionStubLayoutIndex; ++i) {
			ConditionStubLayout csli = tl.getVerticalConditionStubLayoutAt(i);
			int celliIndex = lastCellIndex;
			Cell celli = getVisibleCell(csli, celliIndex);
			celliIndex = getVisibleCellIndex(csli, celliIndex);

			int spani = celli.getSpan();
			// The negative first span tells addCells to continue the group above the insertion
			// point instead of starting a new visible cell.
			addCells(csli, null, -spani, celliIndex + spani, visibleCellspan);
		}
		// The new value gets a group of the same size as the split cell, placed right below it.
		addCells(csl, cvId, visibleCellspan, lastCellIndex + 1, visibleCellspan);

		// Do following for later condition stubs too.
		int cslCount = tl.getVerticalConditionStubLayoutCount();
		// Layouts to the right repeat their cells for the new rows, spans and refs unchanged, so
		// the inner breakdown is the same under both values.
		for(int i = conditionStubLayoutIndex + 1; i < cslCount; ++i) {
			ConditionStubLayout csli = tl.getVerticalConditionStubLayoutAt(i);

			for(int j = 0; j < visibleCellspan; ++j) {
				Cell oldCell = csli.getCell(visibleCellIndex + j);
				String oldRefId = oldCell.getRefId();
				int oldSpan = oldCell.getSpan();
				Cell duplicate = createCell(oldSpan, oldRefId);
				csli.addCell(duplicate, lastCellIndex + j + 1);
			}
		}

		// Restore action values.
		int csIndex = getConditionStubIndex(decisionTable, stubId);
		// The action values of the split rows are cloned with the new value in this stub's key
		// slot.
		addDuplicateActionValues(avsVsAs, csIndex, cvId);

		return true;
	}

	/**
	 * Splits the specified value at the specified index in the specified
	 * condition stub layout, for the specified condition stub.
	 * 
	 * @param decisionTable - decision table.
	 * @param conditionStubLayoutIndex - condition stub layout index.
	 * @param verticalCellIndex - vertical cell index.
	 * @param newValue - new value which is to be set.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 * @exception IllegalArgumentException If precondition is violated.
	 */
	public static boolean splitVCell(DecisionTable decisionTable, int conditionStubLayoutIndex, int verticalCellIndex, Expression newValue, StringBuffer message) {
		String coparator = "Equals";
		ConditionValue temp = createConditionValue(newValue, coparator);

		// Check for decision table.
		boolean isSuccessful = canAddVConditionCellValue(decisionTable, conditionStubLayoutIndex, verticalCellIndex, newValue, coparator, message);
		if(isSuccessful == false) {
			return false;
		}

		// Store action values.
		Map avsVsAs = getAllActionValuesOfLogicalRow(decisionTable, conditionStubLayoutIndex, verticalCellIndex);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(conditionStubLayoutIndex);

		String stubId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(stubId);

		// Find visible cell index and get span/ node text.
		int visibleCellIndex = getVisibleCellIndex(csl, verticalCellIndex);
		Cell visibleCell = getVisibleCell(csl, verticalCellIndex);

		int visibleCellspan = visibleCell.getSpan();
		int lastCellIndex = visibleCellIndex + (visibleCellspan - 1);

		// Prepare condition value and add.
		String cvId = cs.getConditionValueIdFor(temp.toString().trim());
		if(cvId == null) {
			// No existing cvId found, create a new one.
			ConditionValue cv = temp;
			cvId = cv.getId();
			cs.addConditionValue(cv);
		}

		// Do following for earlier condition stubs too.
		for(int i = 0; i < conditionStubLayoutIndex; ++i) {
			ConditionStubLayout csli = tl.getVerticalConditionStubLayoutAt(i);
			int celliIndex = lastCellIndex;
			Cell celli = getVisibleCell(csli, celliIndex);
			celliIndex = getVisibleCellIndex(csli, celliIndex);

			int spani = celli.getSpan();
			addCells(csli, null, -spani, celliIndex + spani, visibleCellspan);
		}
		addCells(csl, cvId, visibleCellspan, lastCellIndex + 1, visibleCellspan);

		// Do following for later condition stubs too.
		int cslCount = tl.getVerticalConditionStubLayoutCount();
		for(int i = conditionStubLayoutIndex + 1; i < cslCount; ++i) {
			ConditionStubLayout csli = tl.getVerticalConditionStubLayoutAt(i);

			for(int j = 0; j < visibleCellspan; ++j) {
				Cell oldCell = csli.getCell(visibleCellIndex + j);
				String oldRefId = oldCell.getRefId();
				int oldSpan = oldCell.getSpan();
				Cell duplicate = createCell(oldSpan, oldRefId);
				csli.addCell(duplicate, lastCellIndex + j + 1);
			}
		}

		// Restore action values.
		int csIndex = getConditionStubIndex(decisionTable, stubId);
		addDuplicateActionValues(avsVsAs, csIndex, cvId);

		return true;
	}

	/**
	 * Splits the specified value at the specified index in the specified
	 * condition stub layout, for the specified condition stub.
	 * 
	 * @param decisionTable - decision table.
	 * @param conditionStubLayoutIndex - condition stub layout index.
	 * @param verticalCellIndex - vertical cell index.
	 * @param newValue - new value which is to be set.
	 * @param message - if operation can not be completed, then gives reason for
	 *        the same.
	 * @return true if operation can be done successfully; false otherwise.
	 */
	public static boolean splitVCell(DecisionTable decisionTable, int conditionStubLayoutIndex, int verticalCellIndex, String newValue, StringBuffer message) {
		// Check for decision table.
		boolean isSuccessful = canAddVConditionCellValue(decisionTable, conditionStubLayoutIndex, verticalCellIndex, newValue.trim(), message);
		if(isSuccessful == false) {
			return false;
		}

		// Store action values.
		Map avsVsAs = getAllActionValuesOfLogicalRow(decisionTable, conditionStubLayoutIndex, verticalCellIndex);

		TableLayout tl = decisionTable.getTableLayout();
		ConditionStubLayout csl = tl.getVerticalConditionStubLayoutAt(conditionStubLayoutIndex);

		String stubId = csl.getConditionStubId();
		ConditionStub cs = decisionTable.getConditionStub(stubId);

		// Find visible cell index and get span/ node text.
		int visibleCellIndex = getVisibleCellIndex(csl, verticalCellIndex);
		Cell visibleCell = getVisibleCell(csl, verticalCellIndex);

		int visibleCellspan = visibleCell.getSpan();
		int lastCellIndex = visibleCellIndex + (visibleCellspan - 1);

		// Prepare condition value and add.
		String cvId = cs.getConditionValueIdFor(newValue.trim());
		if(cvId == null) {
			String csType = cs.getType();
			try {
				// No existing cvId found, create a new one.
				ConditionValue cv = createConditionValue(newValue.trim(), csType);
				cvId = cv.getId();
				cs.addConditionValue(cv);
			} catch(ParseException e) {
				if(message != null) {
					message.append(getParseExceptionMessage(csType));
				}

				return false;
			}
		}

		// Do following for earlier condition stubs too.
		for(int i = 0; i < conditionStubLayoutIndex; ++i) {
			ConditionStubLayout csli = tl.getVerticalConditionStubLayoutAt(i);
			int celliIndex = lastCellIndex;
			Cell celli = getVisibleCell(csli, celliIndex);
			celliIndex = getVisibleCellIndex(csli, celliIndex);

			int spani = celli.getSpan();
			addCells(csli, null, -spani, celliIndex + spani, visibleCellspan);
		}
		addCells(csl, cvId, visibleCellspan, lastCellIndex + 1, visibleCellspan);

		// Do following for later condition stubs too.
		int cslCount = tl.getVerticalConditionStubLayoutCount();
		for(int i = conditionStubLayoutIndex + 1; i < cslCount; ++i) {
			ConditionStubLayout csli = tl.getVerticalConditionStubLayoutAt(i);

			for(int j = 0; j < visibleCellspan; ++j) {
				Cell oldCell = csli.getCell(visibleCellIndex + j);
				String oldRefId = oldCell.getRefId();
				int oldSpan = oldCell.getSpan();
				Cell duplicate = createCell(oldSpan, oldRefId);
				csli.addCell(duplicate, lastCellIndex + j + 1);
			}
		}

		// Restore action values.
		int csIndex = getConditionStubIndex(decisionTable, stubId);
		addDuplicateActionValues(avsVsAs, csIndex, cvId);

		return true;
	}

	/**
	 * Updates the action Values. Redundant values are eliminated.
	 * 
	 * @param avsVsAs - map having action values and action stubs.
	 * @param index - index of the condition value.
	 * @param refId - reference id of the condition value.
	 */
	private static void updateActionValue(Map avsVsAs, int index, String refId) {
		Iterator it = avsVsAs.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) it.next();
			ActionValue av = (ActionValue) mapEntry.getKey();
			ActionStub as = (ActionStub) mapEntry.getValue();

			ActionValueKey avk = av.getActionValueKey(null);
			ActionValue av_check = as.getActionValue(avk);

			// Only values still present under their stored key are moved. Values removed earlier
			// in the operation are not revived.
			if(av_check != null) {
				// Remove 'cause av can be the one which is being added back.
				as.removeActionValue(avk);

				// Set index as desired.
				if(refId != null) {
					// Sets the slot for a changed or inserted condition stub. A null refId removes
					// the slot, for a deleted stub.
					av.setConditionValueIdAt(index, refId);
				} else {
					// Delete index.
					av.removeConditionValueRefIdAt(index);
				}

				avk = av.getActionValueKey(null);

				if(as.getActionValue(avk) == null) {
					as.addActionValue(av);
				}
			}
		}
	}

	/**
	 * Validates a decision table. Checks for atleast one condition stub, each
	 * condition stub having atleast one condition value, atleast one action
	 * stub and atleast one vertical condition stub layout.
	 * 
	 * @param decisionTable - decision table.
	 * @exception IllegalArgumentException If decision table is null.
	 * @exception IllegalStateException If any of the checks fails.
	 */
	private static void validateDecisionTable(DecisionTable decisionTable) {
		checkNull(decisionTable, "Decision table");

		TableLayout tl = decisionTable.getTableLayout();

		if(tl == null) {
			throw new IllegalStateException("Decision table contains no table layout");
		}

		int csCount = decisionTable.getConditionStubCount();

		if(csCount < 1) {
			throw new IllegalStateException("Decision table must contains atleast one condition stub");
		}

		for(int i = 0; i < csCount; ++i) {
			ConditionStub cs = decisionTable.getConditionStubAt(i);
			int cvCount = cs.getConditionValueCount();

			if(cvCount < 1) {
				throw new IllegalStateException("Condition stub must contains at least one condition value");
			}
		}

		int asCount = decisionTable.getActionStubCount();
		if(asCount < 1) {
			throw new IllegalStateException("Decision table must contains atleast one action stub");
		}

		int vcslCount = tl.getVerticalConditionStubLayoutCount();
		if(vcslCount < 1) {
			throw new IllegalStateException("Decision table must contains atleast one vertical condition stub layout");
		}
	}

}
