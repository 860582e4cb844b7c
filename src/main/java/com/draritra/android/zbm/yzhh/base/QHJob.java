/*
 * Abstract Runnable that carries a job state, starting at JOB_STATE_UNSTART (0). The field is
 * protected, so subclasses can set it, and callers read it through getJobState.
 */
package com.draritra.android.zbm.yzhh.base;

public abstract class QHJob implements Runnable{
	public final static int JOB_STATE_UNSTART = 0;
	public final static int JOB_STATE_RUNNING = 1;
	public final static int JOB_STATE_FINISH = 2;
	
	protected int jobState = JOB_STATE_UNSTART;
	
	public int getJobState(){
		return jobState;
	}
}
