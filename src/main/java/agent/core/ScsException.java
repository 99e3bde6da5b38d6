/*
 * Unchecked exception whose append sets the cause and returns itself.
 */
package agent.core;

public class ScsException extends RuntimeException {

	public ScsException(String message) {
		super(message);
	}

	public ScsException append(Throwable t) {
		initCause(t);
		return this;
	}
}
