/*
 * Tests the buffer-backed channels. Two threads exchange data through shared ByteBuffers, and
 * select waits for data to read or room to write until its timeout or a wake-up from the other
 * side. The fake channels make a rule throw CacheMissException instead of returning a state.
 */
package com.belbeno.remote.lang.sync.io.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belbeno.remote.lang.sync.RuleBuilder;
import com.belbeno.remote.lang.sync.RuleState;
import com.belbeno.remote.lang.sync.io.IIOStream;
import com.belbeno.remote.lang.sync.io.IReadableChannel;
import com.belbeno.remote.lang.sync.io.IWritableChannel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Test;

public class ChannelTest
{
    @Test
    public void runsARuleAgainstAPeerThreadOverSharedBuffers() throws Exception
    {
        final ByteBuffer requests = ByteBuffer.allocate(64), replies = ByteBuffer.allocate(64);
        final IIOStream stream = new NetworkIOStream(new ByteBufferReadableChannel(replies),
                                                     new ByteBufferWritableChannel(requests),
                                                     64);
        // The peer waits for the request, then echoes it back; only a wake-up answers in time.
        final Thread peer = new Thread(() -> {
            final IReadableChannel in = new ByteBufferReadableChannel(requests);
            final ByteBuffer request = ByteBuffer.allocate(64);
            try {
                in.select(2000);
                in.read(request);
                request.flip();
                new ByteBufferWritableChannel(replies).write(request);
            }
            catch (final IOException e) {
                throw new RuntimeException(e);
            }
        });
        peer.start();
        // Spinning until the peer is in TIMED_WAITING makes it sit inside its select before the
        // request is sent. The reply then depends on the write waking the peer, not on data
        // already present.
        while (peer.getState() != Thread.State.TIMED_WAITING) {
            Thread.yield();
        }

        // The send writes ping into requests, the peer copies it into replies, and contain must
        // see it within 1000.
        assertEquals(RuleState.TRUE,
                     new RuleBuilder().send("ping", 1000).contain("ping", 1000).build().run(stream, stream, null));
        peer.join();
    }

    @Test
    public void selectWaitsUpToItsTimeoutForDataOrRoom() throws Exception
    {
        // One byte of capacity lets a single write fill the buffer, so the same buffer is first
        // empty for the reader and then full for the writer.
        final ByteBuffer buffer = ByteBuffer.allocate(1);
        final IReadableChannel reader = new ByteBufferReadableChannel(buffer);
        final IWritableChannel writer = new ByteBufferWritableChannel(buffer);

        assertFalse(reader.select(50));
        writer.write(ByteBuffer.wrap(new byte[] { 1 }));
        assertFalse(writer.select(50));

        // Room made by another thread while the writer waits ends the wait.
        final Thread consumer = new Thread(() -> {
            try {
                Thread.sleep(100);
                reader.read(ByteBuffer.allocate(1));
            }
            catch (final InterruptedException | IOException e) {
                throw new RuntimeException(e);
            }
        });
        consumer.start();
        final long start = System.currentTimeMillis();
        assertTrue(writer.select(2000));
        // Returning well under the 2000 timeout shows that the consumer's read, about 100 after
        // start, woke the writer before the wait ran out.
        assertTrue(System.currentTimeMillis() - start < 1000);
        consumer.join();
    }

    @Test
    public void fakeChannelsSignalACacheMissToTheCallerOfRun()
    {
        final IIOStream stream = new NetworkIOStream(new FakeReadableChannel(), new FakeWritableChannel(), 64);

        // Both a send step and a contain step reach the fake channels, and each lets the exception
        // out of run instead of turning it into a RuleState.
        assertThrows(CacheMissException.class,
                     () -> new RuleBuilder().send("a", 100).build().run(stream, stream, null));
        assertThrows(CacheMissException.class,
                     () -> new RuleBuilder().contain("a", 100).build().run(stream, stream, null));
    }
}
