/*
 * Result of one operation; Rule maps each non-TRUE value onto RuleState.
 */
package com.belbeno.remote.lang.sync;

public enum OperationState
{
   ERROR,
   TRUE,
   FALSE,
   TIMEOUT
}
