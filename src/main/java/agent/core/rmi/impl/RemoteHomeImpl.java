/*
 * Publishes a RemoteMethodImpl over RMI through Spring's RmiServiceExporter. setURL, setPort and
 * addContext must come before start, because start reads those fields once when it builds the
 * exporter. stop destroys the exporter that start created.
 */
package agent.core.rmi.impl;

import agent.core.ScsException;
import agent.core.rmi.ObjectListener;
import agent.core.rmi.RemoteHome;
import agent.core.rmi.RemoteMethod;

import java.lang.reflect.Type;
import java.rmi.RemoteException;

import org.springframework.remoting.rmi.RmiServiceExporter;

public class RemoteHomeImpl  implements RemoteHome {

	
	/**
	 * Registry port; start puts the service on the next port, so the default gives registry 1200
	 * and service 1201.
	 */
	private int port=1200;
	
	private String url="";
	
	private RmiBeans beanMap=null;
	
	RmiServiceExporter rss;

	
	public  void setURL(String url){
		this.url=url;
	}
	
	
	public void setPort(int port){
		this.port=port;
	}
	
	public void addContext(RmiBeans beanMap) {
		this.beanMap=beanMap;
	}

	
	/**
	 * Prints the interfaces this class implements, first as plain names and then as generic types.
	 */
	public static void main(String[] args){
		Object obj=new RemoteHomeImpl();
		Class[] cls=obj.getClass().getInterfaces();
		for(int i=0;i<cls.length;i++){
			System.out.println(cls[i].getName());
		}
		
		Type[] typs=obj.getClass().getGenericInterfaces();
		for(int i=0;i<typs.length;i++){
			System.out.println(typs[i]);
		}
	}
	
	
	@Override
	public void registerListener(ObjectListener listener) {	
		//do nothing.
	}


	@Override
	public void start() throws Exception {	
		rss=new RmiServiceExporter();
		//服务放在port+1上，注册表放在port上
		rss.setService(new RemoteMethodImpl(beanMap));
		rss.setServiceName(url);
		rss.setServiceInterface(RemoteMethod.class);
		rss.setServicePort(port+1);
		rss.setRegistryPort(port);
		try {
			rss.prepare();
		} catch (RemoteException e) {
			// Callers of start see a RemoteException from prepare as an ScsException with code
			// SCS-E-0000.
			throw new ScsException("SCS-E-0000").append(e);
		}
	}


	@Override
	public void stop() {	
		try{
			// Any Throwable from destroy is printed and swallowed, so stop itself never throws.
			rss.destroy();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}



	
}
