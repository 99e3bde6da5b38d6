/*
 * Invokes a method by object id and name, and reports RMI settings.
 */
package agent.core.rmi;

public interface RemoteMethod {

	Object invoke(String objId, String methodName, Object[] args);

	String getRemoteRMICfg();
}
