package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.rom.ConditionalFlowAction;
import com.melsanix.qrules.rom.EntityRef;
import com.melsanix.qrules.rom.IfThenBlockFA;

import java.util.HashMap;
import java.util.Map;

/**
 * The LocationSerializer class contains static methods for serializing a Location
 * object into a String, and deserializing a String into a Location object.
 *
 */
public class LocationSerializer {
  static Class rulesetLocationClass;
  static Class ruleLocationClass;
  static Class ruleActionLocationClass;
  static Class taskLocationClass;
  static Class decisionLocationClass;
  static Class blockLocationClass;
  static Class taskActionLocationClass;
  static Class flowLocationClass;
  static Class stepLocationClass;
  static Class flowActionLocationClass;

  private static Map registeredLocations;

  static {
    // initialize registeredLocations map, by scheduling the "built-in" Location
    // implementation classes for "registration". Note that registration actually
    // happens within the static synchronized registerLocationClass() method.
    registerLocationClass(rulesetLocationClass == null ?
      rulesetLocationClass = loadClass("com.melsanix.qrules.networkcommon.RulesetLocation") : rulesetLocationClass);
    registerLocationClass(ruleLocationClass == null ?
      ruleLocationClass = loadClass("com.melsanix.qrules.networkcommon.RuleLocation") : ruleLocationClass);
    registerLocationClass(ruleActionLocationClass == null ?
      ruleActionLocationClass = loadClass("com.melsanix.qrules.networkcommon.RuleActionLocation") : ruleActionLocationClass);
    registerLocationClass(taskLocationClass == null ?
      taskLocationClass = loadClass("com.melsanix.qrules.networkcommon.TaskLocation") : taskLocationClass);
    registerLocationClass(decisionLocationClass == null ?
      decisionLocationClass = loadClass("com.melsanix.qrules.networkcommon.DecisionLocation") : decisionLocationClass);
    registerLocationClass(blockLocationClass == null ?
      blockLocationClass = loadClass("com.melsanix.qrules.networkcommon.BlockLocation") : blockLocationClass);
    registerLocationClass(taskActionLocationClass == null ?
      taskActionLocationClass = loadClass("com.melsanix.qrules.networkcommon.TaskActionLocation") : taskActionLocationClass);
    registerLocationClass(flowLocationClass == null ?
      flowLocationClass = loadClass("com.melsanix.qrules.networkcommon.FlowLocation") : flowLocationClass);
    registerLocationClass(stepLocationClass == null ?
      stepLocationClass = loadClass("com.melsanix.qrules.networkcommon.StepLocation") : stepLocationClass);
    registerLocationClass(flowActionLocationClass == null ?
      flowActionLocationClass = loadClass("com.melsanix.qrules.networkcommon.FlowActionLocation") : flowActionLocationClass);
  }

  private LocationSerializer() { }

  private static void appendString(StringBuffer buffer, String str) {
    if (buffer == null) {
      throw new IllegalArgumentException("buffer must not be null");
    }
    if (str == null) {
      throw new IllegalArgumentException("str must not be null");
    }
    
    buffer.append("\"");
    buffer.append(str);
    buffer.append("\"");
  }

