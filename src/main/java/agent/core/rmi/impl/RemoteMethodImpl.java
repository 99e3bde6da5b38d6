/*
 * Serves reflective calls on beans looked up by id in the map taken from RmiBeans at construction.
 * invoke finds the bean and then looks for a public method by name and argument count, comparing
 * each argument's simple class name with the parameter's. Boxed names are mapped to primitive
 * names through SAME_TYPES. If that search fails, it falls back to an exact Class lookup. Failures
 * are logged and rethrown inside a RuntimeException, and these include exceptions thrown by the
 * target method. getRemoteRMICfg reports this host's site-local addresses joined by '&', followed
 * by the scs.rmi.port system property.
 */
package agent.core.rmi.impl;

import agent.core.ScsException;
import agent.core.rmi.RemoteMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.rmi.server.RemoteObject;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteMethodImpl implements RemoteMethod {

	private final static Log log = LogFactory.getLog(RemoteMethodImpl.class);
	
	Map beanMap=null;

	@SuppressWarnings("unchecked")
	public RemoteMethodImpl(RmiBeans rmiBean) {
		if(rmiBean==null){
			if(log.isErrorEnabled()){
				log.error("can't find rmi bean config!");
			}
			throw new ScsException("can't find rmi bean config!");
		}
		beanMap = rmiBean.getRmiMap();
	}

	//包装类型名到基本类型名的对应
	private static final Map<String, String> SAME_TYPES = new HashMap<String, String>();

	static {
		SAME_TYPES.put("Integer", "int");
		SAME_TYPES.put("Byte", "byte");
		SAME_TYPES.put("Short", "short");
		SAME_TYPES.put("Long", "long");
		SAME_TYPES.put("Float", "float");
		SAME_TYPES.put("Double", "double");
		SAME_TYPES.put("Character", "char");
		SAME_TYPES.put("Boolean", "boolean");
	}

	public Object invoke(String objId, String methodName, Object[] args) {
		Object obj = beanMap.get(objId);
	
		//没有找到bean,抛出异常
		if(obj==null){
			if(log.isErrorEnabled())
				log.error("can't find the remote object!");
			throw new ScsException("can't find the remote object!");
		}
		
		// Class array for the exact-lookup fallback; a null argument leaves its slot null.
		Class[] cls = new Class[0];
		if (args != null) {
			cls = new Class[args.length];
			for (int i = 0; i < args.length; i++) {
				//打印远程对象参数的类名
				if(args[i] instanceof RemoteObject){
					System.out.println(args[i].getClass().getName());
				}
				if (args[i] != null) {
					cls[i] = args[i].getClass();
				}
			}
		}
	
		Method md = null;
		try {
			// The name-based search runs first because getMethod(name, cls) needs exact classes
			// and would miss an int parameter whose argument arrives boxed as Integer.
			md= getMethod(obj, methodName, args);
			if(md ==null)
				md = obj.getClass().getMethod(methodName, cls);
			
			return md.invoke(obj, args);
		} catch (Throwable e) {
			// Unwrapping makes the rethrown RuntimeException carry the target method's own
			// exception rather than the reflection wrapper.
			Throwable exp = e;
			if(e instanceof InvocationTargetException){
				exp = ((InvocationTargetException)e).getTargetException();
			}	
			log.error("invok error", exp);
			throw new RuntimeException(exp);
		} 
	}

	public String getRemoteRMICfg() {
		String ip = "";
		Enumeration<NetworkInterface> netInterfaces = null;
		try {
			netInterfaces = NetworkInterface.getNetworkInterfaces();
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface ni = netInterfaces.nextElement();
				Enumeration<InetAddress> ips = ni.getInetAddresses();
				while (ips.hasMoreElements()) {
					InetAddress id = ips.nextElement();
					if (id.isSiteLocalAddress())
						ip += id.getHostAddress() + "&";
				}
			}
			// Drops the trailing '&'; two addresses A and B give "A&B".
			if (ip.length() > 0)
				ip = ip.substring(0, ip.length() - 1);

		} catch (Exception e) {
			// Addresses gathered before the failure are kept and still returned.
			log.error(e.getMessage(), e);
		}
		// If the property is unset, string concatenation makes the port part read "null".
		String port = System.getProperty("scs.rmi.port");
		return ip + ":" + port;
	}


	/**
	 * Returns the first method, in getMethods order, whose name and argument count match and whose
	 * parameters match by simple name; returns null otherwise.
	 */
	private Method getMethod(Object obj, String methodName, Object[] args) {
		Method md = null;		
		Method[] ms = obj.getClass().getMethods();
		for(int i = 0; i< ms.length; i++) {
			if(!  ms[i].getName().equals(methodName) )
				continue;
			
			Class[] pts = ms[i].getParameterTypes();
			// When args is null every candidate is skipped, so a no-argument call is resolved by
			// the exact lookup in invoke instead.
			if(args==null && pts.length==0 || pts.length!=(args==null?0:args.length))
				continue;
			
			boolean flag = true;
			for(int j = 0; j < pts.length; j++) {
				//null匹配任何非基本类型
				String invoke_arg_name = args[j] == null ? (pts[j].isPrimitive() ? "" : pts[j].getSimpleName()) : args[j].getClass().getSimpleName();
				String method_arg_name = pts[j].getSimpleName();				
				String same_invoke_arg_name = SAME_TYPES.get(invoke_arg_name);
				same_invoke_arg_name = same_invoke_arg_name==null?"":same_invoke_arg_name;
			    // Only simple names are compared, so same-named classes from different packages
			    // are treated as equal.
			    if(!invoke_arg_name.equals(method_arg_name) && !same_invoke_arg_name.equals(method_arg_name)) {
			    	flag = false;
				   break;
			    }
			}
			if(flag) {
				md = ms[i] ;
				break;
			}
		}

		return md;
	}
	
}
