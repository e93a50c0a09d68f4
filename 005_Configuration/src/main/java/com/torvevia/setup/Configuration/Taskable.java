/*
 * Contract for setup tasks: init receives the task's configuration object, execute does the work,
 * and Runnable lets a task be run as a thread.
 */
package com.torvevia.setup.Configuration;

public interface Taskable extends Runnable 	{
		
	    void execute();
		void init(Object obj);
		
}
