/*
 * A TimeDuration with no bounds that includes every Calendar instant; one shared instance is
 * reached through getInstance, since the constructor is private.
 */
package com.melsanix.qrules.util;

import java.util.Calendar;

/**
 * Infinite time duration  
 *
 */
   
 public final class InfiniteTimeDuration implements TimeDuration {
     private static final InfiniteTimeDuration _instance = new InfiniteTimeDuration();
     
     private InfiniteTimeDuration() {
     }
     
     public static InfiniteTimeDuration getInstance() {
         return _instance;
     }
     
     /**
      * Accepts any calendar without reading it.
      */
     public final boolean includesTimeInstant( final Calendar calendar ) {
         return true;
     }
 }
