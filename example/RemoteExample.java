/*
 * Command-line demo of the remote bean framework. In server mode it puts a SimpleCalculator into
 * an RmiBeans map under "calculator" and starts a RemoteHomeImpl with URL "remote" on the given
 * port. In client mode it turns the member list into parallel host, port and URL arrays, builds a
 * cluster context with RemoteFactory, and calls add and divide through a Calculator proxy. Any
 * other arguments print the usage line.
 */
import agent.core.rmi.impl.RemoteHomeImpl;
import agent.core.rmi.impl.RmiBeans;
import agent.core.thread.ThreadMonitor;
import agent.rmiClient.RemoteContext;
import agent.rmiClient.RemoteFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * server PORT: serves the bean "calculator" on PORT (registry) and PORT+1 (service) until killed.
 * client HOST:PORT[,HOST:PORT...] BEAN A B: calls add and divide on BEAN through the cluster.
 */
public class RemoteExample {
	/**
	 * Server and client must agree on this URL, because the client gives it to every member.
	 */
	private static final String SERVICE = "remote";

	public interface Calculator {
		int add(int a, int b);

		int divide(int a, int b);
	}

	public static class SimpleCalculator implements Calculator {
		public int add(int a, int b) {
			return a + b;
		}

		public int divide(int a, int b) {
			return a / b;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 2 && args[0].equals("server")) {
			Map<String, Object> beans = new HashMap<String, Object>();
			beans.put("calculator", new SimpleCalculator());
			RmiBeans rmiBeans = new RmiBeans();
			rmiBeans.setRmiMap(beans);
			RemoteHomeImpl home = new RemoteHomeImpl();
			home.setURL(SERVICE);
			home.setPort(Integer.parseInt(args[1]));
			home.addContext(rmiBeans);
			home.start();
			System.out.println("serving calculator on port " + args[1]);
		} else if (args.length == 5 && args[0].equals("client")) {
			String[] members = args[1].split(",");
			String[] hosts = new String[members.length];
			int[] ports = new int[members.length];
			String[] urls = new String[members.length];
			for (int i = 0; i < members.length; i++) {
				// Each member is split at ':', so "h1:9000,h2:9001" gives hosts [h1, h2] and ports
				// [9000, 9001]; a member with no port throws ArrayIndexOutOfBoundsException before
				// any connection is tried.
				hosts[i] = members[i].split(":")[0];
				ports[i] = Integer.parseInt(members[i].split(":")[1]);
				urls[i] = SERVICE;
			}
			int a = Integer.parseInt(args[3]);
			int b = Integer.parseInt(args[4]);
			try {
				RemoteContext rc = RemoteFactory.createContext(hosts, ports, urls, null);
				Calculator calculator = (Calculator) rc.lookup(args[2], Calculator.class);
				System.out.println("add(" + a + "," + b + ") = " + calculator.add(a, b));
				// Bean errors reach the client as RuntimeException, so a zero B ends in the catch
				// below instead of printing a result.
				System.out.println("divide(" + a + "," + b + ") = " + calculator.divide(a, b));
			} catch (RuntimeException e) {
				System.out.println("error: " + e.getMessage().replace('\n', ' '));
			} finally {
				// Runs on success and failure alike, stopping threads registered with
				// ThreadMonitor, which include the context's heart-beat threads.
				ThreadMonitor.stopAll();
			}
		} else {
			System.out.println("usage: server PORT | client HOST:PORT[,HOST:PORT...] BEAN A B");
		}
	}
}
