/*
 * Supplies one shared RMI client socket factory, along with the timeouts it applies. Each socket
 * it creates waits at most 5000 ms to connect and then 30000 ms for each read, and the two getters
 * return those same numbers.
 */
package agent.core.rmi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

public class ScsSocketHelper {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int RESPONSE_TIMEOUT = 30000;

	private static final RMIClientSocketFactory SOCKET_FACTORY = new RMIClientSocketFactory() {
		@Override
		public Socket createSocket(String host, int port) throws IOException {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			// Any read that waits longer than 30000 ms throws SocketTimeoutException rather than
			// blocking the caller indefinitely.
			socket.setSoTimeout(RESPONSE_TIMEOUT);
			return socket;
		}
	};

	public static RMIClientSocketFactory getSocketFactory() {
		return SOCKET_FACTORY;
	}

	public static int getConnectTimeout() {
		return CONNECT_TIMEOUT;
	}

	public static int getResponseTimeout() {
		return RESPONSE_TIMEOUT;
	}
}
