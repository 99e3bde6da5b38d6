/*
 * Builds one RMI client proxy for a URL as a Callable, so HostHeartBeatThread can probe many hosts
 * in parallel. The proxy uses the RemoteMethod interface and ScsSocketHelper's registry socket
 * factory. afterPropertiesSet performs the registry lookup, so a host that cannot be reached makes
 * it throw.
 */
package agent.rmiClient;

import agent.core.rmi.RemoteMethod;
import agent.core.rmi.ScsSocketHelper;

import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public class BeatTask implements Callable<RmiProxyFactoryBean> {
	private static Log log = LogFactory.getLog(BeatTask.class);
	private String tmp_url;

	public BeatTask(String tmp_url) {
		this.tmp_url = tmp_url;
	}

	@Override
	public RmiProxyFactoryBean call() throws Exception {
		try {
			RmiProxyFactoryBean rp = new RmiProxyFactoryBean();
			rp.setServiceInterface(RemoteMethod.class);
			rp.setServiceUrl(tmp_url);
			rp.setRegistryClientSocketFactory(ScsSocketHelper.getSocketFactory());
			rp.afterPropertiesSet();
			return rp;
		} catch (Exception e) {
			// Timeouts from ScsSocketHelper are divided by 1000 so the message shows seconds.
			log.warn("Warning: Cannot get remote proxy handle.  URL:" + tmp_url
					+ "; " + " Connection Timeout:"
					+ ScsSocketHelper.getConnectTimeout() / 1000 + " seconds; "
					+ " Response Timeout:"
					+ ScsSocketHelper.getResponseTimeout() / 1000 + " seconds; ");
		}
		// A failure is reported as null rather than an exception, so the caller just leaves that
		// host out.
		return null;
	}
}
