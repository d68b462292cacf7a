package com.melsanix.qrules.rom;

/**
 * 
 * This class is a representation of an action (with only a reference ID to the
 * actual action)
 * 
 */
public class RefAction extends AbstractROMObject {
	/**
	 * Index into RA_TYPES; the type values must stay aligned with that array.
	 */
	public static final int RA_EVALUATE_DECISION_TABLE = 0;

	public static final String[] RA_TYPES = { "Evaluate-DecisionTable" };

	private String fRefId = "";

	/**
	 * -1 means no type has been set; toString throws ArrayIndexOutOfBoundsException until setType
	 * is called.
	 */
	private int fType = -1;

	public RefAction() {
		super();
	}

	/**
	 * @see java.lang.Object#clone()
	 */

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * @see com.melsanix.qrules.rom.AbstractROMObject#doRecursive(com.melsanix.qrules.rom.RecursiveOperation)
	 */

	public void doRecursive(RecursiveOperation operation) {
		operation.operateOnRefAction(this);
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */

	public boolean equals(Object object) {
		if (!(object instanceof RefAction))
			return false;
		if (this == object)
			return true;
		RefAction refAction = (RefAction) object;
		String refId = refAction.getRefId();
		int type = refAction.getType();
		// A null id fails here with NullPointerException if setRefId(null) was used. hashCode is
		// not overridden, so hash-based collections do not honour this equality.
		if (fRefId.equals(refId) && fType == type)
			return true;
		return false;
	}

	/** get action Id reference */
	public String getRefId() {
		return fRefId;
	}

	/** get type of action */
	public int getType() {
		return fType;
	}

	/** set action Id reference */
	public void setRefId(String refId) {
		fRefId = refId;
	}

	/** set type of action using an int */
	public void setType(int type) {
		fType = type;
	}

	/** set type of action using a string; unknown names give type 0 */
	public void setType(String strType) {
		// An unknown or null name falls back to 0, which is Evaluate-DecisionTable, and never
		// gives -1.
		int type = 0;
		for (int i = 0; i < RA_TYPES.length; i++) {
			if (RA_TYPES[i].equalsIgnoreCase(strType)) {
				type = i;
				break;
			}
		}
		fType = type;
	}

	public String toString() {
		// Throws ArrayIndexOutOfBoundsException for a type outside 0..RA_TYPES.length-1, including
		// the initial -1.
		return "RefAction: " + fRefId + " type " + RA_TYPES[fType];
	}

}
