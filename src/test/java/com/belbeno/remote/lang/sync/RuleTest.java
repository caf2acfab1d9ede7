/*
 * Runs rules built with RuleBuilder over in-memory buffers instead of a network. run loads the
 * input and wraps both buffers in a NetworkIOStream with the chosen read buffer size. It then runs
 * the rule with a null log sink, and output returns what the rule wrote. JUnit creates a new
 * instance for each test, so every test starts with fresh buffers.
 */
package com.belbeno.remote.lang.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.belbeno.remote.lang.sync.io.IIOStream;
import com.belbeno.remote.lang.sync.io.impl.ByteBufferReadableChannel;
import com.belbeno.remote.lang.sync.io.impl.ByteBufferWritableChannel;
import com.belbeno.remote.lang.sync.io.impl.NetworkIOStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RuleTest
{
    /**
     * What the stream reads, and what it writes.
     */
    private final ByteBuffer m_input = ByteBuffer.allocate(64), m_output = ByteBuffer.allocate(64);

    private RuleState run(IRule rule, String input, int readBufferSize) throws IOException
    {
        m_input.put(input.getBytes(StandardCharsets.ISO_8859_1));
        final IIOStream stream = new NetworkIOStream(new ByteBufferReadableChannel(m_input),
                                                     new ByteBufferWritableChannel(m_output),
                                                     readBufferSize);
        return rule.run(stream, stream, null);
    }

    private String output()
    {
        // Only the bytes up to the write position are output; the rest of the 64-byte array stays
        // zero.
        return new String(m_output.array(), 0, m_output.position(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void runsOperationsInTheOrderAddedAndABuiltRuleDoesNotChange() throws Exception
    {
        final RuleBuilder builder = new RuleBuilder();
        // The \x20 escape decodes to a space, so the two sends write GET BYE. The string is
        // decoded when send is called, which is why the incomplete \x4 throws at once.
        builder.send("GET\\x20", 100).contain("OK", 100).match("HEL+O", 64, 100).send("BYE", 100);
        assertThrows(UnsupportedEncodingException.class, () -> builder.send("\\x4", 100));
        final IRule rule = builder.build();
        // This step is added after build and must not reach the built rule; the output check below
        // proves it, since "never sent" is absent.
        builder.contain("never sent", 50);

        // The match reads again from the first byte received, so it finds HELLO before OK.
        assertEquals(RuleState.TRUE, run(rule, "HELLO OK", 64));
        assertEquals("GET BYE", output());
    }

    @Test
    public void stopsAtTheFirstStepThatIsNotTrue() throws Exception
    {
        final IRule rule = new RuleBuilder().contain("OK", 50).send("late", 100).build();

        // With no input, the contain waits out its timeout of 50 and reports TIMEOUT. The later
        // send never runs, which leaves the output empty.
        assertEquals(RuleState.TIMEOUT, run(rule, "", 64));
        assertEquals("", output());
    }

    @Test
    public void isFalseWhenTheReadBufferFillsWithoutAMatch() throws Exception
    {
        // A 4-byte read buffer holds only abcd, so it fills before ef can arrive and the contain
        // ends FALSE instead of waiting out its timeout.
        assertEquals(RuleState.FALSE, run(new RuleBuilder().contain("ef", 100).build(), "abcdef", 4));
    }

    @Test
    public void readsEveryByteThatAFullReadBufferHolds() throws Exception
    {
        assertEquals(RuleState.TRUE, run(new RuleBuilder().contain("ef", 100).build(), "abcdef", 6));
    }
}
