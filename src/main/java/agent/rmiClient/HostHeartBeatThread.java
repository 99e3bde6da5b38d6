/*
 * Every 30 seconds rebuilds the set of reachable RMI proxies. It submits one BeatTask per host to
 * a pool and waits for each result in host order. It keeps the non-null proxies, hands them to the
 * notify callback, and then replaces the contents of the shared rp_list under its lock. hosts,
 * ports and urls are parallel arrays indexed together. The loop ends when the stop flag or an
 * interrupt is seen, or when sleepSmart throws; the pool is then shut down.
 */
package agent.rmiClient;

import agent.core.rmi.ScsSocketHelper;
import agent.core.thread.BaseThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * 用心跳来调用中间件的远程接口
 */
public class HostHeartBeatThread extends BaseThread {
	private String[] hosts;
	private int[] ports;
	private String[] urls;
	private List<RmiProxyFactoryBean> rp_list;
	private ThreadPoolExecutor tpe;
	private IHeartBeatNotify notify;

	private static Log log = LogFactory.getLog(HostHeartBeatThread.class);

	public HostHeartBeatThread(String[] hosts, int[] ports, String[] urls,
			List<RmiProxyFactoryBean> rp_list, IHeartBeatNotify notify) {
		this.hosts = hosts;
		this.ports = ports;
		this.urls = urls;
		this.rp_list = rp_list;
		this.notify = notify;
		// For 3 hosts this gives 3 core threads, up to 6 threads, and a queue of 6. Extra threads
		// stay idle for the connect timeout. When the pool is full, CallerRunsPolicy runs the
		// probe on this thread.
		this.tpe = new ThreadPoolExecutor(hosts.length, hosts.length * 2,
				ScsSocketHelper.getConnectTimeout(), TimeUnit.MILLISECONDS,
				new ArrayBlockingQueue<Runnable>(hosts.length * 2),
				new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * 不停地探查心跳(rmi)，30秒一次
	 */
	@Override
	public void run() {
		while(!super.getStopFlag()) {
			try {
				sleepSmart(30000);
			} catch (Throwable t) {
				//被停止了
				break;
			}	
			Vector<RmiProxyFactoryBean> rp_tmp_list = new Vector<RmiProxyFactoryBean>();
			List<FutureTask<RmiProxyFactoryBean>> ft_list = new ArrayList<FutureTask<RmiProxyFactoryBean>>();
			for (int i = 0; i < hosts.length; i++) {
				String tmp_url = "rmi://" + hosts[i] + ":" + ports[i] + "/" + urls[i];
				FutureTask<RmiProxyFactoryBean> ft = new FutureTask<RmiProxyFactoryBean>(new BeatTask(tmp_url));
				tpe.execute(ft);
				ft_list.add(ft);
			}
			
			log.info("start to push list...");
			for(FutureTask<RmiProxyFactoryBean> ft : ft_list) {
				try {
					// get blocks until that host's probe finishes; null results are dropped.
					RmiProxyFactoryBean rp = ft.get();
					if (rp != null) {
						log.info(rp.getServiceUrl());
						rp_tmp_list.add(rp);
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
			
			log.info("push end.");

			if (notify != null)
				notify.nofify(rp_tmp_list);

			// clear and addAll run under the list's own lock, so a reader synchronized on rp_list
			// never sees it half rebuilt.
			synchronized (rp_list) {
				rp_list.clear();
				rp_list.addAll(rp_tmp_list);
			}
		}		
		tpe.shutdown();
	}
}
