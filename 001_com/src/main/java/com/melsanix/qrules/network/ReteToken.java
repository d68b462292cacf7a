/*
 * Ordered, growable bundle of facts passed through the network, stored as three parallel arrays of
 * type name, fact id and ReteFact, with size counting the filled slots. Tokens are built from one
 * fact or copied from another, and merge extends a copy with only those facts whose ids are not
 * already present. Fact types are compared by reference, so type lookups rely on interned strings.
 * Contents are matched by fact id, so contains and equals ignore order and type.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.engine.RuleEngine;

/**
 * A RETE token.
 */
public class ReteToken {
    /**
     * Tag values; toString prints AST for 1, RTR for 2 and CLR for any other tag.
     */
    public static final int ASSERT = 1;
    public static final int RETRACT = 2;
	 
    public static final int CLEAR = 4;

    /**
     * Initial length of each array and also the step by which grow enlarges them.
     */
    private static final int DEFAULT_CAPACITY = 5;
    private static final int MIN_CAPACITY = 5;
    private static final ClassLoader classLoader = RuleEngine.class.getClassLoader();

    protected String[] factTypes = null;
    protected int[] factIds = null;
    protected ReteFact[] facts = null;
    protected int size = 0;

    private ReteNode sender;
    private int tag; 
    private static int idCounter = 0;
    private static int idSeed = 0;

    public ReteToken(int tag) {
	this(tag, DEFAULT_CAPACITY);
    }

    /**
     * A requested capacity below MIN_CAPACITY is raised to it, so 0 becomes 5.
     */
    protected ReteToken(int tag, int capacity) {
	if(capacity<MIN_CAPACITY)
	    capacity = MIN_CAPACITY;
	this.tag = tag;
	factTypes = new String[capacity];
	factIds = new int[capacity];
	facts = new ReteFact[capacity];
	// size is zero
    }

    public ReteToken(ReteFact newFact, String factType, int tag) {
	this(tag, DEFAULT_CAPACITY);
	appendFact(factType, newFact);
    }

    /**
     * Copies the template's filled slots into arrays sized to its fact count, at least 5, and
     * shares the same ReteFact references; the sender is not copied.
     */
    public ReteToken(ReteToken template, int tag) {
	this(template, tag, template.size);
    }

    private ReteToken(ReteToken template, int tag, int capacity) {
	this(tag, capacity);
	System.arraycopy(template.factTypes, 0, factTypes, 0, template.size);
	System.arraycopy(template.factIds, 0, factIds, 0, template.size);
	System.arraycopy(template.facts, 0, facts, 0, template.size);
	size = template.size;
    }

    private final void appendFact(String factType, ReteFact fact) {
	if (size == factTypes.length) {
	    grow();
	}
	// Interned so that later == comparisons in getFact and canMerge find this type.
	factTypes[size] = factType.intern();
	factIds[size] = fact.getId();
	facts[size] = fact;
	size++;
    }

    private final void appendInternedFact(String factType, ReteFact fact) {
	if (size == factTypes.length) {
	    grow();
	}
	factTypes[size] = factType.intern();
	factIds[size] = fact.getId();
	facts[size] = fact;
	size++;
    }

    /*
     * Ensure that factType is intern'ed String. The class name string is
     * generally interned If you know the String is an intern'ed string, use
     * this method.
     */
    protected final void addFactUnchecked(String factType, ReteFact fact) {
	if (size == factTypes.length) {
	    grow();
	}
	// Stored without interning, so a non-interned string here would make reference lookups miss
	// this slot.
	factTypes[size] = factType;
	factIds[size] = fact.getId();
	facts[size] = fact;
	size++;
    }

    /**
     * For each type in other, finds the first slot of the same type here and requires the same
     * fact id, while types missing here are ignored. For example, this {A=1,B=2} with other
     * {B=2,C=3} gives true, and with other {B=5} gives false.
     */
    public final boolean canMerge(ReteToken other) {
	for (int i = 0; i < other.size; i++) {
	    for (int j = 0; j < this.size; j++) {
		if (other.factTypes[i] == this.factTypes[j]) {
		    if (other.factIds[i] != this.factIds[j]) {
			return false;
		    }
		    break;
		}
	    }
	}
	return true;
    }

    /**
     * Checks ids only: true when every fact id of other occurs here, and true for an empty other.
     */
    public final boolean contains(ReteToken other) {
	for (int i = 0; i < other.size; i++) {
	    if (!containsReteFact(other.factIds[i])) {
		return false;
	    }
	}
	return true;
    }

    public boolean containsReteFact(int id) {
	for (int j = 0; j < size; j++) {
	    if (id == factIds[j])
		return true;
	}
	return false;
    }

    public boolean containsReteFact(ReteFact rf) {
	return containsReteFact(rf.getId());
    }

