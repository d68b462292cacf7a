package com.melsanix.accesscontrol.parser;

import com.melsanix.qrules.convert.Converter;

/**
 * A Converter class to provide with necessary conversion handlers for
 * ACL object to ACL Xml element.
 *
 */

public class PermissionSetConverter extends Converter{

	public PermissionSetConverter(){

		// The handlers registered below cover every element under the root: permissionset, role,
		// entry, permission and resource.
		super("permissionset");

		addConversionHandler(new PermissionSetConversionHandler());
		addConversionHandler(new RoleConversionHandler());
		addConversionHandler(new EntryConversionHandler());
		addConversionHandler(new PermissionConversionHandler());
		addConversionHandler(new ResourceConversionHandler());
	}

/**
 * clone returns a new converter with its own handler instances instead of copying this object's
 * state.
 */
public Object clone(){
	return new PermissionSetConverter();
}
}
