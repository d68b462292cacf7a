/*
 * Models a conditional task action as an if piece, a list of else-if pieces and the else branch's
 * task actions, reporting kind code 6.
 */
package com.melsanix.qrules.eventdetails.flow;

import java.util.Iterator;
import java.util.List;

public class ConditionalTAEventDetails extends AbstractTaskActionEventDetails {
	protected ConditionalTAPieceEventDetails iftaskActionDetails;
	protected List elseifPiecesEventDetails;
	protected List elseTaskActionsEventDetails;

	private int type = 6;

	public ConditionalTAPieceEventDetails getIfConditionalEventDetails() {
		return iftaskActionDetails;
	}

	/**
	 * Counts only the else-if pieces, not the if piece, so an if with an empty else-if list gives
	 * 0.
	 */
	public int getElseIfTAEventDetailsCount() {
		return elseifPiecesEventDetails.size();
	}

	public Iterator getElseIfEventDetails() {
		return elseifPiecesEventDetails.iterator();
	}

	/**
	 * Iterates elseTaskActionsEventDetails, which holds the else branch only, not the if or
	 * else-if actions.
	 */
	public Iterator getTaskActionEventDetails() {
		return elseTaskActionsEventDetails.iterator();
	}

	public int getTaskActionType() {
		return type;
	}
}
