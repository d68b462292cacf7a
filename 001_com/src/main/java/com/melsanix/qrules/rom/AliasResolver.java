package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.ClassAndMemberPair;

/**
 * Resolves Java entity aliases (i.e. variable, object, and method aliases)
 * to their full class.field designations.
 */
public interface AliasResolver {


	/**
	 * Get the long form of the Java structure represented by the
	 * given <code>ClassAndMemberPair</code>.  The <code>ClassAndMemberPair</code>
	 * should be fully resolved. This (<code>getAlias</code>)method 
     * will then produce a <code>String</code> that represents
	 * the "dot-separated" structure of this element.  For example if 'i' is an 
	 * int member field in the 'Foo' class, then getAlias(new ClassAndMemberPair( "i" ) should 
	 * return 'Foo.i'.  Or if the class containing method foo( ) was called Bar,
	 * getAlias( new ClassAndMemberPair( "foo" ) ) should return 'Bar.foo'.
	 *
	 * @param cmp	<code>ClassAndMemberPair</code> identifying the class or 
	 *               	member whose long-form representation is desired.
	 *
	 * @return	<code>String</code> representing the full designation of the 
	 *            	field or method represented by the <code>ClassAndMemberPair</code> or null if
  	 *				not found.
	 */
	public String getAlias( ClassAndMemberPair cmp );

}
