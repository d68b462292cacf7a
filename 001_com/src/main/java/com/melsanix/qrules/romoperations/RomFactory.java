package com.melsanix.qrules.romoperations;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.ClassAndMemberPair;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * RomFactory is a factory class for creating the expression objects required to create a rule.
 */

public class RomFactory {
     
    /**
     * Only static factory methods; no instances.
     */
    private RomFactory() {}

    /**
     * Creates an Action object from the Alias specified. If the Alias is an
     * XML alias, an XmlAction is created instead.
     * @param alias the alias to be converted to an action
     * @return an action representing the given alias
     */
    public static Object createAction(Alias alias) {

        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }

        // if it is an xml alias, returns a XmlAction object
        boolean isXmlAlias = alias.isXmlAlias();
        if (isXmlAlias) {
            return createXmlAction(alias);
        }
        String varName = alias.getVarName();
        String memberName = alias.getMemberName();
        Action action = new Action();
        
        // A variable alias without a member name becomes a bare variable action, with no class,
        // method or arguments.
        if ((varName != null) && (varName.trim().length() != 0) && (memberName == null)) {
            action.setVarName(varName);
            return action;
        }
        
        // For a member alias, className and methodName are copied even when null.
        String className = alias.getClassName();
        String methodName = alias.getMemberName();
        
        action.setClassName(className);
        action.setMethodName(methodName);
        
        // if varName is not null, sets it
        if (varName != null) {
            action.setVarName(varName);
        }
        
