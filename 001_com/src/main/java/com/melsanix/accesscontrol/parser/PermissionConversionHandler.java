package com.melsanix.accesscontrol.parser;

import com.melsanix.accesscontrol.acl.PermissionImpl;
import com.melsanix.accesscontrol.acl.Resource;
import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ConversionUtil;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;

import java.security.acl.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Conversion handler to be used by the working of the framework.
 * It basically converts a permission object into an xml element 
 * and an xml element back into the a permission.
 *
 */

public class PermissionConversionHandler extends AbstractConversionHandler {

	private static String targetElementName = "permission";
	private static String targetPermission = "com.melsanix.accesscontrol.acl.PermissionImpl";

	public PermissionConversionHandler(){
		super(targetElementName, targetPermission);
	}


	/** 
	 * This handler handles only elements which corresponds to the resource and 
	 * operation class and not the permission class.
	 * However, it does use the Permission objects to pull out operations/
	 * resource and construct the respective elements.
	 */        
	private void addChildElements(Permission permission, Object2ElementConversionContext context, Element elem){ 

		// The cast requires the permission to be a PermissionImpl; the resource element is always
		// written before the operation elements.
		Resource res = ((PermissionImpl)permission).getResource() ;

		Element childElem = (Element)context.convertObject(res);

		elem.appendChild(childElem);

		List parsedOperations = new ArrayList();;

		String operations = ((PermissionImpl)permission).getOperations();

		if (operations != null) {

			// If the operation string contains "*" anywhere, all other operations are dropped and
			// a single "*" operation is written, e.g. "read,*" becomes one "*".
			int inx = operations.indexOf("*"); /** Refers to all operation */

			if(inx == -1){

				// Commas split the string with empty tokens skipped, so "read,,write" gives two
				// operation elements, "read" and "write".
				StringTokenizer stkz = new StringTokenizer(operations,",");

				while(stkz.hasMoreTokens()){

					parsedOperations.add(stkz.nextToken());

				}

			} else {

				parsedOperations.add("*");

			}

			if(parsedOperations != null ) {

				for(int i =0; i < parsedOperations.size();i++){

					Element operElem = context.createElement("operation");

					operElem.setAttribute("type", (String)parsedOperations.get(i));

					elem.appendChild(operElem);

				}
			}
		}
	}


	/**
	 * The main method which is called by the framework to convert the 
	 * permission to xml.
	 */      

	public Element convertToElement(Object obj, Object2ElementConversionContext context) {
		/** Typecasts to a permission object */        
		Permission permission = (Permission)obj;

		/** Creates an xml element object for our permission object*/     
		Element elem = context.createElement(targetElementName);

		/** 
		 * Sets the attributes for this xml element but in this case there 
		 * aren't any.
		 */    
		setAttributes(permission, context, elem);

		/** 
		 * Method which takes care of adding children elements under the permission 
		 * element.
		 */    
		addChildElements(permission, context, elem);

		return elem;

	}

	/**
	 * Method to convert the permission element to a permission object.
	 */   

	public Object convertToObject(Element elem, Element2ObjectConversionContext context) {
		/** Setting object callers attributes. */

		handleAttributes(elem, context, null);
		/** Letting the child elements do the required thing. */
		enumerateChildren(elem, context, null);

		// The permission is built last because it reads the operation string and resource that
		// enumerateChildren stored in the context store.
		Permission permission = createNewObject(context);

		return permission;
	}


	/**
	 * Creation of the permission object is being done here because the object
	 * by this time already would have been populated with operation 
	 * and resource.
	 */


	private Permission createNewObject(Element2ObjectConversionContext context) {

		// These store keys are shared with other handlers, so the values must be read before
		// another conversion overwrites them.
		Object operationObj = (String)context.getStore().get("operation");

		Object resourceObj = context.getStore().get("resource");

		Permission per = new PermissionImpl((Resource)resourceObj,
				(String)operationObj 
		);

		return per;
	} 


	private void enumerateChildren(Element elem, Element2ObjectConversionContext context, Permission permission) {

		// The returned converted children are ignored here; operations and the resource are
		// re-read from the DOM below.
		context.convertChildren(elem);

		/**
		 * Now getting all the operations. Here we have to handle all the 
		 * options - one single operation or the multiple operations.
		 */

		NodeList allOpers = elem.getElementsByTagName("operation");
		// Operations are joined back with commas, so elements "read" and "write" give
		// "read,write"; with no operation elements the string stays empty.
		String allOperations = "";

		for(int i = 0;i < allOpers.getLength();i ++){

			Node oper = allOpers.item(i);

			NamedNodeMap nmap = oper.getAttributes();

			// getElementsByTagName searches all descendants, not only direct children; an
			// operation element without a "type" attribute gives null here and throws on the next
			// line.
			Node perName = nmap.getNamedItem("type");

			String val = (String)perName.getNodeValue();

			if(i > 0){

				allOperations = allOperations + "," + val;

			} else {

				allOperations = val;

			}
		}

		Resource resource = null;

		/** Looking for resource element */

		NodeList kids = elem.getChildNodes();

		// Only direct children are scanned; if there are several resource elements, the last one
		// wins, and with none the resource stays null.
		for (int i=0; i<kids.getLength(); i++) {

			Node n =  kids.item(i);

			/**
			 * Of the child elements, only the resource element is used here.
			 */

			if (n instanceof Element) {

				String nm = ((Element) n).getTagName();
				ConversionUtil.getElementValue((Element)n) ;

				if(nm.equals("resource")) {
					/** Converts resource element to resource object.*/
					resource = (Resource) context.convertElement((Element)n);   
				}

			}
		}

		/**
		 * The permission instance is created later from these stored values.
		 */

		context.getStore().put("operation", allOperations);
		context.getStore().put("resource", resource);
	}


	private void setAttributes(Permission entry, 
			Object2ElementConversionContext context,
			Element elem) {
	}

	private void handleAttributes(Element elem,
			Element2ObjectConversionContext context, 
			Permission entry) {
	}

	private void handleChildElement(Element child,
			Element2ObjectConversionContext context, Permission entry) {
	}

}
