package com.melsanix.qrules.convert;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This class provides default implementations for
 * {@link com.melsanix.qrules.convert.ConversionHandler}.
 * 
 * @see com.melsanix.qrules.convert.Converter
 * @see com.melsanix.qrules.convert.ConversionHandler
 * 
 */
public abstract class AbstractConversionHandler implements
		  ConversionHandler {
	private List _targetClassnames = new ArrayList(5);

	private List _targetElementNames = new ArrayList(5);

	/**
	 * Creates a new handler instance that can process an object and an element
	 * with corresponding names.
	 * 
	 * @param targetElementName
	 *            the name of the element node that this handler class can
	 *            process.
	 * @param targetClassname
	 *            the name of the object that this handler class can process.
	 */
	protected AbstractConversionHandler(String targetElementName,
			String targetClassname) {
		// Index positions pair element names with class names, but the two lists are kept
		// independently and lookups never rely on the pairing.
		_targetElementNames.add(targetElementName);

		_targetClassnames.add(targetClassname);
	}

	/**
	 * Creates a new handler instance that can process objects and elements
	 * with corresponding names.
	 * @param targetElementNames
	 *            the name of the element nodes that this handler class can
	 *            process.
	 * @param targetClassnames
	 *            the name of the objects that this handler class can process.
	 */
	protected AbstractConversionHandler(String[] targetElementNames,
			String[] targetClassnames) {

		// The arrays may differ in length; each list takes every entry of its own array. A null
		// array throws NullPointerException.
		for (int i = 0; i < targetElementNames.length; i++) {
			_targetElementNames.add(targetElementNames[i]);
		}

		for (int i = 0; i < targetClassnames.length; i++) {
			_targetClassnames.add(targetClassnames[i]);
		}

	}

	public abstract Element convertToElement(Object object,
			Object2ElementConversionContext context);

	public abstract Object convertToObject(Element element,
			Element2ObjectConversionContext context);

	/* (non-Javadoc)
	 * @see com.melsanix.qrules.convert.ConversionHandler#getTargetClasses()
	 */
	public Class[] getTargetClasses() {
		// A name that cannot be loaded leaves a null slot in the array, so the length always
		// equals the number of registered class names.
		Class[] clazzes = new Class[_targetClassnames.size()];

		for (int i = 0; i < _targetClassnames.size(); i++) {
			try {
				clazzes[i] = Class.forName((String) _targetClassnames.get(i));
			} catch (ClassNotFoundException cnfe) {
				// Failure is only printed, not rethrown, so registration proceeds with the classes
				// that did load.
				cnfe.printStackTrace();
			}
		}
		return clazzes;

	}

	/* (non-Javadoc)
	 * @see com.melsanix.qrules.convert.ConversionHandler#getTargetElementNames()
	 */
	public List getTargetElementNames() {
		// The live list is returned, so a caller's changes alter what this handler reports.
		return _targetElementNames;
	}

}
