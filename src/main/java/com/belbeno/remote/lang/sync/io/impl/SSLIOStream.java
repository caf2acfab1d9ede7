package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.io.IReadableChannel;
import com.belbeno.remote.lang.sync.io.IWritableChannel;
import com.belbeno.remote.lang.sync.util.LoggingUtils;
import com.belbeno.remote.ssl.X509ExtendedTrustAllManager;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class SSLIOStream extends AbstractIOStream {
	public SSLIOStream(final IReadableChannel readableChannel, final IWritableChannel writableChannel, final int readBufferSize, final boolean clientMode, final boolean sslv2HelloSupport, final ILogSink logSink) throws KeyManagementException, NoSuchAlgorithmException, SSLException {
		//	Load components...
		super(readBufferSize);

		//	Instantiate the SSL context...
		final SSLContext context = SSLContext.getInstance("SSL");
		context.init(null, new X509TrustManager[] { new X509ExtendedTrustAllManager() }, null);

		//	Retrieve the SSL engine...
		m_sslEngine = context.createSSLEngine();

		//	Determine supported protocols/cipher suites...
		final List<String> supportedProtocols = new ArrayList<String>(Arrays.asList(m_sslEngine.getSupportedProtocols()));
		final List<String> supportedCipherSuites = new ArrayList<String>(Arrays.asList(m_sslEngine.getSupportedCipherSuites()));

		if(!sslv2HelloSupport) {
			supportedProtocols.remove("SSLv2Hello");
		}

		//	Configure engine...
		m_sslEngine.setUseClientMode(clientMode);
		m_sslEngine.setEnabledProtocols(supportedProtocols.toArray(new String[supportedProtocols.size()]));
		m_sslEngine.setEnabledCipherSuites(supportedCipherSuites.toArray(new String[supportedCipherSuites.size()]));

		//	Start handshake...
		m_sslEngine.beginHandshake();

		//	Output supported protocols/cipher suites...
		LoggingUtils.logDebug(logSink, "Protocol(s) enabled: %s", Arrays.toString(m_sslEngine.getEnabledProtocols()));
		LoggingUtils.logDebug(logSink, "Cipher suite(s) enabled: %s", Arrays.toString(m_sslEngine.getEnabledCipherSuites()));

		//	Retrieve SSL session...
		final SSLSession sslSession = m_sslEngine.getSession();

		//	Retrieve default buffer sizes...
		final int packetBufferSize = sslSession.getPacketBufferSize();
		final int applicationBufferSize = sslSession.getApplicationBufferSize();

		//	Instantiate packet buffers...
		m_readablePacketBuffer = ByteBuffer.allocate(packetBufferSize);
		m_writablePacketBuffer = ByteBuffer.allocate(packetBufferSize);

		//	Instantiate application buffers...
		m_readableApplicationBuffer = ByteBuffer.allocate(applicationBufferSize);
		m_readableApplicationBuffer.flip();
		m_writableApplicationBuffer = ByteBuffer.allocate(applicationBufferSize);

		//	Initialize fields...
		m_readableChannel = readableChannel;
		m_writableChannel = writableChannel;
		m_logSink = logSink;
	}

	@Override
	protected int doRead(final ByteBuffer buffer, final long absoluteTimeout) throws IOException {
		//	Cannot fill an empty buffer...
		if(!buffer.hasRemaining()) {
			throw new BufferOverflowException();
		}

		//	Ensure we've completed our handshake...
		doHandshake(absoluteTimeout);

		//	Unwrap...
		try {
			while(!m_readableApplicationBuffer.hasRemaining()) {
				if(doUnwrap()) {
					break;
				}

				doRead(absoluteTimeout);
			}

			//	Read the unencoded packet...
			int bytesRead = 0;

			while(buffer.hasRemaining() && m_readableApplicationBuffer.hasRemaining()) {
				buffer.put(m_readableApplicationBuffer.get());
				bytesRead++;
			}

			return bytesRead;
		} finally {
			//	Keep unread data at the front, in read mode...
			m_readableApplicationBuffer.compact();
			m_readableApplicationBuffer.flip();
		}
	}

	@Override
	protected int doWrite(final ByteBuffer buffer, final long absoluteTimeout) throws IOException {
		//	Ensure we've completed our handshake...
		doHandshake(absoluteTimeout);
		int bytesWritten = 0;

		//	One wrap takes at most one record, so go on until the application buffer is empty too...
		while(buffer.hasRemaining() || m_writableApplicationBuffer.position() > 0) {
			while(m_writableApplicationBuffer.hasRemaining() && buffer.hasRemaining()) {
				m_writableApplicationBuffer.put(buffer.get());
				bytesWritten++;
			}

			doWrap();
			doWrite(absoluteTimeout);
		}

		return bytesWritten;
	}

	private boolean isHandshaking() {
		return !HandshakeStatus.NOT_HANDSHAKING.equals(m_sslEngine.getHandshakeStatus());
	}

	private void doHandshake(final long absoluteTimeout) throws IOException {
		if(!isHandshaking()) {
			return;
		}

		while(true) {
			final HandshakeStatus handshakeStatus = m_sslEngine.getHandshakeStatus();

            LoggingUtils.logDebug(m_logSink, "SSL handshake status: %s", handshakeStatus);
            LoggingUtils.logDebug(m_logSink, "SSL readable packet buffer: %s", m_readablePacketBuffer);
            LoggingUtils.logDebug(m_logSink, "SSL readable application buffer: %s", m_readableApplicationBuffer);
            LoggingUtils.logDebug(m_logSink, "SSL writable packet buffer: %s", m_writablePacketBuffer);
            LoggingUtils.logDebug(m_logSink, "SSL writable application buffer: %s", m_writableApplicationBuffer);

			switch(handshakeStatus) {
			case NEED_WRAP:
				//	Need to wrap a client request or server response...
    			doWrap();
    			doWrite(absoluteTimeout);
				break;
			case NEED_UNWRAP:
				//	Need to unwrap a client request or server response...
				while(true) {
					if(doUnwrap()) {
						break;
					}

	    			doRead(absoluteTimeout);
	    		}
				break;
			case NEED_TASK:
				final Runnable runnable = m_sslEngine.getDelegatedTask();

				if(runnable != null) {
					runnable.run();
				}

				break;
			case NOT_HANDSHAKING:
				final SSLSession negotiatedSession = m_sslEngine.getSession();
				final String negotiatedProtocol = negotiatedSession.getProtocol();
				final String negotiatedCipherSuite = negotiatedSession.getCipherSuite();

		        LoggingUtils.logDebug(m_logSink, "Neogiated SSL protocol: %s", negotiatedProtocol);
		        LoggingUtils.logDebug(m_logSink, "Neogiated SSL cipher suite: %s", negotiatedCipherSuite);
				return;
			case FINISHED:
				throw new RuntimeException();
			}
		}
	}

	private void doRead(final long absoluteTimeout) throws IOException {
		//	Cannot fill an empty buffer...
		if(!m_readablePacketBuffer.hasRemaining()) {
			throw new BufferOverflowException();
		}

		//	Ensure there is data ready...
		final long relativeTimeout = absoluteTimeout - System.currentTimeMillis();

		if(!m_readableChannel.select(relativeTimeout)) {
			throw new SocketTimeoutException();
		}

		//	Read fulfilled request...
		final int bytesRead = m_readableChannel.read(m_readablePacketBuffer);

		if(bytesRead < 0) {
			throw new EOFException();
		}
	}

	private boolean doUnwrap() throws EOFException, SSLException {
		//	Unwrap the packet to an application buffer...
		m_readablePacketBuffer.flip();
		m_readableApplicationBuffer.compact();

		try {
			final SSLEngineResult result = m_sslEngine.unwrap(m_readablePacketBuffer, m_readableApplicationBuffer);
			final Status status = result.getStatus();

            LoggingUtils.logDebug(m_logSink, "SSL unwrap status: %s", status);
            LoggingUtils.logDebug(m_logSink, "SSL readable packet buffer: %s", m_readablePacketBuffer);
            LoggingUtils.logDebug(m_logSink, "SSL readable application buffer: %s", m_readableApplicationBuffer);
            LoggingUtils.logDebug(m_logSink, "SSL writable packet buffer: %s", m_writablePacketBuffer);
            LoggingUtils.logDebug(m_logSink, "SSL writable application buffer: %s", m_writableApplicationBuffer);

			switch(status) {
			case BUFFER_OVERFLOW:
				throw new BufferOverflowException();
			case BUFFER_UNDERFLOW:
				return false;
			case CLOSED:
				throw new EOFException();
			case OK:
				return true;
			}

			throw new RuntimeException();
		} finally {
			m_readablePacketBuffer.compact();

			//	Output unwrapped data...
			m_readableApplicationBuffer.flip();

			if(m_readableApplicationBuffer.hasRemaining()) {
				final ByteBuffer loggingBuffer = m_readableApplicationBuffer.slice();
				final long unencryptedBytes = loggingBuffer.remaining();

				LoggingUtils.logInfo(m_logSink, "Unencrypted %d byte(s).%s%s", unencryptedBytes, System.lineSeparator(), LoggingUtils.getPacketDump(loggingBuffer));
			}
		}
	}

	private void doWrap() throws EOFException, SSLException {
		//	Wrap the application buffer to a packet buffer...
		m_writableApplicationBuffer.flip();

		try {
	    	final ByteBuffer loggingBuffer = m_writableApplicationBuffer.slice();
			final SSLEngineResult result = m_sslEngine.wrap(m_writableApplicationBuffer, m_writablePacketBuffer);
			final Status status = result.getStatus();

            LoggingUtils.logDebug(m_logSink, "SSL wrap status: %s", status);
            LoggingUtils.logDebug(m_logSink, "SSL readable packet buffer: %s", m_readablePacketBuffer);
            LoggingUtils.logDebug(m_logSink, "SSL readable application buffer: %s", m_readableApplicationBuffer);
            LoggingUtils.logDebug(m_logSink, "SSL writable packet buffer: %s", m_writablePacketBuffer);
            LoggingUtils.logDebug(m_logSink, "SSL writable application buffer: %s", m_writableApplicationBuffer);

			switch(status) {
			case BUFFER_OVERFLOW:
				throw new BufferOverflowException();
			case BUFFER_UNDERFLOW:
				throw new RuntimeException();
			case CLOSED:
				throw new EOFException();
			case OK:
				break;
			default:
				throw new RuntimeException();
			}

			//	Output wrapped data, which may be only part of the application buffer...
			loggingBuffer.limit(result.bytesConsumed());

			if(loggingBuffer.hasRemaining()) {
				final long encryptedBytes = loggingBuffer.remaining();

				LoggingUtils.logInfo(m_logSink, "Encrypted %d byte(s).%s%s", encryptedBytes, System.lineSeparator(), LoggingUtils.getPacketDump(loggingBuffer));
			}
		} finally {
			m_writableApplicationBuffer.compact();
		}
	}

	private void doWrite(final long absoluteTimeout) throws IOException {
		//	Write fulfilled request...
		m_writablePacketBuffer.flip();

        try {
            while(m_writablePacketBuffer.hasRemaining()) {
                final long relativeTimeout = absoluteTimeout - System.currentTimeMillis();

                if(!m_writableChannel.select(relativeTimeout)) {
                    throw new SocketTimeoutException();
                }

                m_writableChannel.write(m_writablePacketBuffer);
            }
        } finally {
            m_writablePacketBuffer.compact();
        }
	}

	private final ILogSink m_logSink;
	private final IReadableChannel m_readableChannel;
	private final IWritableChannel m_writableChannel;
	private final SSLEngine m_sslEngine;
	private final ByteBuffer m_readablePacketBuffer, m_writablePacketBuffer, m_readableApplicationBuffer, m_writableApplicationBuffer;
}
