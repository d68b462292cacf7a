package com.melsanix.accesscontrol.parser;

import com.melsanix.accesscontrol.acl.PermissionSet;
import com.melsanix.accesscontrol.acl.PrincipalImpl;
import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * A Conversion handler to be used by the working of the framework.
 * It basically converts the ACL object into the XML Element and then
 * converts the elements back into the PermissionSet object.
 *
 */

public class PermissionSetConversionHandler extends AbstractConversionHandler{

	/**
	 * The class is created through the context by this name elsewhere in the framework, so it must
	 * stay a PermissionSet.
	 */
	private static String targetAcl = "com.melsanix.accesscontrol.acl.PermissionSet";
	private static String targetElementName = "permissionset";

	public PermissionSetConversionHandler(){

		super(targetElementName, targetAcl);

	}

	/**
	 * Method responsible for adding all the ACL entries of the
	 * target ACL object.
	 */
	private void addChildElements(PermissionSet pSet, Object2ElementConversionContext context, Element elem){

		/**
		 * The role converter in the list of available converters takes care of 
		 * handling the role vs roleid part. 
		 */

		Map roleVsRoleid = pSet.getAllRoleVsRoleId();
		// Each role/roleid pair is wrapped in its own one-entry map, because the role handler
		// writes only one rolename and roleid per element.
		Iterator it = roleVsRoleid.entrySet().iterator();

		while(it.hasNext()){

			Map elementMap = new HashMap();

			Map.Entry pairs = (Map.Entry)it.next();

			elementMap.put(pairs.getKey(),pairs.getValue());      

			Element roleElem = (Element)context.convertObject(elementMap);

			elem.appendChild(roleElem);

		}

		/**
		 * This part handles addition of all the entries in the ACL.
		 * The Entry object in turn adds their respective permissions.
		 */   

		Enumeration entryList = pSet.entries();

		while(entryList.hasMoreElements()){

			AclEntry aclEntry = (AclEntry)entryList.nextElement();

			Element aclElem = (Element)context.convertObject(aclEntry);

			elem.appendChild(aclElem);
		}

	}

	/**
	 * The main method which is called by the framework to convert the 
	 * ACL object to an xml element.
	 */
	public Element convertToElement(Object obj, Object2ElementConversionContext context) {

		PermissionSet pSet = (PermissionSet)obj;

		/** Creates another instance of this element. */ 
		Element elem = context.createElement(targetElementName);

		/** Sets the attributes for this xml element.*/
		setAttributes(pSet, context, elem);

		/** Adds all the children elements. */
		addChildElements(pSet, context, elem);

		return elem;

	}


	public Object convertToObject(Element elem, Element2ObjectConversionContext context) {
		/** Setting object callers attributes. */
		handleAttributes(elem, context, null);

		// The attributes have to be stored before this call, since the set is built from the
		// owners, name and guid in the context store.
		PermissionSet pSet = createNewObject(context);

		/**
		 * Let the child elements figure out their own attributes and set
		 * them to the target Acl object.
		 */
		enumerateChildren(elem, context, pSet);

		return pSet;
	}

	private PermissionSet createNewObject(Element2ObjectConversionContext context) {
		
		/** Builds the permission set from the stored owners, name and guid. */

		PermissionSet pSet = null;

		String owners = (String)context.getStore().get("owners");
		String permissionSetName = (String)context.getStore().get("permissionset_name");
		String guid = (String) context.getStore().get("guid"); 
		// A missing guid becomes an empty string, so the PermissionSet is never built with a null
		// guid.
		if (guid == null) {
			guid = "";
		}

		
		// With no owners or no name the result is null, and enumerateChildren then fails on the
		// null set when it adds entries or roles.
		if(owners != null && permissionSetName != null){
			/** Extracts all the owners of the ACL */
			if(owners != null && owners.trim().length() != 0){

				StringTokenizer stkz = new StringTokenizer(owners,",");

				// The first owner in the list becomes the default owner; later entries are added
				// under this principal, read back from the "default_owner" store key.
				Principal princp = new PrincipalImpl(stkz.nextToken());

				context.getStore().put("default_owner", princp);

				pSet = new PermissionSet(princp,permissionSetName, guid);

				try {

					while(stkz.hasMoreTokens()){

						Principal superPrincp = new PrincipalImpl(stkz.nextToken());

						// Further owners are added with the default owner as the caller; the first
						// failure stops the loop, and the owners after it are skipped.
						pSet.addOwner(princp,superPrincp);

					}

					} catch (Exception e){

						System.err.println("PSConversionHandler:43 Exception " + " while adding list of owners");
					}		
			}
		}

		return pSet;
	}

