/*
 * Turns every call on a dynamic proxy into a remote call on a RemoteMethod object, passing the
 * bean id and the method name. It locks the cluster proxy list from RemoteContext, so calls run
 * one at a time with anything else that locks that list. When the connection fails, it tries the
 * cluster members in order, and the first one that answers replaces obj for later calls.
 */
package agent.rmiClient.impl;

import agent.core.rmi.RemoteMethod;
import agent.rmiClient.RemoteContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.RemoteConnectFailureException;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public class ProxyHandler implements InvocationHandler {
	private static final String NO_CONNECTION_MESSAGE = "RMI Connection interrupted or Haven't available RMI Connection."
			+ " Couldn't get remote datas.";

	private final Log log = LogFactory.getLog(ProxyHandler.class);
	RemoteMethod obj;
	String objId;
	private RemoteContext rc;

	public ProxyHandler(RemoteMethod obj, String id, RemoteContext rc) {
		this.obj = obj;
		objId = id;
		this.rc = rc;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		List<RmiProxyFactoryBean> rp_list = rc.getRmiClusterProxyBeans();
		synchronized (rp_list) {
			try {
				// An empty list skips the call and falls through to the no-connection exception
				// below.
				if (rp_list.size() != 0)
					return obj.invoke(objId, method.getName(), args);
			} catch (Throwable t) {
				// Only connection failures start failover; any other throwable is logged and
				// rethrown unchanged.
				if(t instanceof RemoteConnectFailureException) {
					// fail over to the other cluster members in turn
					for(int i=0; i<rp_list.size(); i++) {
						try {
							RmiProxyFactoryBean rp = rp_list.get(i);
							// Keeping the new stub in obj means later calls go straight to the
							// member that worked.
							obj = (RemoteMethod) rp.getObject();
							return obj.invoke(objId, method.getName(), args);
						} catch(Throwable t2) {
							if(t2 instanceof RemoteConnectFailureException) {
								continue;
							}
							// A failure that is not a connection failure stops the loop instead of
							// moving on to the next member.
							throw new RuntimeException(rc.getOrientalServiceUrls()+"\n Client cannot connect all remote servers through RMI.", t2);
						}
					}
					throw new RuntimeException(NO_CONNECTION_MESSAGE);
				}
				log.error("Cluster remote server error!(" + obj.getRemoteRMICfg()
						+ ")");
				throw t;
			}
			throw new RuntimeException(NO_CONNECTION_MESSAGE);
		}
		
	}
}
