package agent.rmiClient;

import java.util.List;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public interface RemoteContext {
	/**
	 * Look up the object with such name.
	 */
	Object lookup(String name, Class invokeClass);
	
	/**
	 * return all rmi proxy factory object.
	 */
	List<RmiProxyFactoryBean> getRmiClusterProxyBeans();
	
	/**
	 * return all rmi url strings.
	 */
	String getOrientalServiceUrls();
}
