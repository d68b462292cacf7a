package com.melsanix.qrules.api;

import java.io.Serializable;

import javax.rules.RuleExecutionSetMetadata;

/**
 * The implementation for the <code>RuleExecutionSetMetadata</code> interface.
 * 
 *
 */

public class RuleExecutionSetMetadataImpl implements RuleExecutionSetMetadata, Serializable {

  /**
   * Description of this RuleExecutionSetMetadata.
   */
  private String fDescription;

  /**
   * Name of this RuleExecutionSet.
   */
  private String fName;

  /**
   * URI of this RuleExecutionSet.
   */
  private String fURI;

  /**
   * RuleExecutionSetMetadata Constructor.
   *
   * @param uri URI of this RuleExecutionSet, cannot be null.
   * @param name The name of this RuleExecutionSet, cannot be null.
   * @param description The description of this RuleExecutionSet, can be null.
   *
   * @exception IllegalArgumentException
   *     URI and name cannot be null.
   */
  public RuleExecutionSetMetadataImpl(String uri, String name, String description) {
    // uri and name are required; a null description is stored as an empty string so getDescription
    // never returns null.
    if (uri == null) {
      throw new IllegalArgumentException(
          "uri cannot be null");
    }
    if (name == null) {
      throw new IllegalArgumentException(
          "name cannot be null");
    }
    fURI = uri;
    fName = name;
    fDescription = description;
    if (description == null) {
      fDescription = "";
    }
  }

  /**
   * Getter for the description of this RuleExecutionSet.
   *
   * @return The description of this RuleExecutionSet.
   */
  public String getDescription() {
    return fDescription;
  }

  /**
   * Getter for name of this RuleExecutionSet.
   *
   * @return Name of this RuleExecutionSet.
   */
  public String getName() {
    return fName;
  }

  /**
   * Getter for URI of this RuleExecutionSet.
   *
   * @return URI of this RuleExecutionSet.
   */
  public String getUri() {
    return fURI;
  }

} // End of RuleExecutionSetMetadataImpl class
