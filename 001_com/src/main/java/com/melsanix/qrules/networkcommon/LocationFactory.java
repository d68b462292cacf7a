package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.rom.IROMObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Location for a rule element by walking its parent links up to the root.
 */
public class LocationFactory {
	/**
	 * Creates a Location to represent the given location of the associated rule element.
	 * 
	 * @param contr the rule element to locate; must not be null
	 * @return A built Location object.
	 */
	public static Location createLocation(IROMObject contr) {
		if (contr == null)
			throw new IllegalArgumentException("romObject must not be null");
		List hierarchy = new ArrayList();
		IROMObject tmp = contr;
		while (tmp != null) {
			hierarchy.add(tmp);
			tmp = tmp.getParent();
		}
		ROMLocationFinderStack newStack = new ROMLocationFinderStack();
		// Parents are pushed from the root downward, so the stack's current location ends at the
		// given element.
		for (int i = hierarchy.size() - 1; i >= 0; --i) {
			newStack.push((IROMObject) hierarchy.get(i));
		}
		return newStack.getCurrentLocation();
	}
}
