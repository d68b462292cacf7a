/*
 * Serializable common base for the event-detail classes, with no members of its own.
 */
package com.melsanix.qrules.eventdetails;

import java.io.Serializable;

public abstract class AbstractEventDetails implements Serializable
{
}
