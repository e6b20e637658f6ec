/*
 * Sets up and feeds a file-backed logging pipeline. Initialize must run first: it reads the
 * shipment settings, clamps them to fixed ranges, prunes old files in both log directories, and
 * attaches a rotating FileHandler to the "global" java.util.logging Logger. The TraceLog and
 * TraceBuffer entry points share an on/off flag and a daily time window in which nothing is
 * recorded. They capture the calling class and method and queue a Logs record, which LoggerThread
 * later formats and writes through that Logger.
 */
package com.pelnenix.PADController.Logger;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.pelnenix.PADController.AppConsts;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class CLogger {

	/**
	 * Timestamp embedded in each log file name, so every Initialize call starts a new set of
	 * files.
	 */
	public final static String m_strDateFormat="ddMMyy_HHmmss";
	
	public final static String m_strDirectoryPathLogFiles = Environment.getExternalStorageDirectory() + "/SerialUsbPadController";
	public final static String m_strDirectoryPathLogBkUPFiles = Environment.getExternalStorageDirectory() + "/SerialUsbPadControllerBKUP";	
	
	/**
	 * Daily no-logging window as HHmmss strings, loaded in Initialize; an empty value disables the
	 * window.
	 */
	private static String m_LogBlackListStartTime = "";
	private static String m_LogBlackListEndTime = "";
	
	public static Logger logger;
	
	/**
	 * Checked first by every trace method; when false, nothing is queued.
	 */
	public static boolean m_bIsLogEnabled = true;
	
	public static final boolean DEBUG = true;
			
	/**
	 * Decimal megabytes, so 5 MB gives a 5,000,000-byte limit per file.
	 */
	public final static int MEGABYTES_TO_BYTES = 1000000;
	
	private static FileHandler m_objFilehandler;
	
	/**
	 * Range that the configured per-file size is clamped into before the FileHandler is built.
	 */
	public final static int MINIMUM_LOG_FILE_SIZE_IN_MB = 5;
	public final static int MAXIMUM_LOG_FILE_SIZE_IN_MB = 20;
	
	/**
	 * Range that the configured rotating file count is clamped into.
	 */
	public final static int MINIMUM_FILE_COUNT = 10;
	public final static int MAXIMUM_FILE_COUNT = 50;
	
	public final static String m_strLogDateFormat = "[dd/MM/yy HH:mm:ss.SSS]";
	
	/**
	 * Initial StringBuffer size for one formatted record; longer records just grow the buffer.
	 */
	public final static int SINGLE_LOG_BUFFER_CAPACITY = 1000;
	
	public enum TRACE_TYPE{
		TRACE_ERROR,
		TRACE_DEBUG,
		TRACE_INFO
	};
	
	/**
	 * Each call replaces the root handlers and opens a new FileHandler, so loggers created earlier
	 * lose their old file output. Only on success is AppConsts.m_bIsLoggerInitialized set at the
	 * end.
	 */
	public static void Initialize(Context context,boolean bLoggerAvailable)throws IOException{
		int iMaxLogFileCountOfADay = 0;
		int iMaxLogFileSize = 0;
		int iLogShipmentRetentionDays = 0;
		// Removes leftover .lck files before this method's FileHandler creates its own lock file.
		deletelckFiles();
		// With no stored settings, the three numbers stay 0 and are raised to their minimums
		// below, while the window and enable flag keep their current values.
		AutoLogShippingParams pInfo =CFileSystem.SeekRead(context, AutoLogShippingParams[].class, "LogShipment.txt", 0);
		if(pInfo != null)
		{
			m_LogBlackListStartTime = pInfo.m_strLogBlackListStartTime;
			m_LogBlackListEndTime = pInfo.m_strLogBlackListEndTime;
			m_bIsLogEnabled =  pInfo.m_bLogEnabledFlag;
			iMaxLogFileCountOfADay = pInfo.m_iMaxLogFileCountOfADay;
			iMaxLogFileSize = pInfo.m_iMaxLogFileSize;
			iLogShipmentRetentionDays = pInfo.m_iLogShipmentRetentionDays;
		}	
		
		// For example, a stored count of 0 becomes 10 and 80 becomes 50; values inside the range
		// pass unchanged.
		if(iMaxLogFileCountOfADay < MINIMUM_FILE_COUNT)
		{
			iMaxLogFileCountOfADay = MINIMUM_FILE_COUNT;
		}
		else if(iMaxLogFileCountOfADay > MAXIMUM_FILE_COUNT)
		{
			iMaxLogFileCountOfADay = MAXIMUM_FILE_COUNT;
		}
		
		if(iMaxLogFileSize < MINIMUM_LOG_FILE_SIZE_IN_MB)
		{
			iMaxLogFileSize = MINIMUM_LOG_FILE_SIZE_IN_MB;
		}
		else if(iMaxLogFileSize > MAXIMUM_LOG_FILE_SIZE_IN_MB)
		{
			iMaxLogFileSize = MAXIMUM_LOG_FILE_SIZE_IN_MB;
		}
		
		// Forces at least one day of retention, because deleteOlderFiles returns false for zero or
		// negative days.
		if(iLogShipmentRetentionDays < 1)
		{
			iLogShipmentRetentionDays = 1;
		}
		
		// Runs before the file handler exists. TraceLog only queues, so any failure message
		// reaches the file once LoggerThread drains it after setup.
		if(deleteOlderFiles(m_strDirectoryPathLogBkUPFiles, iLogShipmentRetentionDays) == false)
		{
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_DEBUG, "Unable to delete Pax Log BKUP Files older than [%d] days", iLogShipmentRetentionDays);
		}
		
		if(deleteOlderFiles(m_strDirectoryPathLogFiles, iLogShipmentRetentionDays) == false)
		{
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_DEBUG, "Unable to delete Pax Log original Files older than [%d] days", iLogShipmentRetentionDays);
		}
		
		logger = Logger.getLogger("global");
		// Clears every handler on the root logger and closes it, so the global logger writes only
		// to the file handler added below.
		Logger rootLogger = Logger.getLogger("");
        Handler[] handlers = rootLogger.getHandlers();
        for (Handler handler : handlers) {
        	rootLogger.removeHandler(handler);
        	handler.close();
        }
		
		logger.setLevel(Level.ALL);
		
        File file =new File(m_strDirectoryPathLogFiles);
		if (!file.exists()) {
			file.mkdir();
			System.out.println("Directory created");
		}			
		
		// For example, a size of 5 gives 5,000,000 bytes before FileHandler rotates to the next
		// generation.
		int limit = iMaxLogFileSize * MEGABYTES_TO_BYTES;
		
		SimpleDateFormat sdf = new SimpleDateFormat(m_strDateFormat);
	    Date objCurrentTime = Calendar.getInstance().getTime();
	    
	    String strCurrentTime = sdf.format(objCurrentTime);
	   
		// Create an appending file handler
	    m_objFilehandler = new FileHandler(m_strDirectoryPathLogFiles+"/LogFile%g_"+strCurrentTime+".txt", limit, iMaxLogFileCountOfADay, true);				
			
	    m_objFilehandler.setFormatter(new SimpleFormatter());
	    
	    // Replaces the formatter set on the previous line. The timestamp is taken when the record
	    // is formatted, not when TraceLog was called, so queued entries show their write time.
	    m_objFilehandler.setFormatter(new Formatter() {
	        @Override
	        public String format(LogRecord record) {
	            StringBuffer buff = new StringBuffer(SINGLE_LOG_BUFFER_CAPACITY)
	                .append(new SimpleDateFormat(m_strLogDateFormat).format(Calendar.getInstance().getTime()))
	                .append(' ')
	                .append("["+record.getLevel()+ "]")
	                .append(' ')
	                .append(formatMessage(record))
	                .append('\n');
	            return buff.toString();
	        }
	    });
		
		CLogger.logger.addHandler(m_objFilehandler);
		

		AppConsts.m_bIsLoggerInitialized = true;
	}	
	
	/**
	 * Nothing is formatted here; the message is stored raw and formatted later on the logger
	 * thread.
	 */
	public static void TraceLog(TRACE_TYPE trace_BUG, String strMessage){
		
		if(m_bIsLogEnabled == false)
		{
			return;
		}
		
		if(LogToBeBlackList(m_LogBlackListStartTime,m_LogBlackListEndTime))
		{
			return;
		}
		
		
		// Index 1 is the direct caller of TraceLog, so calls made through PADLogger record
		// PADLogger and its method, not the original caller.
		String className = new Exception().getStackTrace()[1].getClassName();
		String methodName = new Exception().getStackTrace()[1].getMethodName();
		
		Logs objLog = new Logs(trace_BUG,Thread.currentThread().getId(),className,methodName,strMessage);
		objLog.addToQueue();
	}
	
	/**
	 * The arguments are kept unformatted; a format mismatch surfaces later in
	 * LoggerThread.prepareFinalLog, which then drops the entry.
	 */
	public static void TraceLog(TRACE_TYPE trace_BUG, String strMessage, Object... strArg){
		
		if(m_bIsLogEnabled == false)
		{
			return;
		}
		
		if(LogToBeBlackList(m_LogBlackListStartTime,m_LogBlackListEndTime))
		{
			return;
		}
		
		String className = new Exception().getStackTrace()[1].getClassName();
		String methodName = new Exception().getStackTrace()[1].getMethodName();
		Logs objLog = new Logs(trace_BUG,Thread.currentThread().getId(),className,methodName,strMessage,strArg);
		objLog.addToQueue();
	}
	
	public static void TraceBuffer(int pRawDataLength, byte[] pRawData){
		
		if(m_bIsLogEnabled == false)
		{
			return;
		}
		
		if(LogToBeBlackList(m_LogBlackListStartTime,m_LogBlackListEndTime))
		{
			return;
		}
		
		// The length is capped at the array size: asking for 10 bytes of a 4-byte array copies 4.
		int iDataLen = (pRawDataLength > pRawData.length) ? pRawData.length 
				: pRawDataLength;
		byte[] bData = new byte[iDataLen];
		// The copy freezes the bytes now, so later changes to the caller's buffer do not alter the
		// queued record.
		System.arraycopy(pRawData, 0, bData, 0, iDataLen);	
		
		String className = new Exception().getStackTrace()[1].getClassName();
		String methodName = new Exception().getStackTrace()[1].getMethodName();
		Logs objLog = new Logs(TRACE_TYPE.TRACE_INFO, Thread.currentThread().getId(),className,methodName, bData, iDataLen);		
		objLog.addToQueue();
	}	
	
	/**
	 * Returns true when the current local time lies in the window. A start later than the end
	 * means the window wraps past midnight.
	 */
	public static boolean LogToBeBlackList(String strStartTime, String strEndTime){
		
		try{
			
			// A missing, empty or zero-length window (start equals end) never suppresses logging.
			if(strStartTime == null || strStartTime.isEmpty() || strEndTime == null || strEndTime.isEmpty())
			{
				return false;
			}
			else if(strStartTime.equals(strEndTime))
			{
				return false;
			}
			
			// Both values are read as plain HHmmss integers, so "063000" becomes 63000.
			int iLogStartTime = Integer.parseInt(strStartTime);//HHMMSS
			int iLogEndTime = Integer.parseInt(strEndTime); //HHMMSS
			
			
			SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		    Date objCurrentTime = Calendar.getInstance().getTime();
		    
		    String strCurrentTime = sdf.format(objCurrentTime);
		    int iCurrentTime = Integer.parseInt(strCurrentTime);
		    
		    
		    long iLogStartTimeInSec = 0;
		    long iLogEndTimeInSec = 0;
		    long iCurrentTimeInSec = 0;
		    
		    //Calculate in seceonds
		    /*

			The MOD operator  calculates the remainder after division of an integer by another
			Division article formula operator ( / ) calculates the quotient of two numbers

			Modulo Operation (Used for find remainder)
			7 % 2 = 1
			98 % 2 = 0
			717 % 10 = 7
			1 % 34 = 1
			 */
		    
		    iLogStartTimeInSec = iLogStartTime/10000*3600; // calculate hour in sec
		    // Worked example for 223015: 22*3600 = 79200, plus 30*60 = 1800, plus 15, giving 81015
		    // seconds.
		    iLogStartTimeInSec += ((iLogStartTime%10000)/100)*60; // calculate minute in sec
		    iLogStartTimeInSec += iLogStartTime%100; // calculate sec
		    
		    iLogEndTimeInSec = iLogEndTime/10000*3600; // calculate hour in sec
		    iLogEndTimeInSec += ((iLogEndTime%10000)/100)*60; // calculate minute in sec
		    iLogEndTimeInSec += iLogEndTime%100; // calculate sec
		    
		    iCurrentTimeInSec = iCurrentTime/10000*3600; // calculate hour in sec
		    iCurrentTimeInSec += ((iCurrentTime%10000)/100)*60; // calculate minute in sec
		    iCurrentTimeInSec += iCurrentTime%100; // calculate sec
		    
		    
		    // Same-day window: both ends are inclusive, so 090000 to 170000 blocks 09:00:00
		    // through 17:00:00.
		    if(iLogStartTimeInSec < iLogEndTimeInSec)
		    {

		    	if(  iCurrentTimeInSec>= iLogStartTimeInSec)
				{
					if( iCurrentTimeInSec <= iLogEndTimeInSec)
					{
						
						return true;
					}
				}		        
		    	
		    }
		    else{		    	
		    	// Wrapping window, for example start 220000 (79200 s) and end 060000 (21600 s):
		    	// 23:00 (82800 s) exceeds the start and is blocked, while 12:00 (43200 s) is not.
		    	// The exact start and end seconds are not blocked.
		    	if(iCurrentTimeInSec < iLogEndTimeInSec || iCurrentTimeInSec > iLogStartTimeInSec)
				{
					return true;
				}	
		    }
	       	    
		    return false;
	    
		}
		catch (Exception e) {
			// A non-numeric window value ends up here, and the method falls through to false, so
			// logging continues.
			Log.e("CLogger", "Exception Occurred : " + Log.getStackTraceString(e));
		}	
		return false;
	}
	
	/*
	 * fn: deleteOlderFiles
	 * Delete the files from provided directory path which are older than provided days
	 * */
	private static boolean deleteOlderFiles(String strDirectoryPath, int iDaysToRetain)
	{
		// Returns false for non-positive days, a missing directory, or any exception; the caller
		// only logs that outcome.
		if(iDaysToRetain <= 0)
		{
			return false;
		}
		try
		{
			File file =new File(strDirectoryPath);
			if (file.exists()) 
			{
				File[] files = file.listFiles();
			
				Calendar cal = Calendar.getInstance();
				// The cutoff is now minus the retention days, so with 1 day any file last modified
				// more than 24 hours ago is deleted.
				cal.add(Calendar.DATE, -1 * iDaysToRetain);
				long thresholdTimeStamp = cal.getTimeInMillis();
	
				for(File f:files)
				{
					if(f.lastModified() < thresholdTimeStamp)
					{
						if(f.delete() == false)
						{
							// A file that cannot be deleted is only logged; the method still
							// returns true.
							TraceLog(TRACE_TYPE.TRACE_ERROR,"Unable to delete file=%s",f.getName());
						}
					}
				}
			}
			else
			{
				return false;
			}
			
		}
		catch(Exception e)
		{
			TraceLog(TRACE_TYPE.TRACE_ERROR,"Exception Occurred : " + Log.getStackTraceString(e));
			return false;
		}
		
		return true;
	}
		
	
	/**
	 * Works only on the main log directory; the backup directory is not scanned.
	 */
	static void deletelckFiles(){
		
		final String strDirectoryPath= m_strDirectoryPathLogFiles;
		String strRemoveFileName = null;
		
		File file = new File(strDirectoryPath);
		if (file.exists()) 
		{
			File[] files = file.listFiles();
			
			if (files == null)
			{
				return;
			}
			for(File f:files)
			{
				strRemoveFileName = f.getName();				
				// Takes the text after the last dot, so "LogFile0_x.txt.lck" matches; a name with
				// no dot is compared whole.
				String[] fileName = strRemoveFileName.split("\\.");
				if(fileName[fileName.length-1].equalsIgnoreCase("lck")){					
					f.delete();
				}
			}
		}
	}
}
