package com.melsanix.qrules.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * ChildObjectsIterator can be used to contain the result of 
 * {@link com.melsanix.qrules.convert.Element2ObjectConversionContext#convertChildren(org.w3c.dom.Element)} method 
 * in an object that can be iterated through
 * 
 */
public class ChildObjectsIterator {
	public static class Entry {
		private String elementName;

		private Object obj;

		Entry(String elemName, Object obj) {
			this.elementName = elemName;
			this.obj = obj;
		}

		public String getElementName() {
			return elementName;
		}

		public Object getObject() {
			return obj;
		}
	}

	/**
	 * elemNames and objects are parallel lists; the entry at index i in one always matches index i
	 * in the other, since add appends to both together.
	 */
	private List elemNames;

	/**
	 * Cursor for getNextEntry; it only moves forward, and entries added later are still reached
	 * because hasMoreEntries checks the current size.
	 */
	private int index = 0;

	private List objects;

	public ChildObjectsIterator() {
		elemNames = new ArrayList(20);
		objects = new ArrayList(20);
	}

	/**
	 * Registers an object that corresponds to an element name.
	 * 
	 * @param elementName
	 *            the corresponding element name
	 * @param convertedObject
	 *            the object
	 */
	public synchronized void add(String elementName, Object convertedObject) {
		if (elementName == null)
			throw new IllegalArgumentException(
					"element name cannot be null");
		elemNames.add(elementName);
		// A null object is accepted and kept, so a child with no handler still occupies its
		// position.
		objects.add(convertedObject);
	}

	/**
	 * Returns the next entry.
	 * @return the next {@link Entry}
	 */
	public synchronized Entry getNextEntry() {
		// Past the last entry this throws NoSuchElementException instead of returning null.
		if (!hasMoreEntries()) {
			throw new java.util.NoSuchElementException();
		}
		Entry entry = new Entry((String) elemNames.get(index),
				objects.get(index));
		index++;
		return entry;
	}

	/**
	 * Returns the all the objects that match an element name.
	 * 
	 * @param elementName
	 *            the element name.
	 * @return the collection of objects corresponding
	 */
	public List getObjects(String elementName) {
		List list = new ArrayList(10);
		for (int i = 0; i < elemNames.size(); i++) {
			String elem = (String) elemNames.get(i);
			// Matching calls equals on the argument, so a null elementName throws; the result
			// keeps document order and is empty when nothing matches.
			if (elementName.equals(elem)) {
				list.add(objects.get(i));
			}
		}
		return list;
	}

	public boolean hasMoreEntries() {
		return index < elemNames.size();
	}

	/**
	 * @return the number of entries in the iterator.
	 */
	public int size() {
		return elemNames.size();
	}
}
