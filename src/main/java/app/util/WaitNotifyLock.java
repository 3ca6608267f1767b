/*
 * Blocks a thread in await until another thread calls signal, which wakes one waiter; a signal
 * sent while no thread is waiting is lost.
 */
package app.util;

public class WaitNotifyLock{
	public final Object lock = new Object();
	
	public void signal(){
		synchronized (lock){
			lock.notify();
		}
	}
	
	public void await()throws InterruptedException{
		synchronized (lock){
			lock.wait();
		}
	}
}
