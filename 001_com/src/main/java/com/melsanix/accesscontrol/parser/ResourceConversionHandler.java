package com.melsanix.accesscontrol.parser;

import com.melsanix.accesscontrol.acl.Resource;
import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;

import org.w3c.dom.Element;

/**
 * A Conversion handler to be used by the working of the framework.
 * It basically converts a Resource object into an xml element 
 * and an xml element back into a Resource only.
 *
 */

public class ResourceConversionHandler extends AbstractConversionHandler{

	private static String targetElementName = "resource";
	private static String targetResource = "com.melsanix.accesscontrol.acl.Resource";

	public ResourceConversionHandler(){
		super(targetElementName, targetResource);
	}
	/** 
	 * This handler handles only attributes of the Resource Object and no
	 * other Objects as children.
	 */        
	private void addChildElements(Resource resource, Object2ElementConversionContext context, Element elem){

	}

	/**
	 * The main method which is called by the framework to convert the 
	 * Resource to xml.
	 */    
	
	public Element convertToElement(Object object, Object2ElementConversionContext context) {

		/** Typecasts to a Resource object */        
		
		Resource resource = (Resource)object;

		/** Creates an xml element object for our Resource object*/
		
		Element elem = context.createElement(targetElementName);

		/** 
		 * Sets the name, id and type attributes for this element.
		 */    
		setAttributes(resource, context, elem);
		
		/** 
		 * Method takes care of adding children elements under the resource element.
		 */    
		addChildElements(resource,context,elem);
		return elem;
		
	}

	/**
	 * Conversion of the Resource xml element to Resource object is being 
	 * done here. This is because all the attributes are themselves putting up
	 * their values in the attribute list.
	 */      

	public Object convertToObject(Element element, Element2ObjectConversionContext context) {

		//Setting object callers attributes.

		handleAttributes(element, context, null);
		// The values come from the context store, which handleAttributes fills just above.
		String resourceName = (String) context.getStore().get("resourcename");
		String resourceId = (String) context.getStore().get("resourceid");
		String resourceType = (String) context.getStore().get("resourcetype");

		Resource resource = new Resource(resourceName, resourceId, resourceType);
		
		// A constructor never returns null, so this check never returns early.
		if(resource == null)
			return resource;

		// Let the child elements figure out their own attributes and set
		// them to the target object. However, logically speaking we would not
		// have any children of this resource object.
		
		enumerateChildren(element, context, resource);
		
		return resource;
	}

	//Method which creates a new Resource instance through the context.

	private Resource createNewObject(Element2ObjectConversionContext context) {

		Resource obj = null;

		try {
			
			obj = (Resource)context.createNewInstance(targetResource);

		} catch (InstantiationException e) {
			
			System.err.println(targetResource + " is not the instance of the Resource.");
		}

		return obj;
	}

	private void enumerateChildren(Element elem, Element2ObjectConversionContext context, Resource resource) {
	}
	/**
	 * Stores the resource name, id and type attributes in the context store.
	 */    
	private void handleAttributes(Element elem,Element2ObjectConversionContext context,

			Resource resource){
		
		String resource_name = elem.getAttribute("resourcename");
		String resource_id = elem.getAttribute("resourceid");
		String resource_type = elem.getAttribute("resourcetype");
		
		// getAttribute returns "" rather than null, so this default name is never used.
		if(resource_name == null){
			resource_name = "not specified";
		}
		context.getStore().put("resourcename",resource_name);

		// getAttribute never returns null, so the id and type are always stored, as "" when
		// missing.
		if(resource_id != null && resource_type != null){

			context.getStore().put("resourceid",resource_id);
			context.getStore().put("resourcetype",resource_type);

		}
	}


	/**
	 * Method which sets the attributes from the given resource object to the 
	 * resource's xml element.
	 */    

	private void setAttributes(Resource resource, Object2ElementConversionContext context,

			Element elem){

    	String resource_name = resource.getName();
    	 
    	if(resource_name != null) {
    		elem.setAttribute("resourcename", resource_name);
    	}    		
    	
    	String resource_id = resource.getResourceid();
    	
    	if(resource_id != null) {
    		
    		elem.setAttribute("resourceid", resource_id);
    	} 

    	String resource_type = resource.getType();
    	
    	if(resource_type != null) {
    		elem.setAttribute("resourcetype", resource_type);
    	}
    }

	private void handleChildElement(Element child, Element2ObjectConversionContext context, Resource resource) {
	}

}