  /**
   * Loads the class with the specified name.
   *
   * @param className the fully qualified class name
   * @return the loaded class
   * @throws NoClassDefFoundError if the class cannot be found
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }

  /**
   * Deserializes the specified <code>locationString</code> into a <code>Location</code>
   * object. The string is in the general form:
   * "[<location1>]...[<locationN>]"
   * Each bracket pair describes one location, the first being the outermost parent
   * and each following one a child of the location before it.
   * 
   * @param locationString must not be null
   * @return the innermost <code>Location</code> described by the string
   * @throws IllegalArgumentException if the <code>locationString</code> is invalid
   */
  public static Location deserialize(String locationString) {
    if (locationString == null) {
      throw new IllegalArgumentException("locationString must not be null");
    }

    if (locationString.length() < 2) {
      throw new IllegalArgumentException("Invalid locationString: " + locationString);
    }

    int strLen = locationString.length();
    
    // The whole string must start with '[' and end with ']'.
    if ((locationString.charAt(0) != '[') || (locationString.charAt(strLen - 1) != ']')) {
      throw new IllegalArgumentException("Invalid locationString: " + locationString);
    }
    
    Location currentLocation = null;
    
    // Now walk the brackets left to right, parsing one at a time.
    int currentOffset = 0;
    // The scan stops at the first ']' after each segment, so a name containing ']' (written
    // unescaped by appendString) splits the segment and breaks parsing; e.g.
    // "[RulesetLocation:\"p\":\"r\"][RuleLocation:\"x\"]" yields two segments, the second chained
    // onto the first.
    int rightBracketIndex = locationString.indexOf(93);
    while (rightBracketIndex != -1) {
      // Each segment must begin exactly where the previous one ended; any text between "]" and the
      // next "[" is rejected here.
      if (locationString.charAt(currentOffset) != '[') {
        throw new IllegalArgumentException("Invalid locationString: " + locationString);
      }
      // The segment text excludes both brackets, so "[TaskLocation:\"t\"]" passes
      // "TaskLocation:\"t\"" on.
      String oneLocationString = locationString.substring(currentOffset+1, rightBracketIndex);
      // Each parsed location becomes the parent of the next one, so the order of segments must run
      // from outermost to innermost.
      currentLocation = deserializeOneLocation(currentLocation, oneLocationString);
      currentOffset = rightBracketIndex + 1;
      rightBracketIndex = locationString.indexOf(93, currentOffset);
    }

    // Text after the last ']' is never examined, but the leading check already requires the string
    // to end with ']'. A string such as "[]" reaches deserializeOneLocation with an empty segment,
    // which has no colon and is rejected.
    return currentLocation;
  }

  
private static Location deserializeOneLocation(Location parentLocation, String locationString) {
    if (locationString == null) {
      throw new IllegalArgumentException("locationString must not be null");
    }
    
    Location retVal = null;
    
    // The type name ends at the first colon, so a name containing ':' only works where the later
    // parsing does not depend on further colons.
    int firstColonIndex = locationString.indexOf(':');
    if (firstColonIndex == -1) {
      throw new IllegalArgumentException("Invalid locationString: " + locationString);
    }
    
    int strLen = locationString.length();
    
    String locTypeStr = locationString.substring(0, firstColonIndex);
    if (locTypeStr.equals("RulesetLocation")) {
      
      // 1st colon is directly followed by double quote
      int projectNameStartIndex = firstColonIndex + 1;

      // The project name ends at the next colon, so a project name containing ':' is split in the
      // wrong place, while a ruleset name may contain colons because it runs to the end.
      int secondColonIndex = locationString.indexOf(':', firstColonIndex + 1);
      if (secondColonIndex == -1) {
        throw new IllegalArgumentException("Invalid locationString: " + locationString);
      }

      // projectName: this starts after the double quote, and ends before the
      // double quote
      String projectName = locationString.substring(projectNameStartIndex + 1,
          secondColonIndex - 1);

      // rulesetName: this starts after the double quote, and ends before the
      // final double quote
      String rulesetName = locationString.substring(secondColonIndex + 2,
          strLen - 1);

      return new RulesetLocation(projectName, rulesetName);

    } else if (locTypeStr.equals("RuleLocation")) {

      // The parent is checked before the cast below so that a wrong or missing parent raises
      // IllegalArgumentException instead of ClassCastException; a null parent also fails this
      // instanceof test.
      if (!(parentLocation instanceof RulesetLocation)) {
        throw new IllegalArgumentException(
          "parentLocation must be a RulesetLocation: " + parentLocation);
      }

      // ruleName: this starts after the double quote, and ends before the final
      // double quote
      String ruleName = locationString.substring(firstColonIndex + 2, strLen - 1);
      return new RuleLocation((RulesetLocation) parentLocation, ruleName);

    } else if (locTypeStr.equals("RuleActionLocation")) {

      if (!(parentLocation instanceof RuleLocation)) {
        throw new IllegalArgumentException(
          "parentLocation must be a RuleLocation: " + parentLocation);
      }

      // actionIndexStr: this starts directly after the 1st colon
      Integer actionIndex = parseInteger(locationString.substring(firstColonIndex+1));
      if (actionIndex == null) {
        throw new IllegalArgumentException("Invalid locationString: "
            + locationString);
      }
      return new RuleActionLocation((RuleLocation) parentLocation, actionIndex);
    }
    else if (locTypeStr.equals("TaskLocation")) {

      if (!(parentLocation instanceof RulesetLocation)) {
        throw new IllegalArgumentException(
          "parentLocation must be a RulesetLocation: " + parentLocation);
      }

      // taskName: this starts after the double quote, and ends before the final
      // double quote
      String taskName = locationString.substring(firstColonIndex + 2, strLen - 1);
      return new TaskLocation((RulesetLocation) parentLocation, taskName);

    }
    else if (locTypeStr.equals("DecisionLocation")) {

      if (!(parentLocation instanceof RulesetLocation)) {
        throw new IllegalArgumentException(
          "parentLocation must be a RulesetLocation: " + parentLocation);
      }

      // decisionName: this starts after the double quote, and ends before the
      // final double quote
      String decisionName = locationString.substring(firstColonIndex + 2, strLen - 1);
      return new DecisionLocation((RulesetLocation) parentLocation, decisionName);

    }
    else if (locTypeStr.equals("TaskActionLocation")) {
    
      // actionIndexStr: this starts directly after the 1st colon
      Integer actionIndex = parseInteger(locationString.substring(firstColonIndex+1));
      if (actionIndex == null) {
        throw new IllegalArgumentException("Invalid locationString: "
            + locationString);
      }
      return new TaskActionLocation(parentLocation, actionIndex);
    }
    else if (locTypeStr.equals("BlockLocation")) {
      // blockIndexStr: this starts directly after the 1st colon
      Integer blockIndex = parseInteger(locationString.substring(firstColonIndex+1));
      if (blockIndex == null) {
        throw new IllegalArgumentException("Invalid locationString: "
            + locationString);
      }
      return new BlockLocation(parentLocation, blockIndex);
    }
    else if (locTypeStr.equals("FlowLocation")) {
      
      if (!(parentLocation instanceof RulesetLocation)) {
        throw new IllegalArgumentException(
          "parentLocation must be a RulesetLocation: " + parentLocation);
      }

      // flowName: this starts after the double quote, and ends before the final
      // double quote
      String flowName = locationString.substring(firstColonIndex + 2, strLen - 1);
      return new FlowLocation((RulesetLocation) parentLocation, flowName);
    }
    else if (locTypeStr.equals("StepLocation")) {
      
      if (!(parentLocation instanceof FlowLocation)) {
        throw new IllegalArgumentException(
          "parentLocation must be a FlowLocation: " + parentLocation);
      }

      // stepNumberStr: this starts directly after the 1st colon
      Integer stepNumber = parseInteger(locationString.substring(firstColonIndex+1));
      if (stepNumber == null) {
        throw new IllegalArgumentException("Invalid locationString: "
            + locationString);
      }
      return new StepLocation((FlowLocation)parentLocation, stepNumber);
    }
    else if (locTypeStr.equals("FlowActionLocation")) {

      // actionIndexStr: this starts directly after the 1st colon
      Integer actionIndex = parseInteger(locationString.substring(firstColonIndex+1));
      if (actionIndex == null) {
        throw new IllegalArgumentException("Invalid locationString: "
            + locationString);
      }
      return new FlowActionLocation(parentLocation, actionIndex);
    }

    // An unrecognised type name falls through and returns null, which then becomes the parent of
    // any following segment.
    return retVal;
  }
  