    public String displayString() {
	String s = "";
	if (size > 1)
	    s = "[";
	for (int i = 0; i < size; i++) {
	    if (i > 0) {
		s = new StringBuffer(String.valueOf(s)).append(",").toString();
	    }
	    s = new StringBuffer(String.valueOf(s)).append(
		    this.facts[i].displayString()).toString();
	}
	if (size > 1)
	    s = new StringBuffer(String.valueOf(s)).append("]").toString();
	return s;
    }

    /**
     * Equal when the sizes match and every id of the other token occurs here, regardless of order
     * or tag.
     */
    public boolean equals(Object obj) {
	if (obj == this) {
	    return true;
	}
	if (!(obj instanceof ReteToken)) {
	    System.out
		    .println("ReteToken : Obj !instanceOf ReteToken satisfied:");
	    return false;
	}

	ReteToken tok = (ReteToken) obj;
	if (tok.size != this.size)
	    return false;
	return this.contains(tok);
    }

    /**
     * Enlarges all three arrays by DEFAULT_CAPACITY, so 5 slots become 10, and copies over the
     * filled entries.
     */
    private final void grow() {
	int newlength = factTypes.length + DEFAULT_CAPACITY;
	String[] newfactTypes = new String[newlength];
	int newfactIds[] = new int[newlength];
	ReteFact newfacts[] = new ReteFact[newlength];

	System.arraycopy(factTypes, 0, newfactTypes, 0, size);
	System.arraycopy(factIds, 0, newfactIds, 0, size);
	System.arraycopy(facts, 0, newfacts, 0, size);

	factTypes = newfactTypes;
	factIds = newfactIds;
	facts = newfacts;
    }

    /**
     * Returns the class loader of the first non-XML fact whose loader is neither null nor the
     * engine's own, and falls back to the engine's loader otherwise.
     */
    public ClassLoader getClassLoader() {
	ClassLoader loader = null;

	for (int i = 0; i < size; i++) {
	    if (facts[i] instanceof XmlReteFact)
		continue;
	    loader = facts[i].getFact().getClass().getClassLoader();
	    if (loader != classLoader && loader != null)
		return loader;
	}
	return classLoader;
    }

    /**
     * Engine of the first fact, or null for an empty token.
     */
    public Rete getEngine() {
	int i = 0;
	if (i >= size)
	    return null;
	return facts[i].getEngine();
    }

    public ReteFact getFact(int factIndex) {
	return facts[factIndex];
    }

    /**
     * Matches by reference, so type must be the same interned string stored in factTypes.
     */
    public ReteFact getFact(String type) {
	for (int i = 0; i < size; i++) {
	    if (type == factTypes[i]) {
		return facts[i];
	    }
	}
	return null;
    }

    public String getFactType(int index) {
	return factTypes[index];
    }

    /**
     * Backing array, so its length can exceed getNumberOfFacts and the slots past size hold null.
     */
    public String[] getFactTypes() {
	return factTypes;
    }

    public int getNumberOfFacts() {
	return size;
    }

    public final ReteNode getSender() {
	return sender;
    }

    public final int getTag() {
	return tag;
    }

    /**
     * Copies this token with its tag, then appends each fact of other whose id is not already
     * present, so ids [1,2] merged with [2,3] give [1,2,3]; neither input changes.
     */
    public ReteToken merge(ReteToken other) {
	ReteToken result = new ReteToken(this, tag);
	boolean alreadyThere = false;
	int originalSize = size;
	for (int i = 0; i < other.size; i++) {
	    if (!containsReteFact(other.factIds[i])) {
		result.appendFact(other.factTypes[i], other.facts[i]);
	    }
	}
	return result;
    }

    public Object resolveVariable(String classType) {
	ReteFact fact = getFact(classType);
	return fact != null ? fact.getFact() : null;
    }

    public final void setSender(ReteNode sender) {
	this.sender = sender;
    }

    public String toShortString() {
	StringBuffer sb = new StringBuffer(100);
	sb.append("Facts =[");
	for (int i = 0; i < size; i++) {
	    sb.append(factIds[i]);
	    if (i < size - 1) {
		sb.append(",");
	    }
	}
	sb.append("]");
	return sb.toString();
    }

    public String toString() {
	StringBuffer sb = new StringBuffer(100);
	sb.append(new StringBuffer("RT: ").append(
		tag == ASSERT ? "AST" : tag == RETRACT ? "RTR" : "CLR")
		.toString());
	sb.append("[");
	for (int i = 0; i < size; i++) {
	    sb.append(factTypes[i]).append("=").append(facts[i].getId());
	    if (i < size - 1) {
		sb.append(",");
	    }
	}
	sb.append("]");
	return sb.toString();
    }
}