	/**
	 * Method which adds the compatible children elements of the ACL xml
	 * element as per the registered ConversionHandlers.
	 */
	private void enumerateChildren(Element elem, Element2ObjectConversionContext context, PermissionSet pSet) {

		/** Converts the children with the registered handlers */
		ChildObjectsIterator ci = context.convertChildren(elem);

		List entr = ci.getObjects("entry");

		for(int i=0; i< entr.size();i++){

			AclEntry aclEntry = (AclEntry)entr.get(i);

			try {

				Principal defPrincipal = (Principal)context.getStore().get("default_owner");

				// An entry that fails to be added is reported and skipped, and parsing continues
				// with the remaining entries.
				pSet.addEntry(defPrincipal,aclEntry);

				} catch (Exception e1) {

					e1.printStackTrace();
					System.out.println(" PSConversionHandler:76 Exception " +
					" while parsing ");
				}

		}

		entr = ci.getObjects("role");  

		Map allRoles = new HashMap();
		
		for(int i=0;i<entr.size();i++){
			// The role maps are merged, so a duplicated role name keeps the roleid from the last
			// element.
			allRoles.putAll((Map)entr.get(i)); //Entire role vs roleids at this index.
		}
		pSet.setRoleVsRoleId(allRoles);  
		
	}

	/** Stores the own attributes in the context store. */
	private void handleAttributes(Element elem, Element2ObjectConversionContext context, PermissionSet pSet){

		String ownersList = elem.getAttribute("owners");
		String permissionSetName = elem.getAttribute("name");
		// getAttribute returns an empty string for missing attributes, so these values are never
		// null and missing owners or name are stored as "".
		String guid = elem.getAttribute("guid"); 
		if(guid == null) {
			guid = "";
		}
		if(ownersList != null){
			context.getStore().put("owners",ownersList);
		}

		if(permissionSetName != null){
			context.getStore().put("permissionset_name",permissionSetName);
		}

		context.getStore().put("guid", guid);
	}

	private void setAttributes(PermissionSet pSet, Object2ElementConversionContext context, Element elem) {

		try {

			String ownerList = "";

			// Owners are listed from the default owner's view and joined by commas; an owner whose
			// toString() is blank is not followed by a comma, so the next owner replaces it.
			Iterator it = pSet.getOwners(pSet.getDefaultOwner()).iterator();

			while (it.hasNext()){

				if (ownerList.trim().length() == 0) {
					ownerList = ((Principal)it.next()).toString();
				}else{

					Principal ownerPrincipal = (Principal)it.next();
					ownerList = ownerList +","+ ownerPrincipal.toString();

				}
			}

			elem.setAttribute("owners",ownerList);

			/** The associated owner and the ACLs name. */

			String pNameValue = pSet.getName();

			if ( pNameValue != null) {
				elem.setAttribute("name",pNameValue);
			}

			String guidValue = pSet.getGuid();
			if (guidValue == null) {
				guidValue = "";
			}
			// The guid attribute is always written, empty when the set has none, which matches the
			// reading side.
			elem.setAttribute("guid",guidValue);

		}catch(Exception e){

			e.printStackTrace();

		}

	}
}
