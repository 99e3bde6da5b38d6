/*
 * Builds one RMI proxy bean for each host, port and URL triple and keeps them in a list. That list
 * is shared with a heartbeat thread and with every ProxyHandler, and all of them lock on it.
 * lookup wraps the first live stub in a JDK proxy for the caller's interface. The three arrays are
 * read by the same index, so ports and urls must be at least as long as hosts.
 */
package agent.rmiClient.impl;

import agent.core.rmi.RemoteMethod;
import agent.core.rmi.ScsSocketHelper;
import agent.core.thread.BaseThread;
import agent.rmiClient.HostHeartBeatThread;
import agent.rmiClient.IHeartBeatNotify;
import agent.rmiClient.RemoteContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public class RemoteContextImpl implements RemoteContext
{
	private final Log log = LogFactory.getLog(RemoteContextImpl.class);
	private List<RmiProxyFactoryBean> rp_list = new ArrayList<RmiProxyFactoryBean>();
	private Random random = new Random();
	/**
	 * Comma-separated list of every URL built, used in error messages.
	 */
	private String oriental_service_urls = "";

	public RemoteContextImpl(String[] hosts, int[] ports, String[] urls,
			IHeartBeatNotify event)
	{
		for (int i = 0; i < hosts.length; i++)
		{
			try
			{
				RmiProxyFactoryBean rp = new RmiProxyFactoryBean();
				rp.setServiceInterface(RemoteMethod.class);
				String service_url = "rmi://" + hosts[i] + ":" + ports[i]
						+ "/" + urls[i];
				rp.setServiceUrl(service_url);

				oriental_service_urls += service_url;

				if (i < hosts.length - 1)
				{
					oriental_service_urls += ",";
				}

				rp.setRegistryClientSocketFactory(ScsSocketHelper
						.getSocketFactory());

				// If setup throws, the bean is logged and never added, so the list can hold fewer
				// entries than hosts.
				rp.afterPropertiesSet();

				rp_list.add(rp);
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}

		// The heartbeat thread gets the same list instance, not a copy.
		BaseThread hb_thread = new HostHeartBeatThread(hosts, ports, urls,
				rp_list, event);

		hb_thread.start();
	}

	@Override
	public Object lookup(String beanName, Class cls)

	{
		ProxyHandler ph = null;
		// Keeps retrying while stub creation throws; only an empty list ends the loop with an
		// exception.
		while (ph == null)
		{
			synchronized (rp_list)
			{
				if (rp_list.size() == 0)
				{
					throw new RuntimeException(oriental_service_urls
							+ "\n" + "客户端通过RMI无法连到所有的远程主机!");
				}

				try
				{
					// Always takes the first entry.
					RmiProxyFactoryBean tmpBean = rp_list.get(0);
					log.info("rmi service url:"+tmpBean.getServiceUrl());
					ph = new ProxyHandler((RemoteMethod) tmpBean.getObject(), beanName, this);
				}
				catch (Exception e)
				{
					log.error(e.getMessage(), e);
				}

			}
		}

		return Proxy.newProxyInstance(cls.getClassLoader(),
				new Class[] { cls }, ph);
	}

	@Override
	public List<RmiProxyFactoryBean> getRmiClusterProxyBeans()
	{
		
		// Returns the live list, so callers must lock on it themselves.
		return rp_list;
	}
	
	@Override
	public String getOrientalServiceUrls() {
		return oriental_service_urls;
		
	}
	
}
