package com.melsanix.commons.logging;

import java.util.HashMap;
import java.util.Map;

public class LogManager {
   /**
    * System property naming a LoggerFactory class that overrides the default Log4j factory.
    */
   private static final String LOGGER_KEY = "com.melsanix.quickrules.logger";
   private static LoggerFactory loggerFactory;

   static {
      Class factoryClazz = null;
      try {
         // Probes for Log4j first; any failure, including a bad property class, falls back to the
         // dummy factory.
         Class.forName("org.apache.log4j.Logger");
         String factoryClassName = System.getProperty(LOGGER_KEY);

         if (factoryClassName == null) {
            factoryClassName = "com.melsanix.commons.logging.impl.Log4jLoggerFactory";
         }

         factoryClazz = Class.forName(factoryClassName);
      }
      catch (Throwable e) {
         // Log4j isn't available
         System.out.println("Cannot initialize Log4j, using default logging implementation");
         try {
            factoryClazz = Class.forName("com.melsanix.commons.logging.impl.DummyLoggerFactory");
         }
         catch (Throwable t1) {
            t1.printStackTrace();
         }
      }

      try {
         // If both lookups failed factoryClazz is null, the resulting exception is caught, and
         // loggerFactory stays null, so getLogger will throw.
         loggerFactory = (LoggerFactory) factoryClazz.newInstance();
      }
      catch (Exception ex) {
         System.out.println("Unable to initialize Logging sub system");
         ex.printStackTrace();
      }
   }

   /**
    * Declared after the static block but initialized before any getLogger call can run.
    */
   private static Map loggersByName = new HashMap(21);
   public static final String QUICKRULES_DEBUG_CATEGORY = "QUICKRULES_DEBUG";

   /**
    * Convenience method available on LogManager class.
    *
    * @param clazz the class for which the logger is required.
    * @return the logger for the specified class.
    */
   public static synchronized Logger getLogger(Class clazz) {
      return getLogger(clazz.getName());
   }

   /**
    * Returns a logger for the specified name.
    *
    * @param name the name for which the logger is required
    * @return the logger for the specified name
    */
   public static synchronized Logger getLogger(String name) {
      // Caches one logger per name so repeated lookups return the same instance.
      Logger logger = (Logger) loggersByName.get(name);
      if (logger == null) {
         logger = loggerFactory.makeNewLoggerInstance(name);
         loggersByName.put(name, logger);
      }
      return logger;
   }

   public static void main(String[] args) throws Exception {
      System.out.println("Testing initialization of the com.melsanix.commons.logging sub-system");
      Logger logger = getLogger(LogManager.class);
      logger.info("com.melsanix.logging sub-system initialized successfully");
      System.out.println("Done");
   }
}