  /**
   * Serializes and deserializes a sample location and prints the results.
   */
  public static void main(String[] args) throws Exception {

    Location test = TaskLocation.createTaskLocation("test", "myRuleset", "myRule");
    test = new BlockLocation(test, 5);
    test = new TaskActionLocation(test, 10);
    String simple = serialize(test);
    System.out.println("Location: " + simple);
    test = deserialize(simple);
    simple = serialize(test);
    System.out.println("Location: " + simple);

    ConditionalFlowAction cfa = new ConditionalFlowAction();
    IfThenBlockFA block = new IfThenBlockFA();
    block.setDecisionName("DNAME");
    block.setDecisionGuid("DGUID");
    cfa.setIfThenBlock(block);

    EntityRef ref = block.getDecisionEntityRef();
    System.out.println(ref.getName() + ":"  + ref.getType() + ":" + ref.getGuid());
    
    cfa = (ConditionalFlowAction)cfa.clone();
    block = cfa.getIfThenBlock();
    ref = block.getDecisionEntityRef();
    System.out.println(ref.getName() + ":"  + ref.getType() + ":" + ref.getGuid());
    
  }
  
  private static Integer parseInteger(String intStr) {
    Integer retVal = null;
    
    try {
      // Leading or trailing spaces make this throw, so index values must be written with no
      // padding.
      retVal = new Integer(intStr);
    } catch (NumberFormatException exc) {
      // don't need to do anything; just leave null
    }
    
    return retVal;
  }
  
  /**
   * Adds a Location class to the Map of registeredLocations, keyed by its full
   * class name, with the class name without its package as the value. This method
   * is called by the static initializer of this class for the built-in
   * Location implementation classes.
   * 
   * @param clazz must not be null
   */
  private static synchronized void registerLocationClass(Class clazz) {
    if (clazz == null) {
      throw new IllegalArgumentException("clazz must not be null");
    }
    
    // The map is created lazily because this method runs from the static initializer; the field is
    // declared before that block, so it is still null on the first call.
    if (registeredLocations == null) {
      registeredLocations = new HashMap();
    }

    String fullClassName = clazz.getName();
    
    // Registering the same class twice keeps the first entry.
    if (registeredLocations.get(fullClassName) == null) {
      int indexOfLastPeriod = fullClassName.lastIndexOf('.');
      if (indexOfLastPeriod == -1) {
        registeredLocations.put(fullClassName, fullClassName);
      }
      else {
        // strip off prepended package names
        String className = fullClassName.substring(indexOfLastPeriod+1);
        // The stored short name is the type tag written by serialize and matched by deserialize,
        // e.g. "com.melsanix.qrules.networkcommon.RuleLocation" maps to "RuleLocation".
        registeredLocations.put(fullClassName, className);
      }
    }
  }
  
