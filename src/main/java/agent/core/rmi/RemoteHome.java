/*
 * Contract for a remote server host: register listeners, start, stop.
 */
package agent.core.rmi;

public interface RemoteHome {

	void registerListener(ObjectListener listener);

	void start() throws Exception;

	void stop();
}
