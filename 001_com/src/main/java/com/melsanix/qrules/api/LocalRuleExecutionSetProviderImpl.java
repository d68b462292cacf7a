package com.melsanix.qrules.api;

import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Ruleset;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;

import javax.rules.admin.LocalRuleExecutionSetProvider;
import javax.rules.admin.RuleExecutionSet;
import javax.rules.admin.RuleExecutionSetCreateException;
import javax.rules.admin.RuleExecutionSetProvider;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A LocalRuleExecutionSetProviderImpl instance provides RuleExecutionSets 
 * in an implementation specific way. 
 *
 * @see RuleExecutionSet
 * @see RuleAdministrator#getRuleExecutionSetProvider
 * @see RuleAdministrator#getLocalRuleExecutionSetProvider
 */
public class LocalRuleExecutionSetProviderImpl 
  implements LocalRuleExecutionSetProvider, 
    RuleExecutionSetProvider, Serializable 
{
  /** Name for reading global rule execution set from the properties files. */
  public static final String GLOBAL_RULE_EXECUTION_SET = "GlobalRuleExecutionSet";
  /** hint for location of projects directory */
  public static final String PROJECTS_DIR = "ProjectsDirectory";

  /**
   * private method to create adapter from ruleset and return it
   */
  private RuleExecutionSetAdapter createAndReturnAdapter(Ruleset ruleSet, Map properties) 
    throws RuleExecutionSetCreateException 
  {
    //if properties null, default to the "lib" directory
    String projectsDir = "lib";
    if (properties != null && properties.get(PROJECTS_DIR) != null) {
      projectsDir = (String)properties.get(PROJECTS_DIR);
    }
    // Each call builds a new adapter; providers share nothing between the rule execution sets they
    // create.
    RuleExecutionSetAdapter adapter = new RuleExecutionSetAdapter(ruleSet, projectsDir);
    return adapter; 
  }
  
  /**
   * Creates an implementation specific RuleExecutionSet from an 
   * InputStream instance. A provider implementation must support 
   * Java serialized abstract syntax tree (AST) objects provided 
   * through an InputStream.
   *
   * @param ruleExecutionSetStream InputStream containing the rule execution set
   * @param properties Map containing name value pairs, optionally provided, which contain additional information required by the provider to create the rule execution set. May be null.
   * @return A RuleExecutionSet instance
   *
   * @exception RuleExecutionSetCreateException thrown on conversion errors from the underlying InputStream
   */
  public RuleExecutionSet createRuleExecutionSet(
     InputStream ruleExecutionSetStream, Map properties)throws 
    RuleExecutionSetCreateException, IOException
  {
    Ruleset rs = null;
    try {
      // Any parser failure, including a failed cast to Ruleset, is rewrapped here so callers see
      // only RuleExecutionSetCreateException or IOException.
      rs = (Ruleset) NewParserMain.loadRuleset(ruleExecutionSetStream);
    }
    catch (Exception ex) {
      throw new RuleExecutionSetCreateException(ex.getMessage(), ex);
    }
    return createAndReturnAdapter(rs, properties);
  }
  
  /**
   * Creates an implementation specific RuleExecutionSet from an 
   * Reader instance. A provider implementation must support 
   * Java serialized abstract syntax tree (AST) objects provided 
   * through a Reader.
   *
   * @param ruleExecutionSetReader Reader containing the rule execution set
   * @param properties Map containing name value pairs, optionally provided, which contain additional information required by the provider to create the rule execution set. May be null.
   * @return A RuleExecutionSet instance
   *
   * @exception RuleExecutionSetCreateException thrown on conversion errors from the underlying Reader
   */  
  public RuleExecutionSet createRuleExecutionSet(
     Reader ruleExecutionSetReader, Map properties)throws 
    RuleExecutionSetCreateException, IOException
  {
    Ruleset rs = null;
    try {
      // Same conversion path as the InputStream overload, but it reads characters from the Reader.
      rs = (Ruleset) NewParserMain.loadRuleset(ruleExecutionSetReader);
    }
    catch (Exception ex) {
      throw new RuleExecutionSetCreateException(ex.getMessage(), ex);
    }
    return createAndReturnAdapter(rs, properties);
  }
  
  /**
   * Creates an implementation specific RuleExecutionSet from a pre 
   * compiled abstract symbol tree passed into the provider as a 
   * Serializable object. A provider implementation must support 
   * Java serialized abstract syntax tree (AST) objects provided as a 
   * Serializable object.
   *
   * @param ruleExecutionSetAst Serializable object containing rule execution set in an implementation specific abstract  symbol tree
   * @param properties Map containing name value pairs, optionally provided, which contain additional information required by the provider to create the rule execution set. May be null.
   * @return A RuleExecutionSet instance
   *
   * @exception RuleExecutionSetCreateException thrown if the provider does not support this function
   */  
  public RuleExecutionSet createRuleExecutionSet(
     Serializable ruleExecutionSetAst, Map properties)throws 
    RuleExecutionSetCreateException, RemoteException 
  {
    // A null ast also fails this check, so it is reported as an unsupported ast rather than a
    // NullPointerException.
    if (!(ruleExecutionSetAst instanceof Ruleset)) {
      throw new RuleExecutionSetCreateException("Cannot create ruleset " +
        "from ast, need an instance of com.melsanix.qrules.rom.Ruleset");
    }

    Ruleset rs = null;
    // The Ruleset is used directly without copying; later changes to it are seen by the adapter.
    rs = (Ruleset)ruleExecutionSetAst;
    return createAndReturnAdapter(rs, properties);
  }
  
  /**
   * Creates an implementation specific RuleExecutionSet from a pre 
   * compiled abstract symbol tree passed into the provider as a 
   * object. A provider implementation must support 
   * Java serialized abstract syntax tree (AST) objects provided as a 
   * object.
   *
   * @param ruleExecutionSetAst Object containing rule execution set in an implementation specific abstract  symbol tree
   * @param properties Map containing name value pairs, optionally provided, which contain additional information required by the provider to create the rule execution set. May be null.
   * @return A RuleExecutionSet instance
   *
   * @exception RuleExecutionSetCreateException thrown if there is a problem with an ast object.
   */    
  public RuleExecutionSet createRuleExecutionSet(
     Object ruleExecutionSetAst, Map properties)throws RuleExecutionSetCreateException 
  {
    // Same type rule as the Serializable overload; a Ruleset is the only ast form accepted.
    if (!(ruleExecutionSetAst instanceof Ruleset)) {
      throw new RuleExecutionSetCreateException("Cannot create ruleset " +
        "from ast, need an instance of com.melsanix.qrules.rom.Ruleset");
    }
    
    Ruleset rs = null;
    rs = (Ruleset)ruleExecutionSetAst;
    return createAndReturnAdapter(rs, properties);
  }
  
  /**
   * Creates an implementation specific RuleExecutionSet from an 
   * URI reference. This implementation reads the URI as a file system path.
   *
   * @param ruleExecutionSetUri String containing an URI reference that the provider can turn into a valid rule execution set
   * @param properties Map containing name value pairs, optionally provided, which contain additional information required by the provider to create the rule execution set. May be null.
   * @return A RuleExecutionSet instance
   *
   * @exception RuleExecutionSetCreateException thrown if the URI cannot be turned into a RuleExecutionSet 
   */    
  public RuleExecutionSet createRuleExecutionSet(
    String ruleExecutionSetUri, Map properties)throws 
    RuleExecutionSetCreateException, IOException, RemoteException 
  {
    // The string is opened as a plain file path, so a missing file raises FileNotFoundException
    // (an IOException) before any parsing. The stream is closed once parsing ends.
    InputStream in = new FileInputStream(ruleExecutionSetUri);
    Ruleset rs = null;
    try {
      rs = (Ruleset) NewParserMain.loadRuleset(in);
    }
    catch (Exception ex) {
      throw new RuleExecutionSetCreateException(ex.getMessage(), ex);
    }
    finally {
      in.close();
    }
    return createAndReturnAdapter(rs, properties);
  }
  
  /**
   * Creates an implementation specific RuleExecutionSet from an 
   * org.w3c.dom.Document instance. 
   *
   * @param ruleExecutionSetDocument Document containing the rule execution set
   * @param properties Map containing name value pairs, optionally provided, which contain additional information required by the provider to create the rule execution set. May be null.
   * @return A RuleExecutionSet instance
   *
   * @exception RuleExecutionSetCreateException thrown when if any exceptions occurs
   */  
  public RuleExecutionSet createRuleExecutionSet(
      Document ruleExecutionSetDocument, Map properties)throws 
      RuleExecutionSetCreateException, RemoteException 
  {
    Ruleset rs = null;
    try {
      // DOM input goes through the same loader; any failure is wrapped.
      rs = (Ruleset) NewParserMain.loadRuleset(ruleExecutionSetDocument);
    }
    catch (Exception ex) {
      throw new RuleExecutionSetCreateException(ex.getMessage(), ex);
    }
    return createAndReturnAdapter(rs, properties);
  }
  
  /**
   * Creates an implementation specific RuleExecutionSet from an 
   * org.w3c.dom.Element instance. 
   *
   * @param ruleExecutionSetElement Element containing the rule execution set
   * @param properties Map containing name value pairs, optionally provided, which contain additional information required by the provider to create the rule execution set. May be null.
   * @return A RuleExecutionSet instance
   *
   * @exception RuleExecutionSetCreateException thrown when if any exceptions occurs
   */  
  public RuleExecutionSet createRuleExecutionSet(
      Element ruleExecutionSetElement, Map properties)throws 
      RuleExecutionSetCreateException, RemoteException 
  {
    Ruleset rs = null;
    try {
      // Same handling as the Document overload, starting from a single Element.
      rs = (Ruleset) NewParserMain.loadRuleset(ruleExecutionSetElement);
    }
    catch (Exception ex) {
      throw new RuleExecutionSetCreateException(ex.getMessage(), ex);
    }
    return createAndReturnAdapter(rs, properties);
  }
  
}
