/*
 * Runs the single consumer loop for records queued through CLogger. Every 10 ms it drains the
 * shared Logs queue into a local queue while holding the queue's lock, then formats and writes
 * each record outside the lock. Each record is mapped to a java.util.logging level (ERROR→SEVERE,
 * DEBUG→CONFIG, INFO→INFO) and written through CLogger.logger, which Initialize must have set
 * first.
 */
package com.pelnenix.PADController.Logger;

import android.util.Log;

import com.pelnenix.PADController.BytesUtil;

import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Level;

public class LoggerThread extends Thread{


	@Override
	public void run() {
		super.run();
		Queue<Logs> tempQueue = new LinkedList<Logs>();
		// The loop has no exit condition; an interrupt is logged and polling carries on.
		while (true) {
			try{
				Thread.sleep(10);
			}catch (InterruptedException e) {
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR,"Exception Occurred : " + Log.getStackTraceString(e));
			}
			// Holding the lock only while moving items keeps producers blocked briefly; formatting
			// and file I/O happen after it is released.
			synchronized (Logs.logsQueue) {
				while(!Logs.logsQueue.isEmpty()){
					Logs obj = Logs.removeFromQueue();
					tempQueue.add(obj);
				}
			}
			
			while (!tempQueue.isEmpty()) {

				Logs obj = (Logs) tempQueue.remove();
				CLogger.TRACE_TYPE trace_BUG = obj.m_objLogLevel;
				String strClassName = obj.m_strClassName;
				String strMethodName = obj.m_strMethodName;
				String strMessage = obj.m_strMessage;
				Object strArg[] = obj.m_oArguments;
				byte pRawData[] = obj.m_bArrData;
				int pRawDataLength = obj.m_iDataLength;
				long ulTheardId =  obj.m_ulThreadID;
				String finalString = null;
				
				
				switch (trace_BUG) {
				case TRACE_ERROR:
					finalString = prepareFinalLog(ulTheardId,strClassName,strMethodName,strMessage,strArg,pRawData,pRawDataLength);
					if(finalString != null)
					{
						// The logger level is set to the record's own level just before writing,
						// so the record is never filtered out, whatever level the previous record
						// set.
						CLogger.logger.setLevel(Level.SEVERE);
						CLogger.logger.severe(finalString);
					}

					break;

				case TRACE_DEBUG:
					finalString = prepareFinalLog(ulTheardId,strClassName,strMethodName,strMessage,strArg,pRawData,pRawDataLength);
					
					if(finalString != null)
					{
						CLogger.logger.setLevel(Level.CONFIG);
						CLogger.logger.config(finalString);
					}

					break;

				case TRACE_INFO:
					finalString = prepareFinalLog(ulTheardId,strClassName,strMethodName,strMessage,strArg,pRawData,pRawDataLength);
					
					if(finalString != null)
					{
						CLogger.logger.setLevel(Level.INFO);
						CLogger.logger.info(finalString);
						
					}
					break;
				}
			}
		}
	}
	

	/**
	 * Returns null after writing its own SEVERE entry when formatting throws, which makes run skip
	 * the record. A record with no message and no bytes yields an empty string.
	 */
	private String prepareFinalLog(long ulTheardId,String strClassName,String strMethodName, String strMessage, Object strArg[], byte[] pRawData, int pRawDataLength){
		
		String logSuffix = "at line no. "+Thread.currentThread().getStackTrace()[2].getLineNumber()+" "; 
		String finalString = null;
		// Keeps only the simple class name: "com.example.Foo" becomes "Foo".
		String split[] = strClassName.split("\\.");
		
		String className =  split[split.length-1];
		
		try{
			if(strMessage != null && strArg == null)
				finalString = "["+ulTheardId+"] " + "["+className + "] " + "["+strMethodName + "]  : " + strMessage;
			else if(strMessage != null && strArg != null)
				finalString = "["+ulTheardId+"] " + "["+className + "] " + "["+strMethodName + "]  : " + String.format(strMessage, strArg);
			else if(pRawData != null)
				finalString = "["+ulTheardId+"] " + "["+className + "] " + "["+strMethodName + "] "  + " : " + BytesUtil.bytes2HexString(pRawData);
			else 
				finalString = "";
			
			
		}catch (Exception e) {
			String stringException = "[" + ulTheardId + "] " + "[" + className + "] " + "[" + strMethodName + "]  : "
					+ logSuffix + e.getMessage();
			CLogger.logger.setLevel(Level.SEVERE);
			CLogger.logger.severe(stringException);
			return null;
			
		}
		return finalString;
	}	
}
