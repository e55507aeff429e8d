/*
 * Destroys the process passed to the constructor when this thread runs.
 */
package dorvivio.manager.sys;

class SchedulerShutdown extends Thread {
	Process process;

	public SchedulerShutdown(Process process) {
		this.process = process;
	}

	public void run() {
		process.destroy();
	}
}
