/*
 * Runs a fixed sequence of operations against shared input and output streams and reduces them to
 * one rule state. The first operation that does not return TRUE decides the result.
 */
package com.belbeno.remote.lang.sync;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.io.IInputStream;
import com.belbeno.remote.lang.sync.io.IOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Rule implements IRule
{
    public Rule(List<IOperation> operations)
    {
        // Copies the given list, so operations added to the source list later do not change this
        // rule.
        this.m_operations = Collections.unmodifiableList(new ArrayList<>(operations));
    }

    @Override
    public RuleState run(IInputStream iis, IOutputStream ios, ILogSink logSink) throws IOException
    {
        // Operations run strictly in list order and stop at the first ERROR, TIMEOUT or FALSE; an
        // IOException from any of them propagates unchanged.
        for (final IOperation operation : m_operations) {
            final OperationState operationState = operation.run(iis, ios, logSink);

            switch (operationState) {
            case ERROR:
                return RuleState.ERROR;
            case TIMEOUT:
                return RuleState.TIMEOUT;
            case FALSE:
                return RuleState.FALSE;
            default:
                break;
            }
        }

        // Reached only when every operation returned TRUE, including when the list is empty.
        return RuleState.TRUE;
    }

    private final List<IOperation> m_operations;
}
