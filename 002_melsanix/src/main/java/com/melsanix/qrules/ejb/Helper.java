/*
 * Static helpers shared by the beans: debug printing, JNDI context creation, and a lazily built
 * property set from which the application mode and the network-implementation switch are read. The
 * mode is computed once and cached, and logException chooses its output by that mode.
 */
package com.melsanix.qrules.ejb;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class Helper {

	public static boolean DEBUG = true;
    public static String NEW_NETWORK = "newNetwork";
    /**
     * -1 means not yet computed; getMode replaces it on the first call and never recomputes it,
     * even after a failure.
     */
    private  static int appMode = -1;

    public static final String MODE_PROP = "mode";
    public static final int MODE_DEVELOPMENT = 1;
    public static final int MODE_PRODUCTION = 2;

    private static Properties applicationProps = null;


	public static void debug(String message,String beanName) {
        if(DEBUG) {
          System.out.println("QuickRules:DEBUG:"+beanName+":"+message);
        }
    }//end debug

   /*
    * Get the InitialContext for the appserver
    */
    public static Context getInitialContext() throws NamingException {
     return new InitialContext();
    }

    /**
     * Example: a mode entry of "Production" gives MODE_PRODUCTION, "test" gives MODE_DEVELOPMENT,
     * and any exception, including a null entry failing in equalsIgnoreCase, falls back to
     * development and is cached.
     */
    public static int getMode(){
       if(appMode == -1) {
           try {
               String temp = getProperty(MODE_PROP);
               if(temp.equalsIgnoreCase("production")) {
                   appMode = MODE_PRODUCTION;
               }else {
                    appMode = MODE_DEVELOPMENT;
               }
           }catch (Exception anye) {
               System.out.println(anye.getMessage());
               System.out.println(" Reverting to Development mode");
               appMode = MODE_DEVELOPMENT;
           }
        }
        return appMode;
    }

   //properties are loaded through jndi on first use
    public static String getProperty(String propname) throws Exception {
         // If initProperties throws, applicationProps stays null and the next call retries both
         // lookups.
         if(applicationProps ==  null) {
             initProperties();
         }
        return applicationProps.getProperty(propname);

    }

    /**
     * Both JNDI entries must resolve; a failing lookup aborts before applicationProps is assigned.
     */
    private static void initProperties()  throws Exception {
       String lookupstring = "java:comp/env/mode";
       String modeprop = (String)getInitialContext().lookup(lookupstring);

       lookupstring = "java:comp/env/"+NEW_NETWORK;
       String newnet = (String)getInitialContext().lookup(lookupstring);
		applicationProps = new Properties();
        applicationProps.setProperty("mode",modeprop);
		applicationProps.setProperty(NEW_NETWORK,newnet);
	}

     public static boolean isNewNetworkImplementationInUse(){
        String newNetwork;
        try {
                newNetwork = getProperty(NEW_NETWORK);
                // Only "true", ignoring case, selects the new implementation when the read
                // succeeds; if reading throws, the method returns true.
                return "true".equalsIgnoreCase(newNetwork);

		}catch(Exception anye){
            System.out.println(anye.getMessage());
        }
        return true; //default
    }

     public static void logException(Exception e) {
        // getMode only ever returns one of the two constants, so exactly one branch runs:
        // development prints the full stack trace, production only the message on standard error.
        if(getMode() == MODE_DEVELOPMENT) {
          e.printStackTrace();
        } else if(getMode() == MODE_PRODUCTION) {
          System.err.println(e.getMessage());
        }
     }
}
