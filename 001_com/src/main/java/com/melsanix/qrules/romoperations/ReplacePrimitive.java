package com.melsanix.qrules.romoperations;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Rule;
import com.melsanix.util.StringUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree operation that rewrites text inside every Primitive it visits; the rules list is exposed as
 * is and is never filled here.
 */
public class ReplacePrimitive extends AbstractRecursiveOperation  {

	public List rules = new ArrayList();
	private String searchString;
	private String replaceString;
	private boolean caseSensitive = true;
	private boolean replaceAll = false;
	private Rule currentRule;
	
	/**
	 * Replace primitive
	 * @param search
	 * @param replace
	 */
	public ReplacePrimitive(String search, String replace) {
		// Defaults to case-sensitive matching that replaces only the first occurrence.
		this(search, replace, true, false);
	}

	/**
	 * Replace with sensitive case.
	 * @param search
	 * @param replace
	 * @param caseSensitive
	 */
	public ReplacePrimitive(String search, String replace, boolean caseSensitive) {
		this(search, replace, caseSensitive, false);
	}

	/**
	 * Replace primitive with four params.
	 * @param search
	 * @param replace
	 * @param caseSensitive
	 * @param replaceAll
	 */
	public ReplacePrimitive(String search, String replace, boolean caseSensitive, boolean replaceAll) {
		searchString = search;
		replaceString = replace;
		this.caseSensitive = caseSensitive;
		this.replaceAll = replaceAll;
	}

	/**
	 * Returns replaced rules.
	 * @return
	 */
	public List getRules() {
		return rules;
	}

	/**
	 * Operates on primitive
	 */
	public void operateOnPrimitive(Primitive primitive) {
		int index;
		// The case-insensitive probe lowercases both sides, so "ABC" is found in "xabcx"; it only
		// decides whether to call findAndReplace.
		index = caseSensitive ? primitive.getValue().indexOf(searchString) :
		primitive.getValue().toLowerCase().indexOf(searchString.toLowerCase());
		if(index != -1) { // primitive exists in this rule, so modify it
			// The last argument is true when only the first occurrence is replaced.
			String change = StringUtility.findAndReplace(primitive.getValue(), searchString,
			replaceString, caseSensitive, !replaceAll);
			primitive.setValue(change);
		}
	}
}
