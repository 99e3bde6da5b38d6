/*
 * Keeps every BaseThread ever constructed in a static list; stopAll sets the stop flag and
 * interrupts each one still alive.
 */
package agent.core.thread;

import java.util.ArrayList;
import java.util.List;

public class ThreadMonitor {
	private static List<BaseThread> lst = new ArrayList<BaseThread>();
	public static void register(BaseThread t){
		lst.add(t);
	}
	public static void stopAll(){
		for(BaseThread th : lst){	
			if(th.isAlive()){
				th.setStopFlag(true);
				try{
					th.interrupt();
				}catch(Throwable t){
					t.printStackTrace();
				}
			}
		}
		System.out.println("stop all finished.....");
	}
}
