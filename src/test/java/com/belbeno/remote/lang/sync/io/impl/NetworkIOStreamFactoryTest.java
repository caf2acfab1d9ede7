/*
 * Connects real TCP, SSL and UDP streams from NetworkIOStreamFactory to loopback peers running on
 * background threads, then checks both the rule's state and the lines logged. serve starts a
 * one-shot server, connect builds a client stream with a 500 connect timeout and a 1024-byte read
 * buffer, and get sends an HTTP/1.0 GET and matches a 200 status line. Every server, socket,
 * selector and channel goes into m_closeables, and close shuts them all after each test.
 */
package com.belbeno.remote.lang.sync.io.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.RuleBuilder;
import com.belbeno.remote.lang.sync.RuleState;
import com.belbeno.remote.lang.sync.io.IIOStream;
import com.google.common.base.Strings;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Test;

public class NetworkIOStreamFactoryTest
{
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /**
     * The first line of every message logged.
     */
    private final List<String> m_log = new CopyOnWriteArrayList<>();
    /**
     * Splitting on the line separator keeps only a message's first line, so entries compare with
     * one-line strings such as Read 19 byte(s).
     */
    private final ILogSink m_logSink = (level, message) -> m_log.add(message.split(System.lineSeparator())[0]);
    /**
     * Copy-on-write, because server threads add their accepted sockets while close may be
     * iterating over the list.
     */
    private final List<Closeable> m_closeables = new CopyOnWriteArrayList<>();

    @After
    public void close() throws IOException
    {
        for (final Closeable closeable : m_closeables) {
            closeable.close();
        }
    }

    /**
     * Accepts one connection and reads the request up to its blank line, then writes the reply and
     * closes, or stays silent when the reply is null.
     */
    private InetSocketAddress serve(ServerSocket server, String reply)
    {
        m_closeables.add(server);
        new Thread(() -> {
            try {
                final Socket socket = server.accept();
                m_closeables.add(socket);
                final InputStream input = socket.getInputStream();
                // lastBytes keeps the last four bytes read, shifting one in per byte. The loop
                // stops when they are CR LF CR LF, the blank line that ends the headers, or when
                // the stream ends.
                for (int lastBytes = 0, b; lastBytes != 0x0d0a0d0a && (b = input.read()) >= 0; ) {
                    lastBytes = lastBytes << 8 | b;
                }
                // A null reply leaves the socket open and silent, which callers use to force a
                // TIMEOUT.
                if (reply != null) {
                    socket.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
                    socket.close();
                }
            }
            catch (final IOException e) {
                // The test sees the missing reply.
            }
        }).start();
        return new InetSocketAddress(LOOPBACK, server.getLocalPort());
    }

    private IIOStream connect(InetSocketAddress address, boolean ssl) throws IOException
    {
        final Selector selector = Selector.open();
        final SocketChannel channel = SocketChannel.open();
        m_closeables.add(selector);
        m_closeables.add(channel);
        // The factory connects while building the stream, so a refused or slow connection throws
        // from here.
        return ssl
            ? NetworkIOStreamFactory.getSSLIOStream(selector, channel, channel, address, 500, 1024, m_logSink)
            : NetworkIOStreamFactory.getSocketIOStream(selector, channel, channel, address, 500, 1024, m_logSink);
    }

    private RuleState get(IIOStream stream, long timeout) throws IOException
    {
        return get(stream, "", timeout);
    }

    private RuleState get(IIOStream stream, String headers, long timeout) throws IOException
    {
        // The \r\n escapes stay as text in the Java string so that send decodes them. Any headers
        // sit between the request line and the closing blank line.
        return new RuleBuilder().send("GET / HTTP/1.0\\r\\n" + headers + "\\r\\n", 1000)
                                .match("HTTP/1\\.[01] 200", 1024, timeout)
                                .build()
                                .run(stream, stream, m_logSink);
    }

    @Test
    public void runsARuleOverTcpAndLogsTheTraffic() throws Exception
    {
        final IIOStream stream = connect(serve(new ServerSocket(0, 50, LOOPBACK), "HTTP/1.0 200 OK\r\n\r\n"), false);

        assertEquals(RuleState.TRUE, get(stream, 1000));
        // GET / HTTP/1.0 is 14 bytes and the two CR LF pairs add 4, giving 18. The reply is 15
        // bytes plus 4, giving 19.
        assertEquals("Wrote 18 byte(s).", m_log.get(0));
        assertEquals("Read 19 byte(s).", m_log.get(1));
    }