        // creates and sets the arguments of this reference
        Argument[] args = createArguments(alias);
        for (int i = 0; i < args.length; i++) {
            action.addArgument(args[i]);
        }
        return action;
    }

    /**
     * Creates an Action object from the Reference specified. 
     * @param ref the reference to be converted to an action
     * @param actionType the type of the action to be created 
     * @return an action representing the given reference
     */
    public static Action createAction(Reference ref, int actionType) {

        if (null == ref) {
            throw new IllegalArgumentException("ref must not be null");
        }
        // Only action types 1 and 2 are accepted; any other value fails fast instead of producing
        // an action of unknown kind.
        if (1 != actionType
            && 2 != actionType) 
        {
            throw new IllegalArgumentException("Invalid actionType: " 
                        + actionType);
        } 
        Action retVal = new Action();
        retVal.setType(actionType);
        retVal.setClassName(ref.getClassName());
        retVal.setMethodName(ref.getMethodName());
        retVal.setIsStatic(ref.isItStatic());
        
        // The same Argument objects are shared with the reference, so editing one edits the other.
        List args = ref.getArgumentsList();
        
        for (int i = 0; i < args.size(); i++) {
            retVal.addArgument((Argument) args.get(i));
        }
        return retVal;

    }

    /**
     * Creates an Action object from the VariableReference specified 
     * @param varRef the reference to be converted to an action
     * @param actionType the type of the action to be created 
     * @return an action representing the given reference
     */
    public static Action createAction(VariableReference varRef, int actionType) {

        if (null == varRef) {
            throw new IllegalArgumentException("varRef must not be null");
        }
        if (1 != actionType 
                && 2 != actionType) 
        {
            throw new IllegalArgumentException("Invalid actionType: " 
                        + actionType);
        } 
        Action retVal = new Action();
        retVal.setType(actionType);
        retVal.setVarName(varRef.getVarName());
        retVal.setMethodName(varRef.getMethodName());
        List args = varRef.getArgumentsList();
        for (int i = 0; i < args.size(); i++) {
            retVal.addArgument((Argument) args.get(i));
        }
        return retVal;
    }


    /**
     * Creates a XmlAction object representing the given 
     * XmlReference
     * @param xmlReference the reference to be converted to an action
     * @return an action representing the given XmlReference
     */
    public static XmlAction createAction(XmlReference xmlReference) {

        // No null check: a null xmlReference fails with NullPointerException on the first getter.
        XmlAction retVal = new XmlAction();

        retVal.setSchemaName(xmlReference.getSchemaName());
        retVal.setElementName(xmlReference.getElemName());
        retVal.setPropertyName(xmlReference.getPropName());
        retVal.setXpath(xmlReference.getXpath());
        retVal.setReturnType(xmlReference.getReturnType());
        
        // call method-specific functions
        retVal.setMethodName(xmlReference.getMethodName());
        
        
        List args = xmlReference.getArgumentsList();
        // sets the arguments for this reference
        for (int i = 0; i < args.size(); i++) {
            retVal.addArgument((Argument) args.get(i));
        }
        return retVal;

    }

    /**
     * Creates an Argument object representing a parameter of the specified java type
     * @param name the name of the argument
     * @param javaType the java type of the argument
     * @return the argument created
     */
    public static Argument createArgument(String name, String javaType) {
        // The type is required but the name is optional; with a null name no name is set on the
        // argument.
        if (javaType == null) {
            throw new IllegalArgumentException("javaType can not be null");
        }
        Argument arg = new Argument();
        if (name != null) {
            arg.setName(name);
        }
        arg.setType(javaType);
        return arg;
    }

    /**
     * Creates an array of {@link #createArgument(String, String)} objects  
     * representing the parameters required for the Alias. 
     * @param alias the alias for which the argument array needs to be created.
     * @return array of arguments, of the length equal to the number of
     * 		parameters specified in the Alias
     */
    public static Argument[] createArguments(Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        
        // gets the number of arguments of this alias.
        int argCount = alias.getNumberOfParams();
        // The array length equals the alias parameter count, so zero parameters gives an empty
        // array and never null; each slot gets the type at the same index in the pair.
        Argument[] args = new Argument[argCount];
        ClassAndMemberPair camp = alias.getPair();
        String argType;
        for (int i = 0; i < argCount; i++) {
            argType = camp.getParamType(i);
            args[i] = RomFactory.createArgument(null, argType);
        }
        return args;
    }

    /**
     * Creates a SimpleExp object representing the Alias with no arguments specified. 
     * {@link #createArguments(Alias)}
     * @param alias the alias for which the expression needs to be constructed.
     * @return the simple expression representing the given alias
     */
    public static SimpleExp createExpression(Alias alias) {
        return createExpression(alias, null);
    }

    /**
     * Creates a SimpleExp object representing the Alias with the properly typed 
     * arguments added.
     * @param alias the alias for which the expression needs to be constructed.
     * @param args the list of arguments for the alias
     * @return the simple expression representing the given alias
     */
    public static SimpleExp createExpression(Alias alias, List args) {

        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }

        SimpleExp exp;
        String retType;

        // Passed arguments are attached only if the pair says the member takes parameters;
        // otherwise they are silently dropped.
        ClassAndMemberPair camp = alias.getPair();

        // if it is a variable alias, returns a VariableReference object
        if (alias.getVarName() != null) {
            VariableReference varref = createVariableReference(alias);

            // adds the arguments for this reference
            if (args != null && camp.takesParams()) {
                for (int i = 0; i < args.size(); i++) {
                    varref.addArgument((Argument) args.get(i));
                }
            }
            exp = new SimpleExp(varref);
            retType = alias.getReturnType();
            // Only the variable branch skips a null return type; the xml and reference branches
            // pass it through to setJavaType unchanged.
            if (retType != null) {
                exp.setJavaType(retType);
            }

            return exp;
        }

        // if it is an xml alias, returns a XmlReference object
        if (alias.isXmlAlias()) {
            XmlReference xmlref = createXmlReference(alias);

            // creates and sets the arguments of this reference
            if (args != null && camp.takesParams()) {
                for (int i = 0; i < args.size(); i++) {
                    xmlref.addArgument((Argument) args.get(i));
                }
            }
            exp = new SimpleExp(xmlref);
            retType = alias.getReturnType();
            exp.setJavaType(retType);
            return exp;
        }
        Reference ref = createReference(alias);

        ref.setIsStatic(alias.isStatic());

        // creates and sets the arguments of this reference
        if (args != null && camp.takesParams()) {
            for (int i = 0; i < args.size(); i++) {
                ref.addArgument((Argument) args.get(i));
            }
        }
        exp = new SimpleExp(ref);
        retType = alias.getReturnType();
        exp.setJavaType(retType);
        
        return exp;

    }

    /**
     * Creates and returns a SimpleExp from an Action.
     * @param action the <code>Action</code> to be converted to a <code>SimpleExp</code>
     * @return the <code>SimpleExp</code> representing the given Action
     */
    public static SimpleExp createExpression(Action action) {
        SimpleExp sExp = null;
        String varName = action.getVarName();

        // if it is a variable action, returns a VariableReference expression
        if (varName != null && varName.length() != 0) {
            VariableReference varRef = new VariableReference(varName, 
                    action.getMethodName());
            Enumeration arguments = action.getArguments();

            while (arguments.hasMoreElements()) {
                Argument arg = (Argument) arguments.nextElement();
                varRef.addArgument(arg);
            }
            sExp = new SimpleExp(varRef);
            return sExp;

        }
        Reference ref = new Reference();
        // getClassName must be non-null for a non-variable action, or intern throws
        // NullPointerException.
        ref.setClassName(action.getClassName().intern());
        ref.setMethodName(action.getMethodName());
        ref.setIsStatic(action.isItStatic());
        ref.setKindId(action.getKindId());
        
        
        Enumeration arguments = action.getArguments();
        
        
        while (arguments.hasMoreElements()) {
            Argument arg = (Argument) arguments.nextElement();
            ref.addArgument(arg);
        }
        sExp = new SimpleExp(ref);
        
        return sExp;
    }

    /**
     * Creates and returns a SimpleExp from an XmlAction.
     * @param xmlAction the <code>XmlAction</code> to be converted to a <code>SimpleExp</code>
     * @return the <code>SimpleExp</code> representing the given XmlAction
     */
    public static SimpleExp createExpression(XmlAction xmlAction) {
        XmlReference xmlReference = new XmlReference();
        xmlReference.setSchemaName(xmlAction.getSchemaName());
        xmlReference.setElemName(xmlAction.getElementName());
        xmlReference.setPropName(xmlAction.getPropertyName());
        xmlReference.setXpath(xmlAction.getXpath());
        xmlReference.setReturnType(xmlAction.getReturnType());
        xmlReference.setMethodName(xmlAction.getMethodName());
        // XmlAction exposes its arguments as an Iterator, unlike Action, which uses an
        // Enumeration.
        for (Iterator it = xmlAction.getArguments(); it.hasNext(); ) {
            Argument arg = (Argument) it.next();
            xmlReference.addArgument(arg);
        }
        SimpleExp sExp = new SimpleExp(xmlReference);
        // The expression type is taken from the return type just copied in, so both stay in step.
        sExp.setJavaType(xmlReference.getReturnType());
        return sExp;
    }

    /**
     * Creates a SimpleExp object representing a primitive value passed in.
     * @param primitiveValue the value to be converted to a 
     * 		<code>SimpleExp</code>
     * @param javaType the type of the primitive
     * @return the <code>SimpleExp</code> representing the given primitive
     */
    public static SimpleExp createPrimitiveExpression(String primitiveValue, 
            String javaType) {
        // A null value is rejected, but a null javaType is passed through as is.
        if (primitiveValue == null) {
            throw new IllegalArgumentException("primitiveValue can not be null");
        }
        Primitive prim = new Primitive(primitiveValue);
        SimpleExp exp = new SimpleExp(prim);
        exp.setJavaType(javaType);

        return exp;
    }

    /**
     * Returns a Reference object representing the java method represented by 
     * the alias.
     * @param alias the alias to be converted into a reference
     * @return the reference represented by the alias
     */
    public static Reference createReference(Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        // an xml alias can not be converted into a Reference
        boolean isXmlAlias = alias.isXmlAlias();
        if (isXmlAlias) {
            throw new IllegalArgumentException(
                    "This alias is a schema alias");
        }
        Reference ref = new Reference(alias.getClassName(), 
                alias.getMemberName());
        ref.setIsStatic(alias.isStatic());
        return ref;
    }

    /**
     * Returns a VariableReference object representing the java method 
     * represented by the alias. The alias has to be a variable alias.
     * @param alias the alias to be converted into a variable reference 
     * @return the variable reference represented by the alias
     */
    public static VariableReference createVariableReference(Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        String varName = alias.getVarName();
        if (varName == null) {
            throw new IllegalArgumentException("Alias is not a variable alias");
        }
        return new VariableReference(varName, alias.getMemberName());
    }

    /**
     * Returns Action object representing the xml method 
     * represented by the alias. If the alias is not an xml alias
     * this method throws an IllegalArgumentException.
     * @param alias the alias to be converted into an xml action
     * @return the xml action represented by the alias
     */
    private static XmlAction createXmlAction(Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        // if it is an xml alias, returns a XmlAction object
        boolean isXmlAlias = alias.isXmlAlias();
        if (isXmlAlias) {

            String elemName = alias.getElementName();
            String methodName = alias.getMemberName();
            String propertyName = alias.getPropName();
            String retType = alias.getReturnType();
            String schemaName = alias.getSchemaName();
            String xPath = alias.getXpath();
            
            XmlAction xmlAction = new XmlAction();
            
            if (elemName != null) {
                xmlAction.setElementName(elemName);
            }
            if (methodName != null) {
                xmlAction.setMethodName(methodName);
            }
            if (propertyName != null) {
                xmlAction.setPropertyName(propertyName);
            }
            if (retType != null) {
                xmlAction.setReturnType(retType);
            }
            if (schemaName != null) {
                xmlAction.setSchemaName(schemaName);
            }
            // Xml actions from aliases are always created with type 1.
            xmlAction.setType(1);
            if (xPath != null) {
                xmlAction.setXpath(xPath);
            }

            Argument[] args = createArguments(alias);
            for (int i = 0; i < args.length; i++) {
                xmlAction.addArgument(args[i]);
            }
            return xmlAction;

        }
        
         // Reached only for a non-xml alias; createAction never gets here because it checks the
         // xml flag first.
         throw new IllegalArgumentException("Alias "
                 + alias
                 + " is not valid " 
                 + "for creating a XmlAction.");
               
    }

    /**
     *
     * creates the xml reference for the given xml alias. If the alias is 
     * an actual java method, or a variable reference this method throws 
     * an IllegalArgumentException.
     * @param alias then xml alias
     * @return the xml reference for this alias
     */
    public static XmlReference createXmlReference(Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        // if it is an xml alias, returns a XmlReference object
        boolean isXmlAlias = alias.isXmlAlias();
        if (!isXmlAlias) {
            throw new IllegalArgumentException(
                    "This alias is not a schema alias");
        }

        return new XmlReference(alias.getMemberName(), alias.getSchemaName(), 
            alias.getXpath(), alias.getElementName(),
            alias.getPropName(), alias.getReturnType());
    }

    /**
     * Returns the first matching alias object from the given aliaset collection
     * @param aliasSets the collection of {@link AliasSet} to search for the alias object
     * @param classAndMemberPair ClassAndMemberPair
     * @return the first matching alias object from the given collection
     */
    public static Alias getAliasFromCMP(List aliasSets, 
            ClassAndMemberPair classAndMemberPair) 
    {
        Alias retVal = null;
        // Alias sets are searched in list order, so an earlier set wins over later sets that map
        // the same pair.
        for (Iterator it = aliasSets.iterator(); it.hasNext(); ) {
            AliasSet aSet = (AliasSet) it.next();
            retVal = aSet.getAlias(classAndMemberPair);
            if (retVal != null) {
                break;
            }
        }

        return retVal;
    }

    /**
     * Creates <code>ClassAndMemberPair</code> object for the given expression
     * @param expression the expression for which the <code>ClassAndMemberPair</code>
     * object needs to be created
     * @return the <code>ClassAndMemberPair</code> object for the given expression
     */

    public static ClassAndMemberPair getCMPFromExpression(Expression expression) {

        ClassAndMemberPair retVal = null;
        if (expression instanceof SimpleExp) {
            SimpleExp sExp = (SimpleExp) expression;
            // Type codes: 1 is a reference, 2 a variable reference, 3 an xml reference; primitives
            // and other kinds give null, as does any non-simple expression.
            switch (sExp.getType()) {
                case SimpleExp.REFERENCE:
                    retVal = (sExp.getReferenceValue() == null) ? 
                            null : sExp.getReferenceValue().getPair();
                    break;
                case SimpleExp.VARIABLE_REFERENCE:
                    retVal = (sExp.getVariableReferenceValue() == null) ? 
                            null : sExp.getVariableReferenceValue().getPair();
                    break;
                case SimpleExp.XML_REFERENCE:
                    retVal = (sExp.getXmlReferenceValue() == null) ? 
                            null : sExp.getXmlReferenceValue().getPair();
                    break;
                default:
                    retVal = null;
                    break;
            }

        }
        return retVal;
    }

	/**
	 * Loads the class with the given name.
	 * @param string the fully qualified class name
	 * @return the loaded class
	 */
	static Class loadClassForName(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException e) {
			// The checked ClassNotFoundException is turned into an Error, so a missing class fails
			// class initialisation instead of being handled.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
    /**
     * The Class object is looked up once and cached in the static field below, then reused by
     * later reads.
     */
    static private Logger logger = LogManager.getLogger(RomFactory.class$com$melsanix$qrules$romoperations$RomFactory == null ?
            RomFactory.class$com$melsanix$qrules$romoperations$RomFactory = loadClassForName("com.melsanix.qrules.romoperations.RomFactory") :
            RomFactory.class$com$melsanix$qrules$romoperations$RomFactory);

    /** Cached class object used to create the logger */
    static Class class$com$melsanix$qrules$romoperations$RomFactory;
}
