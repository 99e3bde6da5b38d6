/*
 * Creates a RemoteContext backed by RemoteContextImpl from parallel host, port and URL arrays plus
 * a heartbeat callback.
 */
package agent.rmiClient;

import agent.rmiClient.impl.RemoteContextImpl;

public class RemoteFactory {
	
	public static RemoteContext createContext(String[] hosts, int[] ports, String[] urls, IHeartBeatNotify event){
		return new RemoteContextImpl(hosts,ports,urls,event);
	}

}