    @Test
    public void isFalseWhenTheStreamEndsAndTimeoutWhenNoReplyComes() throws Exception
    {
        // The server sends a 404 line and closes, so the stream ends without a 200 match and the
        // rule is FALSE before its 1000 runs out. With no reply, the match waits its 100 and
        // reports TIMEOUT.
        assertEquals(RuleState.FALSE, get(connect(serve(new ServerSocket(0, 50, LOOPBACK), "HTTP/1.0 404\r\n"), false), 1000));
        assertEquals(RuleState.TIMEOUT, get(connect(serve(new ServerSocket(0, 50, LOOPBACK), null), false), 100));
    }

    @Test(expected = ConnectException.class)
    public void throwsWhenTheConnectionIsRefused() throws Exception
    {
        final ServerSocket closed = new ServerSocket(0, 50, LOOPBACK);
        closed.close();
        connect(new InetSocketAddress(LOOPBACK, closed.getLocalPort()), false);
    }

    @Test(expected = SocketTimeoutException.class)
    public void throwsWhenTheConnectionIsNotMadeInTime() throws Exception
    {
        // A server that never accepts drops connection requests once its backlog is full.
        final ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
        m_closeables.add(server);
        // With a backlog of one and no accepts, later attempts go unanswered until the 500 connect
        // timeout expires.
        for (int attempt = 0; attempt < 5; attempt++) {
            connect(new InetSocketAddress(LOOPBACK, server.getLocalPort()), false);
        }
    }

    @Test
    public void runsARuleOverSslWithASelfSignedCertificate() throws Exception
    {
        final char[] password = "changeit".toCharArray();
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(getClass().getResourceAsStream("/server.p12"), password);
        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        final SSLContext context = SSLContext.getInstance("TLS");
        // The server presents its self-signed key with the default trust managers. The client has
        // no copy of that certificate, so a TRUE result shows the SSL stream accepts it.
        context.init(keyManagerFactory.getKeyManagers(), null, null);
        final ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 50, LOOPBACK);

        assertEquals(RuleState.TRUE, get(connect(serve(server, "HTTP/1.0 200 OK\r\n\r\n"), true), 2000));
        // The SSL stream logs the 18 request bytes it encrypted and the 19 reply bytes it received
        // as unencrypted.
        assertTrue(m_log.contains("Encrypted 18 byte(s)."));
        assertTrue(m_log.contains("Unencrypted 19 byte(s)."));

        // A request longer than one TLS record of 16384 bytes, which one wrap cannot take whole,
        // still goes out whole, and each of its 16523 bytes is logged as encrypted once.
        m_log.clear();
        final ServerSocket longRequestServer = context.getServerSocketFactory().createServerSocket(0, 50, LOOPBACK);
        // The 3 bytes of "X: ", the 16500 of a and the 2 of CR LF make 16505. Adding the 18 of the
        // bare request gives the 16523 summed below.
        final String header = "X: " + Strings.repeat("a", 16500) + "\\r\\n";
        assertEquals(RuleState.TRUE, get(connect(serve(longRequestServer, "HTTP/1.0 200 OK\r\n\r\n"), true), header, 2000));
        // Summing the counts from every Encrypted line catches both a lost chunk and a repeated
        // one when the request spans several records.
        assertEquals(16523, m_log.stream().filter(line -> line.startsWith("Encrypted "))
                                          .mapToLong(line -> Long.parseLong(line.split(" ")[1])).sum());
    }

    @Test
    public void runsARuleWithAUdpPeer() throws Exception
    {
        final DatagramSocket peer = new DatagramSocket(0, LOOPBACK);
        m_closeables.add(peer);
        new Thread(() -> {
            try {
                final DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                peer.receive(packet);
                // setData keeps the packet's address, which receive set to the sender's, so send
                // replies to the stream's channel with pong in front of the payload.
                packet.setData(("pong " + new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1))
                    .getBytes(StandardCharsets.ISO_8859_1));
                peer.send(packet);
            }
            catch (final IOException e) {
                // The test sees the missing reply.
            }
        }).start();
        final Selector selector = Selector.open();
        final DatagramChannel channel = DatagramChannel.open();
        m_closeables.add(selector);
        m_closeables.add(channel);
        final IIOStream stream = NetworkIOStreamFactory.getDatagramIOStream(selector, channel, channel,
                                                                            new InetSocketAddress(LOOPBACK, peer.getLocalPort()),
                                                                            1024, m_logSink);

        // ping goes out as one datagram, and the reply pong ping must arrive within 1000.
        assertEquals(RuleState.TRUE,
                     new RuleBuilder().send("ping", 1000).contain("pong ping", 1000).build().run(stream, stream, m_logSink));
    }
}
