/*
 * Converts nested AND/OR fact trees to and from a flat vector of facts and operator strings, and
 * answers questions about operator pairs. Lowercase and/or separate facts within a group, and
 * uppercase AND/OR separate top-level groups. unwindFacts produces this form; windFacts rebuilds a
 * tree by splitting first on an uppercase operator and then each piece on a lowercase one. The
 * shared operatorsMatching map is filled lazily on the first lookup.
 */
package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/*
 * This class contains the utility functions related to nested facts.
 */

public class NestedFactUtility {

	/**
	 * Case marks nesting level in the flat form: uppercase separates top-level groups and
	 * lowercase separates facts inside a group.
	 */
	public static String and = "and";
	public static String AND = "AND";
	public static String or = "or";
	public static String OR = "OR";

	/**
	 * Filled by initialize on the first lookup; each operator maps to a display string equal to
	 * itself.
	 */
	private static Map operatorsMatching = new HashMap(21);

	/**
	* Decides the new operator based on the argument operators. The new operator
	* is basically the opposite of the "otherOperator".
	*/
	public static String decideNewOperator(String fromOperator, String otherOperator){
		// otherOperator must be non-null. Examples: (OR, AND) gives AND, (and, or) gives or, and
		// (AND, or) returns AND unchanged because no branch matches it.
		String retVal = fromOperator;
		if (otherOperator.equals(AND) || otherOperator.equals(or)){
			if (fromOperator.equals(OR)){
				retVal = AND;
			}
			else if (fromOperator.equals(and)){
				retVal = or;
			}
		}
		else if (otherOperator.equals(and) || otherOperator.equals(OR)){
			if (fromOperator.equals(or)){
				retVal = and;
			}
			else if (fromOperator.equals(AND)){
				retVal = OR;
			}
		}
		return retVal;
	}
	
	/** Gets a list of operators that cause disallowed combinations of nesting
		This is used when an outer operator is checked to determine which inner
		operators must be eliminated.
	**/
	public static List getDisallowedOperators(String outerOperator){
		// An outer "and" or "OR" disallows "or" and "AND" inside it. An outer "or" or "AND"
		// disallows "OR" and "and". Any other string yields an empty list.
		List restrictedOps = new ArrayList();
		if (outerOperator.equals(and) || outerOperator.equals(OR)){
			restrictedOps.add(or);
			restrictedOps.add(AND);
		}
		else if (outerOperator.equals(or) || outerOperator.equals(AND)){
			restrictedOps.add(OR);
			restrictedOps.add(and);
		}
		return restrictedOps;
	}

  public static String getDisplayStringForLogicalOperator(String logicalOperatorName){
    // An empty map triggers the fill; an unknown operator name returns null.
    if (operatorsMatching.size()==0){
      initialize();
    }
    return (String)operatorsMatching.get(logicalOperatorName);
  }

	private static void initialize(){
    // The second size check makes a repeated call do nothing.
    if (operatorsMatching.size()>0){
      return;
    }
    operatorsMatching.put(AND, "AND");
    operatorsMatching.put(OR, "OR");
    operatorsMatching.put(and, "and");
    operatorsMatching.put(or, "or");
  }

  public static void main(String[] args) throws Exception{
		Ruleset rs = null;

    Iterator it = rs.getActionRules();
    while (it.hasNext()){
      ActionRule rule = (ActionRule)(it.next());
      Vector list = unwindFacts(rule);
      for (int i=0; i<list.size();i++){
        System.out.println(list.get(i));
      }
      System.out.println("---------");
			Fact fact = windFacts(list);
			System.out.println("Wound back to ::: ");
			System.out.println(fact);
			System.out.println("*************************************************");
    }
  }

  /**
   * Flattens the rule's LHS, a vector of facts.
   */
  public static Vector unwindFacts(ActionRule rule){
    return unwindFactsFromVector(rule.getLHS());
  }
  
  /**
   * Several top-level facts are first wrapped in one AndFact, a single fact is used as is, and an
   * empty vector returns an empty result at once.
   */
  public static Vector unwindFactsFromVector(Vector v){
    Vector arr = new Vector(10);

    Fact fact = null;
    if (v.size()>1){
      fact = new AndFact();
      for (int i=0; i<v.size(); i++){
        ((AndFact)fact).addFact((Fact)v.get(i));
      }
    }
    else if (v.size()==1){
      fact = (Fact)v.get(0);
    }
    else if (v.size()<1){
      return arr;
    }

    String separator = null;
    // The top separator is lowercase if every child is a SimpleFact and becomes uppercase once any
    // child is nested. For example, an AndFact of two simple facts uses "and", while one holding
    // an OrFact uses "AND".
    if (fact.getType() == Fact.AND_FACT){
      separator = NestedFactUtility.and;
      Iterator ittyAND = fact.getFactVector().iterator();
      while (ittyAND.hasNext()){
        Object objAND = ittyAND.next();
        if (objAND instanceof SimpleFact){
          continue;
        }
        else {
          separator = NestedFactUtility.AND;
          break;
        }
      }
    }
    else if (fact.getType() == Fact.OR_FACT){
      separator = NestedFactUtility.or;
      Iterator ittyOR = fact.getFactVector().iterator();
      while (ittyOR.hasNext()){
        Object objOR = ittyOR.next();
        if (objOR instanceof SimpleFact){
          continue;
        }
        else {
          separator = NestedFactUtility.OR;
          break;
        }
      }
    }
    else if (fact.getType() == Fact.SIMPLE_FACT){
      // A lone simple fact becomes a one-element vector with no separator.
      arr.add(fact);
      return arr;
    }

    // A separator goes before every child except the first, and each child is flattened into arr
    // recursively.
    int cnter=0;
    Iterator itty = fact.getFactVector().iterator();
    while (itty.hasNext()){
      if (cnter>0){
        arr.add(separator);
      }
      unwindSubFact((Fact)itty.next(), arr);
      cnter++;
    }
    return arr;
  }

