/*
 * Callback that receives the proxies which answered the latest heartbeat round.
 */
package agent.rmiClient;

import java.util.Vector;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public interface IHeartBeatNotify {

	void nofify(Vector<RmiProxyFactoryBean> rpList);

}
