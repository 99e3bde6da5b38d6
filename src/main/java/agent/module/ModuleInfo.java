/*
 * Serializable record of a module id, interface class name and provider class name, held in public
 * mutable fields.
 */
package agent.module;

import java.io.Serializable;

public class ModuleInfo implements Serializable {
	public String id;
	
	public String infClass;
	
	public String providerClass;
	
	public ModuleInfo(String id, String infClass) {
		this.id = id;
		this.infClass = infClass;
	}
	
	public ModuleInfo() {
		
	}
}