  /**
   * Nested children always use lowercase separators. Example: AndFact(OrFact(a, b), c) unwinds to
   * [a, or, b, AND, c].
   */
  private static void unwindSubFact(Fact f, Vector array){
		String separator = null;
    if (f.getType() == Fact.AND_FACT){
      separator = NestedFactUtility.and;
    }
    else if (f.getType() == Fact.OR_FACT){
      separator = NestedFactUtility.or;
    }
    else if (f.getType() == Fact.SIMPLE_FACT){
      array.add(f);
      return;
    }

    int cnter=0;
    Iterator itty = f.getFactVector().iterator();
    while (itty.hasNext()){
      if (cnter>0){
        array.add(separator);
      }
      unwindSubFact((Fact)itty.next(), array);
      cnter++;
    }
  }

  /**
   * Rebuilds at most two operator levels. Example: [a, or, b, AND, c] splits on AND into [a, or,
   * b] and [c]; the first piece winds to OrFact(a, b), giving AndFact(OrFact(a, b), c).
   */
  public static Fact windFacts(Vector v){
		if (v.size() == 0){
			return null;
		}
		else if (v.size() == 1){
			AndFact andFact = new AndFact();
			andFact.addFact((SimpleFact)v.get(0));
		}

		// correction: if first token is an 'and', remove it
		if (v.indexOf(and) == 0){
			// This mutates the caller's vector.
			v.remove(0);
		}
    // An AND at index 0 is not a split point, since the test is ix > 0. When an AND is present,
    // only AND splits the vector here.
    int ix = v.indexOf(AND);
    if (ix>0){
			AndFact superAndFact = new AndFact();
			int ix0 = 0, ix1 = ix;
			while (ix0<v.size()){
				// 1. isolate a substring and call wind with 
				// that substring.
				Vector subVector = new Vector();
				for (; ix0<ix1; ix0++){
					subVector.add(v.get(ix0));
				}

        Fact substring = windSubFacts(subVector);
        // Empty pieces, such as those between two adjacent separators, wind to null and are left
        // out.
        if (substring != null) {
          superAndFact.addFact(substring);
        }

        // Steps past the separator. When no further AND exists, the last piece runs to the end of
        // the vector, and the loop stops once ix0 passes the size.
        ix0 = ix1+1;
        ix1 = v.indexOf(AND, ix0);
        if (ix1<0){
          ix1 = v.size();
        }
      }
      return superAndFact;
    }
    else {
      ix = v.indexOf(OR);
      if (ix>0){
        OrFact superOrFact = new OrFact();
        int ix0 = 0, ix1 = ix;
        while (ix0<v.size()){
          Vector subVector = new Vector();
          for (; ix0<ix1; ix0++){
            subVector.add(v.get(ix0));
          }
          Fact substring = windSubFacts(subVector);
          if (substring != null) {
            superOrFact.addFact(substring);
          }
					ix0 = ix1+1;
          ix1 = v.indexOf(OR, ix0);
          if (ix1<0){
            ix1 = v.size();
          }
        }
        return superOrFact;
      }
      else {
        return windSubFacts(v);
      }
    }
  }

	/**
	 * Winds one group. A single token is cast to SimpleFact; otherwise the group splits on "and"
	 * before "or", recursing on each piece the same way windFacts does.
	 */
	private static Fact windSubFacts(Vector v){
    if (v.size() == 0){
      return null;
    }
    else if (v.size() == 1){
      SimpleFact simpleFact = (SimpleFact)v.get(0);
      return simpleFact;
    }

    int ix = v.indexOf(and);
    if (ix>0){
      AndFact superAndFact = new AndFact();
      int ix0 = 0, ix1 = ix;
      while (ix0<v.size()){
        // 1. isolate a substring and call wind with
        // that substring.
        Vector subVector = new Vector();
        for (; ix0<ix1; ix0++){
          subVector.add(v.get(ix0));
        }

        Fact substring = windSubFacts(subVector);
        if (substring != null) {
          superAndFact.addFact(substring);
        }

        ix0 = ix1+1;
        ix1 = v.indexOf(and, ix0);
        if (ix1<0){
          ix1 = v.size();
        }
      }
      return superAndFact;
    }
    else {
      ix = v.indexOf(or);
      if (ix>0){
        OrFact superOrFact = new OrFact();
        int ix0 = 0, ix1 = ix;
        while (ix0<v.size()){
          Vector subVector = new Vector();
          for (; ix0<ix1; ix0++){
            subVector.add(v.get(ix0));
          }
          Fact substring = windSubFacts(subVector);
          if (substring != null) {
            superOrFact.addFact(substring);
          }
          ix0 = ix1+1;
          ix1 = v.indexOf(or, ix0);
          if (ix1<0){
            ix1 = v.size();
          }
        }
        return superOrFact;
      }
      else {
        // No separator left: the remaining facts form one implicit conjunction.
        AndFact andFact = new AndFact();
        // Only Fact elements are kept, so any operator strings left in the piece are dropped.
        for (int i=0; i<v.size(); i++){
          if (v.get(i) instanceof Fact){
            andFact.addFact((Fact)v.get(i));
          }
        }
        return andFact;
      }
    }
  }
}
