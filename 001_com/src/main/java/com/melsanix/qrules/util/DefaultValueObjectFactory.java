package com.melsanix.qrules.util;

import com.melsanix.qrules.engine.ValueObject;
import com.melsanix.qrules.engine.ValueObjectFactory;

/**
 * The ValueObjectFactory used when none is configured; it wraps the object
 * in a Value.
 *
 */
public class DefaultValueObjectFactory extends ValueObjectFactory {

  public ValueObject createValueObject(Object value) {
    // Every call gives new objects, even for the same value.
    return new ValueAdapter(new Value(value));
  }
}
