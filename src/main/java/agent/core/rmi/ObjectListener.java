/*
 * Empty marker type that RemoteHome.registerListener takes as listener.
 */
package agent.core.rmi;

public interface ObjectListener {
}
