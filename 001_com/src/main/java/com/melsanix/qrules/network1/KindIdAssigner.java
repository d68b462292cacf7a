/*
 * Walks a ruleset's model as a recursive operation, giving each non-static Java class name and
 * each XML kind a small integer kind id, and writing that id back onto actions and references. It
 * also interns class names, collects kind names in a list, and groups XML element names by schema.
 * Expressions that call ruleutils.RuleDetails or ruleutils.RulesetDetails are rewritten in place
 * into primitives read from the current rule or ruleset. For that, operateOnActionRule and
 * operateOnRuleset must have recorded the rule and ruleset before those expressions are visited.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.ForEachTaskAction;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.RuleDetailsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KindIdAssigner extends AbstractRecursiveOperation
{
	// Map of kind names to ids. The ids are assigned sequentially
	// starting at zero.
	private Map/*<String, Integer>*/ kindIds = new HashMap/*<String, Integer>*/(51);
	/**
	 * Kind names in visit order, with duplicates kept; class names from actions (static ones too)
	 * and XML action kinds are added, while for-each, reference and XML reference kinds are not.
	 */
	private List/*<String>*/ kinds = new ArrayList/*<String>*/();
	/**
	 * Schema name to the distinct element names referenced in it, both interned; filled by
	 * operateOnXmlReference.
	 */
	private Map/*<String, List<String>>*/ elementsBySchema = new HashMap();

	private Ruleset ruleset;

	private ActionRule actionRule;

	/**
	 * The new id is the map size before insertion, so ids run 0, 1, 2 with no gaps; for kinds A,
	 * B, A the ids are A=0, B=1, and the second A keeps 0.
	 */
	private void assignKindId(String kind)
	{
		if (kindIds.get(kind) == null)
			kindIds.put(kind, new Integer(kindIds.size()));
	}

	/**
	 * Empties the kind ids and the kinds list; elementsBySchema and the recorded rule and ruleset
	 * keep their contents.
	 */
	public void clearState()
	{
		kindIds.clear();
		kinds.clear();
	}

	public Map getElementsBySchema()
	{
		return elementsBySchema;
	}
	public int getKindCount()
	{
		return kindIds.size();
	}
	/**
	 * Throws IllegalArgumentException for a kind that was never assigned.
	 */
	public int getKindId(String kind)
	{
		Integer kindId = (Integer)kindIds.get(kind);
		if (kindId == null)
			throw new IllegalArgumentException("No id assigned to kind " + kind);
		return kindId.intValue();
	}

	public Map getKindIds()
	{
		return kindIds;
	}

	public List getKinds()
	{
		return kinds;
	}

	/**
	 * Actions with a null or empty class name are skipped entirely; static ones get no kind id,
	 * but every other action's interned class name is appended to kinds.
	 */
	public void operateOnAction(Action action)
	{
		String className = action.getClassName();
		if (className == null || className.length() == 0)
			return;

		className = className.intern();
		action.setClassName(className);

		if (action.isItStatic()) {
			// Do nothing
		} else	{
			assignKindId(className);
			action.setKindId(getKindId(className));
		}
		kinds.add(className);
	}
	public void operateOnActionRule(ActionRule ar)
	{
		actionRule = ar;
	}


	public void operateOnForEachTaskAction(ForEachTaskAction forEachTA)
	{
		String kind = forEachTA.getImplicitVariableTypeName();

		if( kind == null || kind.length() == 0)
			return;

		kind = kind.intern();	// So we get interned references for class names.

		assignKindId(kind);
	}
	
	public void operateOnReference(Reference ref)
	{
		// The class name must be non-null, since it is interned before any check.
		String className = ref.getClassName().intern();
		String methodName = ref.getMethodName();

		ref.setClassName(className);

		if (ref.isItStatic())
		{
			// Do nothing.
		}
		else
		{
			assignKindId(className);
			ref.setKindId(getKindId(className));
		}
	}

	public void operateOnRuleset(Ruleset rs)
	{
		ruleset = rs;
	}

	public void operateOnSimpleExp(SimpleExp exp)
	{
		int type = exp.getType();

		// If not reference type, there's nothing to do.
		if (type != SimpleExp.REFERENCE)
			return;

		Reference ref = exp.getReferenceValue();
		String className = ref.getClassName();
		String methodName = ref.getMethodName();
		if (className.equals("ruleutils.RuleDetails")) 
			evaluateRuleDetail(exp);
		else if (className.equals("ruleutils.RulesetDetails")) 
			evaluateRulesetDetail(exp);
	}

	public void operateOnXmlAction(XmlAction action)
	{
		String kind = action.getXmlKind();
		kinds.add(kind);
	}
	
	/**
	 * Assigns an id to the XML kind but does not add it to kinds; the element and schema names
	 * must be non-null because they are interned.
	 */
	public void operateOnXmlReference(XmlReference ref)
	{
		String kind = ref.getKind();
		assignKindId(kind);
		
		String elementName = ref.getElemName().intern();
		String schemaName = ref.getSchemaName().intern();

		List/*<String>*/ elementsOfInterest =
			(List)elementsBySchema.get(schemaName);

		if (elementsOfInterest == null) {
			elementsOfInterest = new ArrayList/*<String>*/();
			elementsBySchema.put(schemaName, elementsOfInterest);
		}
		if(!elementsOfInterest.contains(elementName)) {
			elementsOfInterest.add(elementName);
		}
	}
	/**
	 * Sets the expression's type code to 0 and stores a primitive: the rule name for getRuleName,
	 * otherwise the rule property whose name RuleDetailsUtil derives from the method name. Needs
	 * actionRule already set.
	 */
	private void evaluateRuleDetail(SimpleExp exp)
	{
		Reference ref = exp.getReferenceValue();
		Primitive primitive = null;
		exp.setType(0);
		String methodName = ref.getMethodName();

		if(methodName.equals("getRuleName"))
			primitive = new Primitive(actionRule.getName());
		else 
		{
			String prop = RuleDetailsUtil.getPropertyGivenMethodName(methodName);
			String val = actionRule.getProperty(prop);
			primitive = new Primitive(val);
		}
		exp.setPrimitiveValue(primitive);
	}
	/**
	 * Same rewrite for the ruleset: its project name, its name, or a ruleset property derived from
	 * the method name.
	 */
	private void evaluateRulesetDetail(SimpleExp exp)
	{
		Reference ref = exp.getReferenceValue();
		Primitive primitive = null;
		exp.setType(0);
		String methodName = ref.getMethodName();

		if(methodName.equals("getProjectName"))
			primitive = new Primitive(ruleset.getProjectName());
		else if(methodName.equals("getRulesetName"))
			primitive = new Primitive(ruleset.getName());
		else
		{
			String prop = RuleDetailsUtil.getPropertyGivenMethodName(methodName);
			String val = ruleset.getProperty(prop);
			primitive = new Primitive(val);
		}
	
		exp.setPrimitiveValue(primitive);
	}
}
