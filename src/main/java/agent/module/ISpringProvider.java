/*
 * Contract for whatever supplies a loaded Spring ApplicationContext.
 */
package agent.module;

import org.springframework.context.ApplicationContext;

public interface ISpringProvider {
	public ApplicationContext loadContext();
}