  /**
   * Serializes the specified <code>location</code> into a <code>String</code>.
   * 
   * @param location must not be null and must be an instance of one of the
   * registered Location implementation classes
   * @return a <code>String</code> representation of the <code>location</code>
   * @throws IllegalArgumentException if the <code>location</code> is null
   * or an instance of a non-registered Location implementation class
   */
  public static String serialize(Location location) {
    if (location == null) {
      throw new IllegalArgumentException("location must not be null");
    }
    
    StringBuffer buffer = new StringBuffer(100);
    serialize(buffer, location);
    return buffer.toString();
  }
  
  /**
   * Serializes the specified <code>location</code> into the specified 
   * StringBuffer <code>buffer</code>.
   * 
   * @param buffer must not be null
   * @param location must not be null
   * @throws IllegalArgumentException if the <code>buffer</code> or <code>location</code>
   * is null, or the <code>location</code> is not an instance of a registered Location
   * implementation class
   */
  private static void serialize(StringBuffer buffer, Location location) {
    if (buffer == null) {
      throw new IllegalArgumentException("buffer must not be null");
    }
    if (location == null) {
      throw new IllegalArgumentException("location must not be null");
    }
    
    // If the location has a parent, then append the parent location to the buffer prior to
    // appending the 'concrete' location, so that they end up in a location-string like:
    // [...][...].
    
    Location parentLocation = location.getParentLocation();
    if (parentLocation != null) {
    	// Recursion writes ancestors first, matching the outermost-first order deserialize
    	// expects.
    	serialize(buffer,  parentLocation);
    }
    buffer.append("[");
      
    // Lookup uses the exact runtime class, so a subclass of a registered type is rejected even
    // though the instanceof chain below would accept it.
    String locationID = (String)registeredLocations.get(location.getClass().getName());
    if (locationID == null) {
      throw new IllegalArgumentException("Location not registered: " 
            + location.getClass().getName());
    }      

    buffer.append(locationID);
    buffer.append(":");
      
    // The checks run in a fixed order and the first match wins, so a class that extends more than
    // one of these types is written using the earliest branch.
    if (location instanceof RulesetLocation) {
      RulesetLocation loc = (RulesetLocation)location;
      // Names are wrapped in quotes with no escaping, so a name containing '"', ':' or ']' cannot
      // be read back reliably.
      appendString(buffer, loc.getProjectName());
      buffer.append(":");
      appendString(buffer, loc.getRulesetName());
    } 
    else if (location instanceof RuleLocation) {
      RuleLocation loc = (RuleLocation)location;
      appendString(buffer, loc.getRuleName());
    }
    else if (location instanceof RuleActionLocation) {
      RuleActionLocation loc = (RuleActionLocation)location;
      buffer.append(loc.getActionIndex());
    }
    else if (location instanceof BlockLocation) {
      BlockLocation loc = (BlockLocation)location;
      buffer.append(loc.getBlockIndex());
    }
    else if (location instanceof TaskLocation) {
      TaskLocation loc = (TaskLocation)location;
      appendString(buffer, loc.getTaskName());
    }
    else if (location instanceof DecisionLocation) {
      DecisionLocation loc = (DecisionLocation)location;
      appendString(buffer, loc.getDecisionName());
    }
    else if (location instanceof TaskActionLocation) {
      TaskActionLocation loc = (TaskActionLocation)location;
      buffer.append(loc.getTaskActionIndex());
    }
    else if (location instanceof FlowLocation) {
      FlowLocation loc = (FlowLocation)location;
      appendString(buffer, loc.getFlowName());
    }
    else if (location instanceof StepLocation) {
      StepLocation loc = (StepLocation)location;
      buffer.append(loc.getStepNumber());
    }
    else if (location instanceof FlowActionLocation) {
      FlowActionLocation loc = (FlowActionLocation)location;
      buffer.append(loc.getFlowActionIndex());
    }
    else {
      throw new IllegalArgumentException("Unknown location implementation: " 
            + location.getClass().getName());
    }
	
  	buffer.append("]");
  }
}
