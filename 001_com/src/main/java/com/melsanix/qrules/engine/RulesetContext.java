package com.melsanix.qrules.engine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * this is the wrapper around the objects passed to the runime engine. The
 * concrete subclasses would decide whether to keep track of the modifications done to
 * objects by the engine or not.
 *
 * @see com.melsanix.qrules.engine.RuleEngine
 * @see com.melsanix.qrules.engine.AbstractContext
 */
public abstract class RulesetContext extends AbstractContext implements Serializable
{
   /**
    * this is the logical name of project that is being executed.
    */
   protected String projectName;

   /**the logical name of the ruleset that is being executed */
   protected String rulesetName;

   /**
    * the message stored when the execution was aborted.
    */
   protected String abortMessage = null;

   /**
    * this flag tells whether the execution was aborted or not.
    */
   protected boolean wasAborted = false;

   /**
    * default constructor that is inheritable.
    * This is not defined <code>public</code> because this class is abstract and its
    * subclass should always be instantiated by the <code>RuleEngine</code> implementation
    * and not by the user.
    * @see com.melsanix.qrules.engine.RuleEngine
    */
   protected RulesetContext()
   {
   }


   /**
    * this method is used to get the message that has been stored by the engine.
    * this would normally include the exception occured during firing or
    * the message to be used by the caller. The engine would read it and stop the
    * flow of rule and return the rest of the parameters as it is, to the caller.
    * @return String the message, or <code>null</code> if the execution was not aborted
    */
   public String getAbortMessage()
   {
      // A message stored without wasAborted being set stays hidden, so callers see null unless the
      // execution was really aborted.
      if(this.wasAborted)
      {
         return abortMessage;
      }
      return null;
   }

   

   public String getProjectName()
   {
      return projectName;
   }

   public String getRulesetName()
   {
      return rulesetName;
   }

   public abstract ValueObject getValueOfVariableDefinition(AbstractVariable varDef)
   throws IllegalArgumentException;

   public abstract void setValueForDefinition(AbstractVariable varDef, ValueObject object)
   throws IllegalArgumentException;

   /**
    * clears the current state and resources captured
    */
   public void clear()
   {
      // New lists are created instead of clearing the old ones, so any list a caller took earlier
      // keeps its contents. The name, ruleset name and abort state are left unchanged.
      this.facts = new ArrayList();
      this.returnedFacts = new ArrayList();
      if(this.eventDetails!=null)
      {
         this.eventDetails.clear();
      }
   }

   public boolean wasExecutionAborted()
   {
      return this.wasAborted;
   }


   
}
