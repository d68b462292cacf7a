/*
 * Converts an EffectiveDateAndTime to and from an attribute-only "effectivedateandtime" element,
 * using the shared context only to create new instances on reading. Dates and times are copied as
 * text both ways, the integer mode is written as a word for the three known codes, and the period
 * flag is written as its string form and parsed back as a Boolean.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.EffectiveDateAndTime;

import org.w3c.dom.Element;

public class EffectiveDateAndTimeConversionHandler extends
		AbstractConversionHandler {

	private static String targetClassname = EffectiveDateAndTime.class
			.getName();

	private static String targetElementName = "effectivedateandtime";

	public EffectiveDateAndTimeConversionHandler() {
		super(targetElementName, targetClassname);
	}

	/**
	 * Adds all the child elements for the EffectiveDateAndTime object
	 * 
	 * @param effectiveDateAndTime
	 *            the EffectiveDateAndTime object under conversion
	 * @param context
	 *            the current conversion context
	 * @param element
	 *            the current element
	 * 
	 */
	private void addChildElements(EffectiveDateAndTime effectiveDateAndTime,
			Object2ElementConversionContext context, Element element) {

		// Nothing yet
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanix.qrules.convert.Object2ElementConversionHandler#convertToElement
	 * (java.lang.Object,
	 * com.melsanix.qrules.convert.Object2ElementConversionContext)
	 */
	public Element convertToElement(Object object,
			Object2ElementConversionContext context) {

		EffectiveDateAndTime dateAndTime = (EffectiveDateAndTime) object;
		Element elem = context.createElement(targetElementName);
		setAttributes(dateAndTime, context, elem);
		addChildElements(dateAndTime, context, elem);
		return elem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanix.qrules.convert.Element2ObjectConversionHandler#convertToObject
	 * (org.w3c.dom.Element,
	 * com.melsanix.qrules.convert.Element2ObjectConversionContext)
	 */
	public Object convertToObject(Element element,
			Element2ObjectConversionContext context) {

		// If the context cannot create the instance, createNewObject yields null and this method
		// returns null without reading any attributes.
		EffectiveDateAndTime dateAndTime = createNewObject(context);
		if (dateAndTime == null) {
			return dateAndTime;
		}

		handleAttributes(element, context, dateAndTime);
		enumerateChildren(element, context, dateAndTime);

		return dateAndTime;

	}

	private EffectiveDateAndTime createNewObject(
			Element2ObjectConversionContext context) {
		EffectiveDateAndTime obj = null;
		// An InstantiationException is swallowed here, leaving obj null as the failure signal for
		// convertToObject.
		try {
			obj = (EffectiveDateAndTime) context
					.createNewInstance(targetClassname);
		} catch (InstantiationException e) {
			// Should not happen
		}
		return obj;
	}

	// Enumerate through the children
	private void enumerateChildren(Element element,
			Element2ObjectConversionContext context,
			EffectiveDateAndTime dateAndTime) {
		// There is no children yet
	}

	private void handleAttributes(Element element,
			Element2ObjectConversionContext context,
			EffectiveDateAndTime dateAndTime) {

		// effectiveDate
		String effectiveDate = element.getAttribute("effectivedate");
		// getAttribute returns an empty string for a missing attribute, so each setter here
		// receives "" rather than null in that case.
		dateAndTime.setEffectiveDate(effectiveDate);

		// expirationDate
		String expirationDate = element.getAttribute("expirationdate");
		dateAndTime.setExpirationDate(expirationDate);

		// startTime
		String startTime = element.getAttribute("starttime");
		dateAndTime.setStartTime(startTime);

		// endTime
		String endTime = element.getAttribute("endtime");
		dateAndTime.setEndTime(endTime);

		// mode
		String mode = element.getAttribute("mode");
		// Mode is read back as the same text setAttributes wrote, such as "fixed date" for 2 or
		// "7" for an unknown code, and passed to setMode unchanged.
		dateAndTime.setMode(mode);

		String effectiveDuringPeriod = element
				.getAttribute("iseffectiveduringperiod");
		// new Boolean(String) is true only for "true" in any letter case; a missing or empty
		// attribute, or any other text, gives false.
		Boolean isEffectiveDuringPeriod = new Boolean(effectiveDuringPeriod);

		dateAndTime.setIsEffectiveDuringPeriod(isEffectiveDuringPeriod);

	}

	/**
	 * Sets the attributes for the EffectiveDateAndTime
	 * 
	 * @param dateAndTime
	 *            the EffectiveDateAndTime object
	 * @param context
	 *            the current conversion context
	 * @param element
	 *            the Attributes will be set on this element
	 * 
	 */
	private void setAttributes(EffectiveDateAndTime dateAndTime,
			Object2ElementConversionContext context, Element element) {

		// effectiveDate
		String effectiveDate = dateAndTime.getEffectiveDate();
		setOneAttribute(element, "effectivedate", effectiveDate);

		// expirationDate
		String expirationDate = dateAndTime.getExpirationDate();
		setOneAttribute(element, "expirationdate", expirationDate);

		// startTime
		String startTime = dateAndTime.getStartTime();
		setOneAttribute(element, "starttime", startTime);

		// endTime
		String endTime = dateAndTime.getEndTime();
		setOneAttribute(element, "endtime", endTime);

		// mode: 3 = always, 1 = everyday, 2 = fixed date
		String modeName = "";
		int modeValue = dateAndTime.getMode();
		// Codes 1, 2 and 3 become words; any other value, such as 0 or 7, is written as its
		// decimal digits so the code is still carried in the attribute.
		if (modeValue == 3) {
			modeName = "always";
		} else if (modeValue == 1) {
			modeName = "everyday";
		} else if (modeValue == 2) {
			modeName = "fixed date";
		} else {
			modeName = String.valueOf(modeValue);
		}
		setOneAttribute(element, "mode", modeName);

		// isEffectiveDuringPeriod
		String effectiveDuringPeriod = String.valueOf(dateAndTime
				.ifEffectiveDuringPeriod());
		// The flag is written as the text form of the getter's result, for example "true", which
		// handleAttributes reads back as TRUE.
		setOneAttribute(element, "iseffectiveduringperiod",
				effectiveDuringPeriod);

	}

	private void setOneAttribute(Element element, String name, String value) {

		// Null values become empty attributes, so all six attributes are always present on the
		// written element.
		if (value != null) {
			element.setAttribute(name, value);
		} else {
			element.setAttribute(name, "");
		}

	}

}
