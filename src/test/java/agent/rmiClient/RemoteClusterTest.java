/*
 * Exercises the cluster client against real RemoteHomeImpl servers on loopback ports, each
 * exposing a ServiceBean under "service" at URL "test". Each started server is recorded in
 * servers, and the @After method stops all of them along with the ThreadMonitor threads, so tests
 * never share a running server. The tests cover plain calls, error reporting, failover between two
 * members, a cluster where no member is up, and heart-beat pruning of a dead member.
 */
package agent.rmiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import agent.core.ScsException;
import agent.core.rmi.RemoteMethod;
import agent.core.rmi.impl.RemoteHomeImpl;
import agent.core.rmi.impl.RmiBeans;
import agent.core.thread.ThreadMonitor;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public class RemoteClusterTest {

	public interface Service {
		int add(int a, int b);

		String greet(String name);

		String ping();

		void fail();

		String scale(float factor, String unit);
	}

	public static class ServiceBean implements Service {
		public int add(int a, int b) {
			return a + b;
		}

		public String greet(String name) {
			return "hello " + name;
		}

		public String ping() {
			return "pong";
		}

		public void fail() {
			throw new IllegalStateException("boom");
		}

		public String scale(float factor, String unit) {
			return factor + " " + unit;
		}
	}

	private final List<RemoteHomeImpl> servers = new ArrayList<RemoteHomeImpl>();

	@BeforeClass
	public static void useLoopback() {
		// Makes the RMI stubs the servers export point at localhost, which connect also dials.
		System.setProperty("java.rmi.server.hostname", "localhost");
	}

	@After
	public void stopAll() {
		for (RemoteHomeImpl server : servers)
			server.stop();
		ThreadMonitor.stopAll();
	}

	/** A free port whose next port is free too: the registry takes the one, the service the other. */
	private static int freePort() throws Exception {
		while (true) {
			// Port 0 lets the OS pick a free port; if port+1 is taken, binding the second socket
			// throws and the loop tries again. Both sockets are closed before the port is
			// returned, so the server can bind them.
			try (ServerSocket registry = new ServerSocket(0); ServerSocket service = new ServerSocket(registry.getLocalPort() + 1)) {
				return registry.getLocalPort();
			} catch (java.io.IOException e) {
				// next port taken, try another
			}
		}
	}

	private RemoteHomeImpl startServer(int port) throws Exception {
		RmiBeans beans = new RmiBeans();
		beans.setRmiMap(new HashMap<String, Object>());
		RemoteHomeImpl server = new RemoteHomeImpl();
		server.setURL("test");
		server.setPort(port);
		server.addContext(beans);
		server.start();
		servers.add(server);
		// The bean is added only after start, so every lookup goes through a map that is updated
		// while the server is running.
		beans.addNewMap(Collections.singletonMap("service", new ServiceBean()));
		return server;
	}

	/**
	 * All members share host localhost and URL "test", matching what startServer sets.
	 */
	private static RemoteContext connect(IHeartBeatNotify notify, int... ports) {
		String[] hosts = new String[ports.length];
		String[] urls = new String[ports.length];
		for (int i = 0; i < ports.length; i++) {
			hosts[i] = "localhost";
			urls[i] = "test";
		}
		return RemoteFactory.createContext(hosts, ports, urls, notify);
	}

	@Test
	public void callsTheBeanThroughTheProxy() throws Exception {
		int port = freePort();
		startServer(port);
		Service service = (Service) connect(null, port).lookup("service", Service.class);
		assertEquals(5, service.add(2, 3));
		assertEquals("hello rmi", service.greet("rmi"));
		assertEquals("pong", service.ping());
		// A null argument reaches the bean intact, giving "hello " + null.
		assertEquals("hello null", service.greet(null));
		assertEquals("1.5 m", service.scale(1.5f, "m"));
	}

	@Test
	public void remoteDispatchErrors() throws Exception {
		int port = freePort();
		startServer(port);
		RemoteContext rc = connect(null, port);
		Service unknown = (Service) rc.lookup("nothing", Service.class);
		// Looking up an unknown name still returns a proxy; the error appears only when a method
		// is called.
		assertEquals("can't find the remote object!", assertThrows(ScsException.class, unknown::ping).getMessage());

		Service service = (Service) rc.lookup("service", Service.class);
		RuntimeException e = assertThrows(RuntimeException.class, service::fail);
		assertTrue(e.getCause() instanceof IllegalStateException);
		assertEquals("boom", e.getCause().getMessage());

		// A server with no URL, port or context refuses to start with ScsException.
		assertThrows(ScsException.class, new RemoteHomeImpl()::start);

		// Set after connecting, yet getRemoteRMICfg reflects it, so the value is read when the
		// call is made.
		System.setProperty("scs.rmi.port", "4321");
		RemoteMethod member = (RemoteMethod) rc.getRmiClusterProxyBeans().get(0).getObject();
		assertTrue(member.getRemoteRMICfg().endsWith(":4321"));
	}

	@Test
	public void failsOverToTheNextMember() throws Exception {
		int first = freePort();
		RemoteHomeImpl firstServer = startServer(first);
		// Called after the first server is bound, so it cannot return the same port.
		int second = freePort();
		startServer(second);
		RemoteContext rc = connect(null, first, second);
		Service service = (Service) rc.lookup("service", Service.class);
		Service failing = (Service) rc.lookup("service", Service.class);
		assertEquals(3, service.add(1, 2));
		firstServer.stop();
		servers.remove(firstServer);
		// The same proxy now answers from the second member, without a new lookup.
		assertEquals(7, service.add(3, 4));
		// a bean error met on the next member is not taken for a lost connection
		assertTrue(assertThrows(RuntimeException.class, failing::fail).getCause().getCause() instanceof IllegalStateException);
	}

	@Test
	public void noMemberAvailable() throws Exception {
		int first = freePort();
		int second = freePort();
		RemoteContext rc = connect(null, first, second);
		assertTrue(rc.getRmiClusterProxyBeans().isEmpty());
		String urls = "rmi://localhost:" + first + "/test,rmi://localhost:" + second + "/test";
		assertEquals(urls, rc.getOrientalServiceUrls());
		assertTrue(assertThrows(RuntimeException.class, () -> rc.lookup("service", Service.class)).getMessage().startsWith(urls));
	}

	@Test
	public void heartBeatKeepsTheLiveMembers() throws Exception {
		BlockingQueue<Vector<RmiProxyFactoryBean>> notified = new ArrayBlockingQueue<Vector<RmiProxyFactoryBean>>(10);
		int live = freePort();
		startServer(live);
		int dead = freePort();
		RemoteHomeImpl dying = startServer(dead);
		// Each member list the heart-beat reports is queued by notified::add.
		RemoteContext rc = connect(notified::add, live, dead);
		List<RmiProxyFactoryBean> list = rc.getRmiClusterProxyBeans();
		assertEquals(2, list.size());
		dying.stop();
		servers.remove(dying);

		// Waits up to 40 s for the report that follows the dead member's loss.
		Vector<RmiProxyFactoryBean> members = notified.poll(40, TimeUnit.SECONDS);
		assertEquals(1, members.size());
		assertEquals("rmi://localhost:" + live + "/test", members.get(0).getServiceUrl());
		// The list obtained earlier is updated in place, so this polls up to 50 × 100 ms = 5 s for
		// it to shrink to one entry.
		for (int i = 0; i < 50 && list.size() != 1; i++)
			Thread.sleep(100);
		// Locked because the heart-beat thread may still be changing the list while it is
		// compared.
		synchronized (list) {
			assertEquals(members, list);
		}

		ThreadMonitor.stopAll();
		// Each HostHeartBeatThread is given 5000 ms to end after stopAll.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HostHeartBeatThread) {
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
		}
	}
}
