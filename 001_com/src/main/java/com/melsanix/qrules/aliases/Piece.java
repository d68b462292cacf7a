package com.melsanix.qrules.aliases;

import java.io.Serializable;

/**
 * The Piece interface defines a part of an alias, such as a {@link TextPiece}.<br>
 */

public interface Piece extends Serializable, Cloneable {

   /**
    * TextPiece returns false here.
    */
   boolean isEditable();



}
