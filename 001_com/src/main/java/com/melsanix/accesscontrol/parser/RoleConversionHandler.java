package com.melsanix.accesscontrol.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A Conversion handler to be used by the working of the framework.
 * It basically converts a role to roleid map into an xml element 
 * and an xml element back into such a map.
 *
 */

public class RoleConversionHandler extends AbstractConversionHandler{

	private static String targetElementName = "role";
	/**
	 * Role elements are read and written as java.util.HashMap instances holding one rolename to
	 * roleid pair.
	 */
	private static String targetResource = "java.util.HashMap";

	public RoleConversionHandler(){
		super(targetElementName,targetResource);
	}

	private void addChildElements(Map roleVsRoleid, Object2ElementConversionContext context, Element elem){

	}

	/**
	 * The main method which is called by the framework to convert the 
	 * role map to xml.
	 */ 

	public Element convertToElement(Object object, Object2ElementConversionContext context) {

		/** Typecasts to a role map*/

		Map roleVsRoleid = (Map)object;
		/** Creates an xml element object for our role map*/

		Element elem = context.createElement(targetElementName);

		/** 
		 * Sets the rolename and roleid attributes for this element.
		 */

		setAttributes(roleVsRoleid, context, elem);

		/** 
		 * Method takes care of adding children elements under the role element.
		 */  

		addChildElements(roleVsRoleid, context, elem);

		return elem;

	}

	/**
	 * Conversion of the role xml element to a role map is being 
	 * done here. This is because all the attributes are themselves putting up
	 * their values in the attribute list.
	 */      

	public Object convertToObject(Element element, Element2ObjectConversionContext context) {

		//Setting object callers attributes.

		handleAttributes(element, context, null);
		String roleName = (String) context.getStore().get("rolename");
		String roleId = (String) context.getStore().get("roleid");

		Map roleVsRoleid = new HashMap();

		// Each role element always gives a one-entry map.
		roleVsRoleid.put(roleName,roleId);

		// Let the child elements figure out their own attributes and set
		// them to the target object. However, logically speaking we would not
		// have any children of this role element.

		enumerateChildren(element, context, roleVsRoleid);

		return roleVsRoleid;
	}


	private void enumerateChildren(Element elem, Element2ObjectConversionContext context, Object obj) {
	}

	/**
	 * Stores the rolename and roleid attributes in the context store.
	 */    

	private void handleAttributes(Element elem,Element2ObjectConversionContext context,Object obj){

		String roleName = elem.getAttribute("rolename");
		String roleId = elem.getAttribute("roleid");


		// getAttribute returns "" for missing attributes, so both values are always stored, as ""
		// when absent.
		if(roleName != null && roleId != null){

			context.getStore().put("rolename",roleName);
			context.getStore().put("roleid",roleId);

		}
	}


	private void handleChildElement(Element child, Element2ObjectConversionContext context, Object obj) {
	}

	/**
	 * Method which sets the attributes from the given role map to the 
	 * role's xml element.
	 */    

	private void setAttributes(Map roleVsRoleid, Object2ElementConversionContext context,

			Element elem){

		// With more than one pair in the map, each pass overwrites the attributes, so only the
		// last pair is kept; the set handler passes one pair per map.
		Iterator it = roleVsRoleid.entrySet().iterator();

		while(it.hasNext()){

			Map.Entry pairs = (Map.Entry)it.next();

			String roleName = (String)pairs.getKey();

			if(roleName != null){

				elem.setAttribute("rolename",roleName);
			}

			String roleId=(String)pairs.getValue();

			if(roleId != null){

				elem.setAttribute("roleid",roleId);
			}
		}
	}

}
