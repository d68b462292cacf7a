/*
 * Declares a TaskException subtype that adds no fields, constructors or methods.
 */
package com.melsanix.qrules.network1;

public class RetePipelineException extends TaskException
{

}
