package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.remote.lang.sync.io.ISelectableChannel;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;

/**
 * Provides an abstract base class for network selectable channels.
 */
public abstract class AbstractNetworkSelectableChannel implements ISelectableChannel
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * A selector for use in I/O operations.
     */
    private final Selector m_selector;

    /**
     * The target selectable channel.
     */
    private final SelectableChannel m_selectableChannel;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an object of this type.
     *
     * @param selector A selector for use in I/O operations.
     * @param selectableChannel The target selectable channel.
     */
    public AbstractNetworkSelectableChannel(Selector selector, SelectableChannel selectableChannel)
    {
        m_selector = selector;
        m_selectableChannel = selectableChannel;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Inspects whether the channel is in the required ready state as indicated by the specified operations.
     *
     * @param operations A bitwise OR of valid operations.
     *
     * @return true if the channel is in the required ready state or false if not.
     */
    protected boolean selectNow(int operations) throws IOException
    {
        // Inspects once without waiting.
        return select(operations, 0);
    }

    /**
     * Inspects whether the channel is in the required ready state as indicated by the specified operations within
     * a timeout period.
     *
     * @param operations A bitwise OR of valid operations.
     * @param timeout The timeout period in milliseconds. When zero, the channel is inspected once without waiting.
     *
     * @return true if the channel is in the required ready state within the timeout period or false if not.
     */
    protected boolean select(int operations, long timeout) throws IOException
    {
        // A negative timeout fails without touching the channel or the selector.
        if (timeout < 0) return false;

        // Registering with a selector requires non-blocking mode.
        if (m_selectableChannel.isBlocking())
        {
            m_selectableChannel.configureBlocking(false);
        }

        // Re-registering returns the existing key and replaces its interest set, so callers
        // sharing this channel and selector each impose their own operations.
        SelectionKey selectionKey = m_selectableChannel.register(m_selector, operations);
        long expireTime = timeout + System.currentTimeMillis();
        for (boolean done = false; !done; )
        {
            timeout = expireTime - System.currentTimeMillis();
            int count;
            // At or past the deadline, including a zero timeout, the selector is polled once and
            // the loop ends.
            if (timeout <= 0)
            {
                count = m_selector.selectNow();
                done = true;
            }
            else
            {
                // May return 0 early on a wakeup; the loop then waits out the remaining time.
                count = m_selector.select(timeout);
            }
            if (count > 0)
            {
                Set<SelectionKey> selectionKeys = m_selector.selectedKeys();
                // The selector must serve only this channel; any other ready key fails the call.
                if (!selectionKeys.contains(selectionKey)) throw new IOException("Unexpected selection key selected.");

                // The selector never clears this set itself. A key left in it would not be counted
                // by later selects.
                selectionKeys.remove(selectionKey);

                // Any one of the requested operations is enough.
                if ((selectionKey.readyOps() & operations) != 0) return true;
                if (!selectionKey.isValid()) throw new IOException("Selection key invalid.");
            }
            else if (count < 0) return false;
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
