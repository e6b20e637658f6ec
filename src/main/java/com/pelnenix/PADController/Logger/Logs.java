/*
 * Carries a single queued log record from the calling thread to LoggerThread. Each record holds
 * either a plain message, a format string with arguments, or a copied byte buffer. All records
 * pass through one static queue: CLogger adds to it and LoggerThread drains it, both while holding
 * the queue's own lock.
 */
package com.pelnenix.PADController.Logger;

import java.util.LinkedList;
import java.util.Queue;

public class Logs 
{
	public CLogger.TRACE_TYPE m_objLogLevel;
	public String m_strClassName;
	public String m_strMethodName;
	public String m_strMessage = null;
	public Object m_oArguments[] = null;
	public byte m_bArrData[] = null;
	/**
	 * Stays -1 for text records; only the byte-buffer constructor sets it.
	 */
	public int m_iDataLength = -1;
	public long m_ulThreadID = 0;
	
	public Logs(CLogger.TRACE_TYPE trace_BUG, long ulTheardId,String strClassName, String strMethodName, String strMessage)
	{
		 m_objLogLevel = trace_BUG;
		 m_strClassName = strClassName;
		 m_strMethodName = strMethodName;
		 m_strMessage = strMessage;
		 m_ulThreadID = ulTheardId;
	}

	
	public Logs(CLogger.TRACE_TYPE trace_BUG, long ulTheardId,String strClassName, String strMethodName, String strMessage, Object[] oArguments)
	{
		 m_objLogLevel = trace_BUG;
		 m_strClassName = strClassName;
		 m_strMethodName = strMethodName;
		 m_strMessage = strMessage;
		 m_oArguments = oArguments;
		 m_ulThreadID = ulTheardId;
	}
	
	/**
	 * pRawDataLength must not exceed pRawData.length; CLogger.TraceBuffer caps it before calling.
	 */
	public Logs(CLogger.TRACE_TYPE trace_BUG, long ulTheardId,String strClassName, String strMethodName, byte[] pRawData,int pRawDataLength)
	{
		m_objLogLevel = trace_BUG;
		 m_strClassName = strClassName;
		 m_strMethodName = strMethodName;
		 byte logData[] = new byte[pRawDataLength];
			System.arraycopy(pRawData, 0, logData, 0, pRawDataLength);

		 m_bArrData = logData;
		 m_iDataLength = pRawDataLength;
		 m_ulThreadID = ulTheardId;
	}
	
	/**
	 * Shared by all threads; every access in this code synchronizes on this object, which is the
	 * lock LoggerThread also holds while draining.
	 */
	public final static Queue<Logs> logsQueue = new LinkedList<Logs>(); 
	
	 public synchronized void addToQueue(){
		 synchronized (logsQueue) {
			 logsQueue.add(this);
		}
	 }
	 
	 /**
	  * Uses Queue.remove, which throws on an empty queue, so callers check isEmpty under the same
	  * lock first.
	  */
	 public static synchronized Logs removeFromQueue(){
		 synchronized (logsQueue) {
			 return logsQueue.remove();
		}	
	 }
	 
	 public static synchronized void clearQueue(){
		 synchronized (logsQueue) {
			 logsQueue.clear();
		}
	 }
}
