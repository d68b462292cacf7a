package com.melsanix.qrules.introspector;

import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.AbstractVariable;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.rom.Variable;

import java.util.Iterator;

/**
 * Static helpers that inspect a variable's definition for references to other variables and for
 * constant values.
 */
public class VariableIntrospector
{
  /**
   * Check an argument for any variable value.
   */
  private static void checkForOtherVariablesInArgument(Argument argument, java.util.List resultVariablesList)
  {
    if (argument.getValue() != null)
    {
      Expression expr = argument.getValue();

      checkForOtherVariablesInExpression(expr, resultVariablesList);
    }
  }


  /**
   * Check an expression for any variable value.
   */
  private static void checkForOtherVariablesInExpression(Expression expr, java.util.List resultVariablesList)
  {
    // Only SimpleExp and SimpleExpList are walked; any other Expression type contributes no names.
    if (expr instanceof SimpleExp)
    {
      SimpleExp simpleExp = (SimpleExp)expr;

      switch (simpleExp.getType())
      {
        // Cases 0 and 1 deliberately fall through into 3 and then 2, so a type 0 or 1 expression
        // also has its xml and variable references checked; type 3 also checks the variable
        // reference. Adding a break in between would drop those checks.
        case SimpleExp.PRIMITIVE:
        case SimpleExp.REFERENCE:
          if (simpleExp.getReferenceValue() != null)
          {
            Iterator iter = simpleExp.getReferenceValue().getArguments();
            while (iter.hasNext())
            {
              Argument argument = (Argument) iter.next();
              checkForOtherVariablesInArgument(argument, resultVariablesList);
            }
          }
          // falls through to the xml reference check

        case SimpleExp.XML_REFERENCE:
          if (simpleExp.getXmlReferenceValue() != null)
          {
            Iterator iter = simpleExp.getXmlReferenceValue().getArguments();
            while (iter.hasNext())
            {
              Argument argument = (Argument) iter.next();
              checkForOtherVariablesInArgument(argument, resultVariablesList);
            }
          }
          // falls through to the variable reference check

        case SimpleExp.VARIABLE_REFERENCE:
          if (simpleExp.getVariableReferenceValue() != null)
          {
            // Names are added as found without removing duplicates, so a variable referenced twice
            // appears twice in the result.
            resultVariablesList.add(simpleExp.getVariableReferenceValue().getVarName());

            Iterator iter = simpleExp.getVariableReferenceValue().getArguments();
            while (iter.hasNext())
            {
              Argument argument = (Argument) iter.next();
              // Arguments are searched recursively, so variables nested inside arguments of a
              // reference are reported too, after the outer variable's name.
              checkForOtherVariablesInArgument(argument, resultVariablesList);
            }
          }

          break;

        default:

          // Nothing to do  in all other cases. In case they are arguments in a
          // parameter then it will be contained in the value of the parameter which
          // will again be an expression and will be handled through recursion.
          break;
      }
    }
    else if  (expr instanceof SimpleExpList)
    {
      SimpleExpList simpleExpList = (SimpleExpList)expr;

      java.util.List expList = simpleExpList.getList();
      for (int k = 0; k < expList.size(); k++)
      {
        Expression argExp = (Expression)expList.get(k);

        // Each element of a list is searched in order, so result order follows the list order.
        checkForOtherVariablesInExpression(argExp, resultVariablesList);
      }
    }
  }


  /**
   * Returns the names of the variables referenced by the definition of the
   * given variable, in the order they are found.
   */
  public static String[] getOtherVariablesUsedByThisVariable(AbstractRuleset ruleset, AbstractVariable absVar)
  {
    if (ruleset == null)
    {
      throw new IllegalArgumentException("Ruleset can not be null");
    }

    if (absVar == null)
    {
      throw new IllegalArgumentException("Variable can not be null");
    }

    // The ruleset is checked for null and cast but not used for the search itself.
    Ruleset argRuleset = (Ruleset)ruleset;
    Variable argVariable = (Variable)absVar;


    java.util.List resultVariablesList = new java.util.ArrayList();

    // A variable with no value yields an empty array.
    if (argVariable.getValue() != null)
    {
      Expression expr = argVariable.getValue();

      checkForOtherVariablesInExpression(expr, resultVariablesList);
    }


    return (String[])resultVariablesList.toArray(new String[resultVariablesList.size()]);
  }



  /**
   *  Test if the value of the named variable is a static value or a list of
   *  primitive values
   */
  public static boolean isTheValueAStaticValue(AbstractRuleset ruleset, String variableName)
  {
    if (ruleset == null)
    {
      throw new IllegalArgumentException("Ruleset can not be null");
    }

    if (variableName == null)
    {
      throw new IllegalArgumentException("Variable name can not be null");
    }


    Ruleset argRuleset = (Ruleset)ruleset;
    // An unknown variable name returns false rather than throwing.
    Variable argVariable = (Variable)argRuleset.getVariable(variableName);

    if (argVariable != null)
    {
      return isTheValueAStaticValue(argVariable);
    }

    return false;
  }


  /**
   * True only for a SimpleExp of type 0, or a SimpleExpList whose elements are all primitive; a
   * null value, other expression types and other SimpleExp types give false.
   */
  public static boolean isTheValueAStaticValue(AbstractVariable absVar)
  {
    // The cast comes before the null check, which is fine because casting null does not throw.
    Variable argVariable = (Variable)absVar;

    if (absVar == null)
    {
      throw new IllegalArgumentException("Variable can not be null");
    }

    Expression expression = argVariable.getValue();
    if (expression instanceof SimpleExp)
    {
      SimpleExp simExp = (SimpleExp)expression;
      if (simExp.getType() == SimpleExp.PRIMITIVE)
      {
        return true;
      }
    }
    else if (expression instanceof SimpleExpList)
    {
      SimpleExpList simExpList = (SimpleExpList)expression;
      return simExpList.isAllPrimitive();
    }

    return false;
  }

}
