/*
 * Builds a one-rule probe from the command line, opens a UDP, TCP or SSL stream to the given host
 * and port, runs the rule over it and prints the resulting state. Every log line goes to standard
 * output with its numeric level in front. The same stream serves as both the rule's input and its
 * output.
 */
import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.IRule;
import com.belbeno.remote.lang.sync.RuleBuilder;
import com.belbeno.remote.lang.sync.io.IIOStream;
import com.belbeno.remote.lang.sync.io.impl.NetworkIOStreamFactory;
import com.belbeno.remote.protocol.Layer4Protocol;

import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Runs one rule, a send and then a match, against a service and prints every log line, then the
 * rule's state. Arguments: TCP|UDP|SSL host port send match, the last two "\x"-encoded.
 */
public class Probe
{
    public static void main(String[] args) throws Exception
    {
        // SSL is TCP through the SSL stream.
        final boolean ssl = "SSL".equals(args[0]);
        // Only the exact names TCP and UDP parse; anything else, such as lower-case tcp, throws
        // NoSuchElementException before any socket opens.
        final Layer4Protocol protocol = Layer4Protocol.fromString(ssl ? "TCP" : args[0]);
        final InetSocketAddress address = new InetSocketAddress(args[1], Integer.parseInt(args[2]));
        final ILogSink logSink = (level, message) -> System.out.println(level + " " + message);
        // A malformed escape in the send argument fails here with UnsupportedEncodingException,
        // before the selector or the channel is opened.
        final IRule rule = new RuleBuilder().send(args[3], TIMEOUT).match(args[4], READ_BUFFER_SIZE, TIMEOUT).build();
        final Selector selector = Selector.open();
        final IIOStream stream;

        if (protocol == Layer4Protocol.UDP) {
            final DatagramChannel channel = DatagramChannel.open();
            stream = NetworkIOStreamFactory.getDatagramIOStream(selector, channel, channel, address, READ_BUFFER_SIZE, logSink);
        } else {
            final SocketChannel channel = SocketChannel.open();
            stream = ssl
                ? NetworkIOStreamFactory.getSSLIOStream(selector, channel, channel, address, TIMEOUT, READ_BUFFER_SIZE, logSink)
                : NetworkIOStreamFactory.getSocketIOStream(selector, channel, channel, address, TIMEOUT, READ_BUFFER_SIZE, logSink);
        }

        System.out.println(rule.run(stream, stream, logSink));
    }

    private static final long TIMEOUT = 5000;
    /**
     * This is both the stream's read buffer and the match's limit. If a reply fills that many
     * bytes without matching, the rule ends FALSE.
     */
    private static final int READ_BUFFER_SIZE = 65536;
}
