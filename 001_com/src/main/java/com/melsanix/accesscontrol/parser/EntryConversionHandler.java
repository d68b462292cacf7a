package com.melsanix.accesscontrol.parser;

import com.melsanix.accesscontrol.acl.GroupImpl;
import com.melsanix.accesscontrol.acl.PermissionImpl;
import com.melsanix.accesscontrol.acl.PrincipalImpl;
import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A Conversion handler to be used by the working of the framework.
 * It basically converts an  Acl Entry object into an xml element
 * and an xml element back into the Acl Entry object.
 *
 */

public class EntryConversionHandler extends AbstractConversionHandler{

	/**
	 * The class is instantiated by this name through the context, so it must name a class
	 * implementing AclEntry.
	 */
	private static String targetAclEntry = "com.melsanix.accesscontrol.acl.ACLEntryImpl";
	private static String targetElementName = "entry";

	public EntryConversionHandler(){
		super(targetElementName, targetAclEntry);
	}

	/** 
	 * This handler handles only elements which corresponds to permission class and 
	 * object conversion to permission at a later stage.
	 * Adding Permission children elements to the Entry Acl Objects
	 */      
	private void addChildElements(AclEntry entry, 
			Object2ElementConversionContext context, Element elem){

		// Each permission is handed to the context, which picks the handler for its class; the
		// result is appended in enumeration order.
		Enumeration eNum = entry.permissions();

		while(eNum.hasMoreElements()){

			Permission per = (Permission)eNum.nextElement();
			Element childElem = (Element)context.convertObject(per);
			elem.appendChild(childElem);

		}
	}

	/**
	 * The main method which is called by the framework to convert the 
	 * ACL Entry object to an xml element.
	 */

	public Element convertToElement(Object obj, 
			Object2ElementConversionContext context) {

		AclEntry aclEntry = (AclEntry)obj;

		/** Creates the entry element object.*/

		Element elem = context.createElement(targetElementName);

		/**
		 * Adds the attributes like principal name, principal type and isnegative.
		 */  
		setAttributes(aclEntry, context, elem);

		/** 
		 * Method which takes care of adding children elements under the entry 
		 * element.
		 */   
		addChildElements(aclEntry, context, elem);

		return elem;
	}

	/**
	 * Method to convert the entry element to an entry object.
	 */

	public Object convertToObject(Element elem, 
			Element2ObjectConversionContext context) {

		
		// A null here means the target class could not be instantiated; null is returned to the
		// caller instead of a partial entry.
		AclEntry aclEntry = createNewObject(context);
		if(aclEntry == null)
			return aclEntry;
		
		/**
		 * Fetches the principal name, principal type and isnegative 
		 * attributes and sets to the Entry Object
		 */  
		handleAttributes(elem, context, aclEntry);

		/**
		 * Method which relates to converting all the Permission children of
		 * the entry object.
		 */   
		enumerateChildren(elem, context, aclEntry);

		return aclEntry;

	}

	/**
	 * Method which creates a new AclEntry Instance. This instance is later 
	 * populated by the framework.
	 */

	private AclEntry createNewObject(Element2ObjectConversionContext context) {

		AclEntry obj = null;
		try {

			obj = (AclEntry)context.createNewInstance(targetAclEntry);

		} catch (InstantiationException e) {

			System.err.println("Wrong instance of " + targetAclEntry +
					" as ACLEntry");
		}

		return obj;
	}


	/**
	 * Method which adds the permissions under the entry object.
	 */

	private void enumerateChildren(Element elem, Element2ObjectConversionContext 
			context, AclEntry aclEntry) {

		ChildObjectsIterator ci = context.convertChildren(elem);

		List permissions = ci.getObjects("permission");

		for(int i =0;i<permissions.size();i++){

			// The cast requires every converted "permission" child to be a PermissionImpl; any
			// other Permission type fails with ClassCastException.
			Permission per = (com.melsanix.accesscontrol.acl.PermissionImpl)permissions.get(i);

			aclEntry.addPermission(per);

		}

	}

	/**
	 * Method fetches the attributes of the entry object and populates the 
	 * aclEntry object.
	 */

	private void handleAttributes(Element elem, Element2ObjectConversionContext 
			context, AclEntry aclEntry) {

		String name = elem.getAttribute("principalname");
		String type = elem.getAttribute("principaltype");

		// Only the exact value "user" yields a PrincipalImpl; "role", a missing attribute (empty
		// string) or any other value yields a GroupImpl.
		if(type.equals("user")) {
			aclEntry.setPrincipal(new PrincipalImpl(name));
		} else {
			aclEntry.setPrincipal(new GroupImpl(name));
		}

		String isneg = elem.getAttribute("isnegative");

		// Matching ignores case, so "TRUE" also marks the entry negative; anything else, including
		// a missing attribute, leaves it positive.
		if(isneg.equalsIgnoreCase("true")){
			aclEntry.setNegativePermissions();
		}
	}

	/**
	 *  Method which sets the attributes from the entry object to the entry
	 *  XML element.
	 */

	private void setAttributes(AclEntry aclEntry, Object2ElementConversionContext 
			context, Element elem) {

		Principal p = aclEntry.getPrincipal();
		// The principal name is written from toString(), so reading it back only restores the name
		// if toString() returns exactly that name.
		String pricipalValue = p.toString();

		if(pricipalValue != null){
			elem.setAttribute("principalname", pricipalValue);  
		}

		// Any principal that is not a PrincipalImpl is written as "role", which reads back as a
		// GroupImpl.
		if (p instanceof PrincipalImpl) {
			elem.setAttribute("principaltype","user");
		} else {
			elem.setAttribute("principaltype","role");
		}

		String isneg = String.valueOf(aclEntry.isNegative());

		if (isneg != null){
			elem.setAttribute("isnegative", isneg);
		}
	}


}
