package com.melsanix.qrules.util;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.OrFact;
import com.melsanix.qrules.rom.SimpleFact;

import java.util.Iterator;
import java.util.Vector;

/**
 * NetworkUtil 
 */
public class  NetworkUtil {
 /**
  * The class is looked up by name once and cached in networkUtilClass.
  */
 private static final Logger logger = LogManager.getLogger(NetworkUtil.networkUtilClass != null ? NetworkUtil.networkUtilClass : (networkUtilClass = loadClass("com.melsanix.qrules.util.NetworkUtil")));

 static Class networkUtilClass;
 
 private NetworkUtil() {
 }
 
 static Class loadClass( final String className ) {
     try {
         return Class.forName(className);
     }
     catch( ClassNotFoundException e ) {
         // A missing class turns into an Error rather than a checked exception.
         throw new NoClassDefFoundError( e.getMessage() );
     }
 }
 
 
  /**
   * removes the top-level Simple Facts and returns the resulting Fact.
   * The parent 'OrFact', 'AndFact' or 'SimpleFact' (if fact is a SimpleFact) is not modified.
   * The resulting fact may be a copy of the 'fact' passed in, or, if the 'fact'
   * passed in is a SimpleFact, it may return null.
   */  
 public static final Fact getNonSimpleFacts( Fact fact ) {
     if( fact == null ) {
         throw new IllegalArgumentException( "fact cannot be null" );
     }
     
     Fact retVal = null;
     
     // Type codes: 0 is a simple fact, 1 an AND, 2 an OR. Any other code leaves retVal null, and
     // addFact below would then fail.
     if( fact.getType() == Fact.SIMPLE_FACT ) {
         // a SimpleFact has no non-simple child facts
         return null;
     } else if( fact.getType() == Fact.AND_FACT ) {
         retVal = new AndFact();
     } else if( fact.getType() == Fact.OR_FACT ) {
         retVal = new OrFact();
     }

     // Only the top level is filtered. Nested facts are added as they are, without copying.
     Vector factVector = fact.getFactVector();
     for( Iterator iterator = factVector.iterator(); iterator.hasNext(); ) {
         Fact subFact = (Fact) iterator.next();
         
         if( subFact.getType() == Fact.SIMPLE_FACT ) {
             // ignore simple facts
             continue;
         }

         retVal.addFact( subFact );
     }
     
     // An empty result becomes null, so callers must check for null.
     if( retVal.getFactVector().size() == 0 ) {
         retVal = null;
     }
     
     return retVal;
 }
 
  /**
   * removes the top-level 'Complex' Facts and returns the resulting Fact.
   * The parent 'OrFact', 'AndFact' or 'SimpleFact' (if fact is a SimpleFact) is not modified.
   * The resulting fact may be a copy of the 'fact' passed in, or, if the 'fact'
   * passed in is not a SimpleFact, it may return null.
   */
     
 public static Fact getSimpleFacts( Fact fact ) {
     if( fact == null ) {
         throw new IllegalArgumentException( "fact cannot be null" );
     }
     
     Fact retVal = null;
     
     // A simple fact is wrapped in a new AndFact, and the fact itself is not copied.
     if( fact.getType() == Fact.SIMPLE_FACT ) {
         retVal = new AndFact();
         retVal.addFact( fact );
         return retVal;
     } else if( fact.getType() == Fact.AND_FACT ) {
         retVal = new AndFact();
     } else if( fact.getType() == Fact.OR_FACT ) {
         retVal = new OrFact();
     }

     Vector factVector = fact.getFactVector();
     for( Iterator iterator = factVector.iterator(); iterator.hasNext(); ) {
         Fact subFact = (Fact) iterator.next();
         
         if( subFact.getType() != Fact.SIMPLE_FACT ) {
             // ignore non-simple facts
             continue;
         }

         retVal.addFact( subFact );
     }
     
     // Returns null when the fact has no simple children.
     if( retVal.getFactVector().size() == 0 ) {
         retVal = null;
     }
     
     return retVal;
 }

 
 /**
   * returns an inverted copy of the 'fact' passed in.
   * The parent 'OrFact', 'AndFact' or 'SimpleFact' (if fact is a SimpleFact) is not modified.
   */
 public static Fact invertFact( Fact fact ) {
     // De Morgan: AND turns into OR and OR into AND, and each child is inverted recursively.
     Fact retVal = null;

     if( fact.getType() == Fact.AND_FACT ) {
         retVal = new OrFact();
     } else if( fact.getType() == Fact.OR_FACT ) {
         retVal = new AndFact();
     } else if( fact.getType() == Fact.SIMPLE_FACT ) {
         SimpleFact sFact = (SimpleFact) fact;
         
         // clone the fact as we don't want to inadvertently modify it
         try {
             sFact = (SimpleFact) sFact.clone();
         } catch( CloneNotSupportedException ex ) {
             // NOTE: this should never occur.
             
             logger.fatal( "Unable to clone SimpleFact: " + ex.getMessage(), ex );
             throw new RuntimeException( "Unable to clone SimpleFact: " + ex.getMessage() );
         }
         

         // A simple fact is inverted by swapping its comparator on a clone, so the input stays
         // unchanged.
         String comparator = sFact.getComparator();
         comparator = Comparator.getOppositeComparator( comparator );
         sFact.setComparator( comparator );
         retVal = sFact;
     }

     // Simple facts have no children, so the result is returned here.
     if( fact.getType() == Fact.SIMPLE_FACT ) {
         return retVal;
     }
     
     Vector childFacts = fact.getFactVector();
     for( int i = 0; i < childFacts.size(); i++ ) {
         Fact childFact = (Fact) childFacts.get( i );
         
         retVal.addFact( invertFact( childFact ) );
     }
     
     return retVal;
 }


}
