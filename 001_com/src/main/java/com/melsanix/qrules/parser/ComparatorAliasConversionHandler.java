/*
 * Converts a ComparatorAlias object to a "comparatoralias" DOM element and back. Writing sets the
 * name, shortform and shortformalias attributes, then appends one "locale" child for each entry of
 * the alias's locale-to-name map. Reading creates the target class through the context and copies
 * those attributes back. It stores the "namealias" attribute under the default locale's string,
 * then reads each "locale" child as one more locale/alias pair. Writing never emits a "namealias"
 * attribute, and it skips the map entry keyed "code".
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.aliases.ComparatorAlias;
import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.util.LocaleManager;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComparatorAliasConversionHandler extends AbstractConversionHandler {
	
	private static String localeElementName = "locale";
	/**
	 * Passed to the base constructor, and also used by createNewObject so the context can
	 * instantiate this class by name.
	 */
	private static String targetClassname = "com.melsanix.qrules.aliases.ComparatorAlias";
	private static String targetElementName = "comparatoralias";

	public ComparatorAliasConversionHandler() {
		super(targetElementName, targetClassname);
	}
	
	/**
	 * Constructs child elements.  Each child element represents Locale element and its alias
	 * of ComparatorAlias object. 	
	 */
	private void addChildElements(ComparatorAlias comparatorAlias, 
					Object2ElementConversionContext context, Element element) {
		addLocaleChildElements(comparatorAlias, context, element);
	}
	
	/**
	 * Creates the child element before checking the entry, so an entry that is skipped leaves an
	 * element that is never attached. For example, the map {"en":"equals","code":"EQ"} yields only
	 * <locale id="en" localealias="equals"/>.
	 */
	private void addLocaleChildElements(ComparatorAlias comparatorAlias, 
				Object2ElementConversionContext context, Element element) {
		Map map = comparatorAlias.getMapOfLocaleAndComparatorAliasName();
		for (Iterator iter = map.keySet().iterator(); iter.hasNext(); ) {
			Element localeChildElem = context.createElement(localeElementName);
			String locale = (String) iter.next();
			if (locale != null) {
				String alias = (String) map.get(locale);
				// An entry with a null alias, or with the key "code", produces no child.
				if (alias != null && !locale.equals("code")) {
					localeChildElem.setAttribute("id", locale);
					localeChildElem.setAttribute("localealias", alias);
					element.appendChild(localeChildElem);
				}
			}
		}	
	}
	
	private void addLocaleChildToAlias(Element localeElement, 
				Element2ObjectConversionContext context, ComparatorAlias comparatorAlias) {
		// Under DOM, a missing attribute comes back as an empty string rather than null, so a bare
		// "locale" child still stores an empty alias under an empty locale key.
		String locale = localeElement.getAttribute("id");
		String alias = localeElement.getAttribute("localealias");
		if (locale != null && alias != null) {
			comparatorAlias.setComparatorAliasName(alias, locale);
		}
	}

	public Element convertToElement(Object object, Object2ElementConversionContext context) {
		ComparatorAlias comparatorAlias = (ComparatorAlias) object;
		Element elem = context.createElement(targetElementName);
		setAttributes(comparatorAlias, context, elem);
		addChildElements(comparatorAlias, context, elem);
		
		return elem;
	}

	/**
	 * Returns null when instantiation fails. Attributes are applied before the children, so the
	 * default-locale alias is set before any alias from a "locale" child.
	 */
	public Object convertToObject(Element element, Element2ObjectConversionContext context) {
		ComparatorAlias comparatorAlias = createNewObject(context);
		if (comparatorAlias == null) {
			return comparatorAlias;
		}
		
		handleAttributes(element, context, comparatorAlias);
		enumerateChildren(element, context, comparatorAlias);
		return comparatorAlias;
	}
	
	/**
	 * Only InstantiationException is caught, and it is turned into a null result.
	 */
	private ComparatorAlias createNewObject(Element2ObjectConversionContext context) {
		ComparatorAlias obj = null;
		try {
			obj = (ComparatorAlias) context.createNewInstance(targetClassname);
		} catch (InstantiationException ie) {
			// instantiation failure yields null
		}
		return obj;
	}
	
	/**
	 * Looks only at direct children, and only those tagged "locale". Text nodes and elements with
	 * other tags are ignored.
	 */
	private void enumerateChildren(Element element,	Element2ObjectConversionContext context, ComparatorAlias comparatorAlias) {
		if (element.hasChildNodes()) {
			NodeList list = element.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				if (node instanceof Element) {
					Element childElem = (Element) node;
					if (childElem.getTagName().equals(localeElementName)) {
						addLocaleChildToAlias(childElem, context, comparatorAlias);
					}
				}
			}
		}
	}
	
	private void handleAttributes(Element element,	Element2ObjectConversionContext context, ComparatorAlias comparatorAlias) {
		String comparatorName = element.getAttribute("name");
		
		comparatorAlias.setComparatorName(comparatorName);

		String nameAlias = element.getAttribute("namealias");
		// The alias from the element's own attribute is filed under the default locale's string
		// form.
		comparatorAlias.setComparatorAliasName(nameAlias, LocaleManager.DEFAULT_LOCALE.toString());

		String shortForm = element.getAttribute("shortform");

		comparatorAlias.setComparatorShortForm(shortForm);
		
		String shortFormAlias = element.getAttribute("shortformalias");

		comparatorAlias.setComparatorShortFormAlias(shortFormAlias);
	}
	
	private void setAttributes(ComparatorAlias comparatorAlias,	Object2ElementConversionContext context,
				Element element) {
		String comparatorName = comparatorAlias.getComparatorName();
		
		setOneAttribute(element, "name", comparatorName );

		String shortForm = comparatorAlias.getComparatorShortForm();
		
		setOneAttribute(element, "shortform", shortForm );

		String shortFormAlias = comparatorAlias.getComparatorShortFormAlias();
		
		setOneAttribute(element, "shortformalias", shortFormAlias );
	}
	
	/**
	 * A null value is written as an empty attribute, so every listed attribute is always present
	 * on the element.
	 */
	private void setOneAttribute(Element elem, String name, String value) {
		if (value != null) {
			elem.setAttribute(name, value);
		} else {
			elem.setAttribute(name, "");
		}
	}
}
