/*
 * Holds the id-to-bean map that RemoteMethodImpl reads; setRmiMap must come before addNewMap,
 * which merges into it.
 */
package agent.core.rmi.impl;

import java.util.Map;

public class RmiBeans {
	
	private Map rmiMap=null;

	public Map getRmiMap() {
		return rmiMap;
	}

	public void setRmiMap(Map rmiMap) {
		this.rmiMap = rmiMap;
	}
	
	@SuppressWarnings("unchecked")
	public void addNewMap(Map nMap){
		rmiMap.putAll(nMap);
	}
	

}
