/*
 * Subtype of ISelectableChannel that adds no methods of its own.
 */
package com.belbeno.remote.lang.sync.io;

public interface IConnectableChannel extends ISelectableChannel
{}
