/*
 * Outcome of a whole Rule, mirroring the state of the deciding operation.
 */
package com.belbeno.remote.lang.sync;

public enum RuleState
{
    ERROR,
    TRUE,
    FALSE,
    TIMEOUT
}
