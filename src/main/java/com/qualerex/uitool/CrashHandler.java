package com.qualerex.uitool;

import android.content.Context;

import com.qualerex.tool.AndroidTool;
import com.qualerex.tool.MeetingTool;

/**
 * Logs uncaught exceptions at critical level, then passes them to the handler given at
 * construction or through the setter, so the usual crash handling still runs afterwards.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{
	
	
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	public CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler){
		
		mDefaultHandler = defaultHandler;
		
	}
	
	/** 
     * Sets the handler that uncaught exceptions are passed on to after logging.
     */ 
  
	public void setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler){  
		  
		mDefaultHandler = defaultHandler;
	    
	}  


	public void uncaughtException(Thread thread, Throwable ex){
		
		ex.printStackTrace();
		
		// Turned into a string so the full stack trace can go to the meeting log.
		String errString = AndroidTool.throwable2String(ex);
		
		MeetingTool.javaLog(MeetingTool.LOG_LEVEL.CRIT, errString);
		
		//after dealing with exception, recalling the default uncaughtExceptionHandler.
		mDefaultHandler.uncaughtException(thread, ex);
	}
	
	 
	
}
