/*
 * Describes a class by name, a visibility flag and a flat list of the names of all its
 * superclasses and interfaces, and uses that list to decide assignability by name alone. When
 * built from a Class the list comes from reflection; otherwise it is supplied or added to by name.
 */
package com.melsanix.qrules.aliases;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Clazz implements Serializable, Cloneable {
	private String name;
	/**
	 * Names only; addSuperClassesOrInterfaces adds no duplicates, but the list built by
	 * getAllSupers may hold repeats.
	 */
	private List superClassesOrInterfaces;

	private boolean visible;

	/**
	 * The name stays null until setName is called.
	 */
	public Clazz() {
		this(null, true, null);
	}

	public Clazz(Class clazz) {
		// A null Class leaves the name null and the super list empty.
		this(null, true, null);
		if (clazz != null) {
			name = clazz.getName();
			superClassesOrInterfaces = getAllSupers(clazz);
		}
	}

	public Clazz(String name, List supers) {
		this(name, true, supers);
	}

	public Clazz(String name, boolean visible, List supers) {
		this.name = name;
		this.visible = visible;
		// A supplied list is kept as given, not copied.
		superClassesOrInterfaces = ((supers == null) ? new ArrayList(10) : supers);
	}

	public void addSuperClassesOrInterfaces(String superClass) {
		if (superClass == null) {
			throw new IllegalArgumentException("Name of super class or interface can not be null");
		}
		if (!superClassesOrInterfaces.contains(superClass)) {
			superClassesOrInterfaces.add(superClass);
		}
	}

	public boolean canThisBeAssignedTo(String superClassName) {
		// Needs a non-null name; true for the class itself or any stored super name.
		return name.equals(superClassName) || superClassesOrInterfaces.contains(superClassName);
	}

	public Object clone() throws CloneNotSupportedException {
		Clazz clonedClazz = (Clazz) super.clone();

		// no need to clone the name which is a string

		// the clone gets its own list so that changes to it do not affect this instance
		clonedClazz.superClassesOrInterfaces = new ArrayList(superClassesOrInterfaces.size());
		for (int i = 0; i < superClassesOrInterfaces.size(); i++) {
			String superName = (String) superClassesOrInterfaces.get(i);
			clonedClazz.addSuperClassesOrInterfaces(new String(superName));
		}
		return clonedClazz;
	}

	public String[] getAllSuperClassesOrInterfaces() {
		return (String[]) superClassesOrInterfaces.toArray(new String[0]);
	}

	/**
	 * Depth-first: the superclass and its ancestors come first, then each interface and its
	 * ancestors, so an interface reached by two paths appears twice.
	 */
	protected List getAllSupers(Class clazz) {
		List supers = new ArrayList(10);
		if (clazz == null) return supers;
		Class superClass = clazz.getSuperclass();
		if (superClass != null) {
			supers.add(superClass.getName());
			supers.addAll(getAllSupers(superClass));
		}
		Class[] interfaces = clazz.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			supers.add(interfaces[i].getName());
			supers.addAll(getAllSupers(interfaces[i]));
		}
		return supers;
	}

	public String getName() {
		return name;
	}

	public int getSupersCount() {
		return superClassesOrInterfaces.size();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name of the class can not be null");
		}
		this.name = name;
	}

	public void setVisible(boolean isVisible) {
		visible = isVisible;
	}

	public String toString() {
		return name;
	}
}
