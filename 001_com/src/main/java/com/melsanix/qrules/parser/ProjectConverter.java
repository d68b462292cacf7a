/*
 * Converter for "project" documents with one ProjectConversionHandler; clone builds a fresh
 * instance rather than copying state.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.Converter;

public class ProjectConverter extends Converter
{
	public ProjectConverter() 
	{
		super("project");
		ProjectConversionHandler pch = new ProjectConversionHandler();
		addConversionHandler(pch);
	}

	public Object clone() 
	{
		return new ProjectConverter();
	}
}
