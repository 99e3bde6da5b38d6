package agent.rmiClient;

import agent.rmiClient.impl.RemoteContextImpl;

public class RemoteFactory {
	
	public static RemoteContext createContext(String[] hosts, int[] ports, String[] urls, IHeartBeatNotify event){
		RemoteContext rc= new RemoteContextImpl(hosts,ports,urls,event);
		return rc;
	}

}
