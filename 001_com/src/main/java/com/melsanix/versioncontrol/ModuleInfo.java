/*
 * Holds a module's tag metadata and its entity/version items. The items are kept in a Properties
 * map under numbered keys, next to two tag keys for author and date. Every change to the map is
 * followed by loadModuleItems, which rebuilds the cached ModuleItem array from those keys so that
 * items() matches the map. The map can come from a caller or from load, and store hands out a copy
 * of it. Module name and tag name live only in fields, outside the map.
 */
package com.melsanix.versioncontrol;

import java.io.Serializable;
import java.util.Properties;

public class ModuleInfo implements Serializable
{
	private String moduleName;
	private String tagName;
	private ModuleItem[] moduleItems = null;
	private Properties props = null;
	private static int noOfModuleItemProps = 2;	
	private static int noOfModuleProps = 2;	
	private static String ITEM = "Item";
	private static String ENTITY_PATH = ".EntityPath";
	private static String VER_NUM = ".VerNum";
	private static String TAG_DATE = "TagDate";
	private static String TAG_AUTHOR = "TagAuthor";

	public ModuleInfo () {
		props = getNewProperties ();
	}

	public ModuleInfo (String tagName, String moduleName) {
		props = getNewProperties ();
		this.tagName = tagName;
		this.moduleName = moduleName;
	}

	public ModuleInfo (Properties props) {
		this.props = props;
		if (this.props == null) {
			this.props = getNewProperties (); 	
		}
		loadModuleItems ();
	}

	public void addModuleItem (ModuleItem item) {
		// The current count is the next free index, so with Item0 and Item1 present the new keys
		// are Item2.EntityPath and Item2.VerNum.
		String entityPathKey = new StringBuffer (String.valueOf (ITEM)).append (getNoOfModuleItems ()).append (ENTITY_PATH).toString ();
		String verNumKey = new StringBuffer (String.valueOf (ITEM)).append (getNoOfModuleItems ()).append (VER_NUM).toString ();
		// Properties rejects null values, so both fields of the item must be non-null here.
		props.put (entityPathKey, item.getEntityPath ());
		props.put (verNumKey, item.getVersionNumber ());
		loadModuleItems ();
	}

	public String getModuleName () {
		return moduleName;
	}

	private Properties getNewProperties () {
		// Seeding both tag keys keeps the two-entry offset that getNoOfModuleItems subtracts.
		Properties prop = new Properties ();
		prop.put (TAG_AUTHOR, "");
		prop.put (TAG_DATE, "");
		return prop;
	}

	public int getNoOfModuleItems () {
		// This assumes the map holds exactly the two tag keys plus two keys per item: with 6
		// entries, (6 - 2) / 2 gives 2 items, Item0 and Item1. Any extra key changes the count.
		return (props.size () - noOfModuleProps) / noOfModuleItemProps;			
	} 
	
	public String getTagAuthor () {
		return (String) props.get (TAG_AUTHOR);
	}

	public String getTagDate () {
		return (String) props.get (TAG_DATE);
	}

	public String getTagName () {
		return tagName;
	}

	public ModuleItem[] items () {
		if (moduleItems == null) {
			loadModuleItems ();
		}
		return moduleItems;
	}

	public void load (Properties props) {
		this.props = props;
		loadModuleItems ();
	}
	
	private void loadModuleItems () {
		int noOfModuleItems = getNoOfModuleItems ();
		moduleItems = new ModuleItem[noOfModuleItems];
		String entityPath = "";
		String verNum = "";
		// A key missing for an index leaves that item's field null.
		for (int j=0; j<noOfModuleItems; j++) {
			entityPath = (String) props.get (new StringBuffer (String.valueOf (ITEM)).append (j).append (ENTITY_PATH).toString ());
			verNum = (String) props.get (new StringBuffer (String.valueOf (ITEM)).append (j).append (VER_NUM).toString ());
			moduleItems[j] = new ModuleItem (entityPath, verNum);
		}
	}

	public void removeModuleItem (ModuleItem item) {
		if (item == null) {
			return;
		}
		// Rebuilds the map from scratch, keeping the tag author and date, and
		// surviving items are renumbered from zero.
		Properties oldProps = props;
		props = getNewProperties ();
		props.put (TAG_AUTHOR, oldProps.getProperty (TAG_AUTHOR, ""));
		props.put (TAG_DATE, oldProps.getProperty (TAG_DATE, ""));

		// remove the item
		for (int i=0; i<moduleItems.length; i++) {
			// Every item equal to the argument is dropped, duplicates included.
			if (!moduleItems[i].equals (item)) {
				// The index comes from the growing new map, so survivors are renumbered without
				// gaps: removing Item1 of three moves Item2 to Item1.
				String entityPathKey = new StringBuffer (String.valueOf (ITEM)).append (getNoOfModuleItems ()).append (ENTITY_PATH).toString ();
				String verNumKey = new StringBuffer (String.valueOf (ITEM)).append (getNoOfModuleItems ()).append (VER_NUM).toString ();
				props.put (entityPathKey, moduleItems[i].getEntityPath ());
				props.put (verNumKey, moduleItems[i].getVersionNumber ());
			}
		}
		loadModuleItems ();
	}
	
	public void setModuleName (String moduleName) {
		this.moduleName = moduleName;
	}

	public void setTagAuthor (String tagAuthor) {
		props.put (TAG_AUTHOR, tagAuthor);
	}

	public void setTagDate (String date) {
		props.put (TAG_DATE, date);
	}

	public void setTagName (String tagName) {
		this.tagName = tagName;
	}

	public Properties store () {
		// Returns a copy of the map, so later changes on either side stay separate; module and tag
		// names are not included.
		return (Properties) props.clone ();
	}
}
