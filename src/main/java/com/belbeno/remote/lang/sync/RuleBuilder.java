/*
 * Collects operations in call order through chained calls and turns them into a Rule on build.
 * Each build passes the current list to Rule, which copies it, so the builder stays usable and a
 * later build also holds every earlier operation.
 */
package com.belbeno.remote.lang.sync;

import com.belbeno.remote.lang.sync.impl.Contain;
import com.belbeno.remote.lang.sync.impl.Match;
import com.belbeno.remote.lang.sync.impl.Send;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class RuleBuilder implements IRuleBuilder
{
    @Override
    public IRule build()
    {
        return new Rule(m_operations);
    }

    @Override
    public IRuleBuilder contain(String encodedString, long timeout) throws UnsupportedEncodingException
    {
        // Decoding runs in the operation's constructor, so an encoding failure is thrown here and
        // nothing is added.
        m_operations.add(new Contain(encodedString, timeout));

        return this;
    }

    @Override
    public IRuleBuilder match(String encodedRegularExpression, int readBufferSize, long timeout) throws UnsupportedEncodingException
    {
        m_operations.add(new Match(encodedRegularExpression, readBufferSize, timeout));

        return this;
    }

    @Override
    public IRuleBuilder send(String encodedString, long timeout) throws UnsupportedEncodingException
    {
        m_operations.add(new Send(encodedString, timeout));

        return this;
    }

    private final List<IOperation> m_operations = new LinkedList<>();
}
