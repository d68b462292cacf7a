package com.melsanix.versioncontrol.ejb;

/**
 * Primary key for a tag; equality, ordering and hashing use the module name and then the
 * tag name.
 */
public class TagPk implements java.io.Serializable, java.lang.Comparable {

	public String moduleName;
    public String tagName;

	public TagPk(String moduleName, String tagName) {
		this.moduleName = moduleName;
		this.tagName = tagName;
	}

    /*
     * @see java.lang.Comparable#compareTo(Object)
     */
    public int compareTo(Object obj) {
        TagPk p = (TagPk) obj;
        // Module name first, then tag name, so ("ab","c") and ("a","bc") stay distinct.
        int c = String.valueOf(moduleName).compareTo(String.valueOf(p.moduleName));
        return c != 0 ? c : String.valueOf(tagName).compareTo(String.valueOf(p.tagName));
    }

    /*
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof TagPk)) {
            return false;
        }
        return compareTo(obj) == 0;
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Must stay in line with compareTo so equal keys hash alike.
        return 31 * String.valueOf(moduleName).hashCode() + String.valueOf(tagName).hashCode();
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("moduleName = ").append(moduleName).append(" tagName = ");
        b.append(tagName);
        return b.toString();
    }
}
