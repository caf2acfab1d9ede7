/*
 * Combines the input and output contracts so one object serves both.
 */
package com.belbeno.remote.lang.sync.io;

public interface IIOStream extends IInputStream, IOutputStream
{}
