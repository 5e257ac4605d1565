package com.rensaza.socket;

import java.io.IOException;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * Client end of the Unix domain socket to the portal backend, at the path in the system property
 * rensaza.socket. Every failure is thrown as UDSException.
 */
public class Native {
	private SocketChannel channel;

	public void open() {
		try {
			channel = SocketChannel.open(UnixDomainSocketAddress.of(System.getProperty("rensaza.socket", "/tmp/rensaza.sock")));
		} catch (IOException | RuntimeException e) {
			throw new UDSException(e);
		}
	}

	public void send(String data) {
		try {
			ByteBuffer buf = ByteBuffer.wrap(data.getBytes(StandardCharsets.UTF_8));
			while(buf.hasRemaining()) {
				channel.write(buf);
			}
			channel.shutdownOutput();
		} catch (IOException | RuntimeException e) {
			throw new UDSException(e);
		}
	}

	public String receive() {
		try {
			return new String(Channels.newInputStream(channel).readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			throw new UDSException(e);
		}
	}

	public void close() {
		try {
			channel.close();
		} catch (IOException | RuntimeException e) {
			throw new UDSException(e);
		}
	}
}
