/*
 * Base for cooperative worker threads. Each is named with its creation timestamp and registered
 * with ThreadMonitor. Subclasses poll getStopFlag, and sleepSmart sleeps in 100 ms steps so that
 * an interrupt cuts a long wait short.
 */
package agent.core.thread;

import java.sql.Timestamp;

public class BaseThread extends Thread {
	public BaseThread(){
		super("scs-"+new Timestamp(System.currentTimeMillis()));
		ThreadMonitor.register(this);
	}
	private volatile boolean stopFlag = false;
	
	public void run(){
		
	}
	
	public boolean getStopFlag(){
		if(stopFlag||isInterrupted()){
			return true;
		}else{
			return false;
		}
	}
	
	public void setStopFlag(boolean stopFlag){
		this.stopFlag = stopFlag;
	}
	
	public static void sleepSmart(long intv) throws InterruptedException {
		InterruptedException ee = null;
		try{
			if(intv < 1000){
				sleep(intv);
				return;
			}
		}catch(InterruptedException e){
			ee = e;
		}		
		// Only whole 100 ms steps are slept: 2550 ms gives 25 steps, about 2500 ms.
		long c = intv/100;
		
		while(c-->0){
			try{
				sleep(100);	
			}catch(InterruptedException e){
				e.printStackTrace();	
				ee = e;
				break;
			}
		}
		if(ee != null)
			throw ee;
	}
	

}
