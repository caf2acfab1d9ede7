package com.belbeno.remote.lang.sync.util;

import com.belbeno.log.ILogSink;

import java.nio.ByteBuffer;

public class LoggingUtils {
	public static void logInfo(final ILogSink logSink, final String format, final Object... arguments) {
		if(logSink != null) {
			logSink.log(524296L, String.format(format, arguments));
		}
	}

	public static void logDebug(final ILogSink logSink, final String format, final Object... arguments) {
		if(logSink != null) {
			logSink.log(1048584L, String.format(format, arguments));
		}
	}

	//	Formats the remaining bytes as a hex dump with a printable-character column...
	public static String getPacketDump(final ByteBuffer byteBuffer) {
		final StringBuilder packetDumpBuilder = new StringBuilder();
		final String lineSeparator = System.lineSeparator();

		while(byteBuffer.hasRemaining()) {
			final StringBuilder lineBuilder = new StringBuilder();
			final StringBuilder hexEncodeBuilder = new StringBuilder();
			final StringBuilder humanReadableBuilder = new StringBuilder();

			lineBuilder.append("   ");
			hexEncode(byteBuffer, "", " ", 8, hexEncodeBuilder, humanReadableBuilder);
			hexEncodeBuilder.append(" ");
			hexEncode(byteBuffer, "", " ", 8, hexEncodeBuilder, humanReadableBuilder);
			lineBuilder.append(hexEncodeBuilder);

			while(55 > lineBuilder.length()) {
				lineBuilder.append(" ");
			}

			lineBuilder.append(humanReadableBuilder);
			packetDumpBuilder.append(lineBuilder);
			packetDumpBuilder.append(lineSeparator);
		}

		//	Trim excess line separator...
		final int packetDumpBuilderLength = packetDumpBuilder.length();
		final int lineSeparatorLength = lineSeparator.length();

		if(packetDumpBuilderLength >= lineSeparatorLength) {
			packetDumpBuilder.replace(packetDumpBuilderLength - lineSeparatorLength, packetDumpBuilderLength, "");
		}

		return packetDumpBuilder.toString();
	}

	private static void hexEncode(final ByteBuffer byteBuffer, final String prefix, final String postfix, final int limit, final StringBuilder hexEncodeBuilder, final StringBuilder humanReadableBuilder) {
		final int endBlock = Math.min(limit + byteBuffer.position(), byteBuffer.limit());

		while(endBlock > byteBuffer.position()) {
			final byte currentByte = byteBuffer.get();

			hexEncodeBuilder.append(prefix);
			hexEncodeBuilder.append(String.format("%02X", currentByte));
			hexEncodeBuilder.append(postfix);

			if((currentByte < 0x20) || (currentByte > 0x7E)) {
				humanReadableBuilder.append(".");
			} else {
				humanReadableBuilder.append(String.format("%c", currentByte));
			}
		}
	}
}
