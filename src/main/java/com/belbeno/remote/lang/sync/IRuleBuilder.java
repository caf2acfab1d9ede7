package com.belbeno.remote.lang.sync;

import java.io.UnsupportedEncodingException;

/**
 * Operations run in the order they were added. Each adding method returns the builder so calls
 * chain, e.g. send then contain then match. The "/x" string is decoded when the operation is
 * added, not when the rule runs. If decoding throws, nothing is added.
 */
public interface IRuleBuilder
{
    /**
     * Build an {@code IRule} from all the {@code IOperation}s contained in this
     * {@code IRuleBuilder}.
     *
     * @return an {@code IRule} built from the {@code IOperation}s in this
     *         {@code IRuleBuilder}.
     */
    IRule build();

    /**
     * Add an {@link com.belbeno.remote.lang.sync.impl.Contain} instance to this
     * {@code IRuleBuilder} using the given parameters.
     *
     * @param encodedString
     *            the given "/x" encoded string.
     * @param timeout
     *            the given timeout to use for the {@code Contain} instance.
     * @return this instance of {@code IRuleBuilder}.
     * @throws UnsupportedEncodingException
     *             if the implementation of the "ISO-8859-1" encoding is
     *             somehow missing.
     */
    IRuleBuilder contain(String encodedString, long timeout) throws UnsupportedEncodingException;

    /**
     * Add a {@link com.belbeno.remote.lang.sync.impl.Match} instance to this
     * {@code IRuleBuilder} using the given parameters.
     *
     * @param encodedRegularExpression
     *            the given "/x" encoded regular expression.
     * @param readBufferSize
     *            the given read buffer size to use for the {@code Match}
     *            instance.
     * @param timeout
     *            the given timeout to use for the {@code Match} instance.
     * @return this instance of {@code IRuleBuilder}.
     * @throws UnsupportedEncodingException
     *             if the implementation of the "ISO-8859-1" encoding is
     *             somehow missing.
     */
    IRuleBuilder match(String encodedRegularExpression, int readBufferSize, long timeout) throws UnsupportedEncodingException;

    /**
     * Add a {@link com.belbeno.remote.lang.sync.impl.Send} instance to this
     * {@code IRuleBuilder} using the given parameters.
     *
     * @param encodedString the given "/x" encoded string.
     * @param timeout the given timeout to use for the {@code Send} instance.
     * @return this instance of {@code IRuleBuilder}.
     * @throws UnsupportedEncodingException if the implementation of the "ISO-8859-1" encoding is somehow missing.
     */
    IRuleBuilder send(String encodedString, long timeout) throws UnsupportedEncodingException;
}
