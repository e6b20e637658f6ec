package com.pelnenix.PADController;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelnenix.PADController.Logger.CLogger;
import com.pelnenix.PADController.Logger.PADLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PADProcessWorkFlow extends Thread  implements Handler.Callback
{
	private SharedPADMessage m_SharePADMessage;
	private final Object m_objSharedObjectForTcpIpServerWaitNotify;
	private final Object m_sharedObjforOnlineSessionFinishedCSV;
	private ReentrantLock m_SyncLockForBluetoothLink;
	private PADMessageHandler m_MessageHandler;
	private SOnlineSessionDetails m_OnlineSessionDetails;
	private OnlineSessionHandler m_OnlineSessionHandler;
	public Handler m_TcpIpThreadHandler;
	private Handler m_PADProcessWorkFlowHandler;
	private String strOnlineSessionErrorMsg="";
	int 		m_nPADID;

	public PADProcessWorkFlow(SharedPADMessage sharedPADMessage,Object _sharedObjectForTcpIpServerWaitNotify,ReentrantLock mSyncLockForBluetoothLink,Object _sharedObjforOnlineSessionFinishedCSV)
	{
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADProcessWorkFlow Constructor Start!");
		m_MessageHandler = new PADMessageHandler();
		m_OnlineSessionDetails=new SOnlineSessionDetails();
		m_OnlineSessionHandler=new OnlineSessionHandler();
		m_objSharedObjectForTcpIpServerWaitNotify = _sharedObjectForTcpIpServerWaitNotify;
		m_sharedObjforOnlineSessionFinishedCSV = _sharedObjforOnlineSessionFinishedCSV;
		m_SyncLockForBluetoothLink = mSyncLockForBluetoothLink;
		m_SharePADMessage = sharedPADMessage;
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADProcessWorkFlow Constructor End!");
	}
	public Handler GetHandler()
	{
		return m_PADProcessWorkFlowHandler;
	}
	public void	SetTcpIpHandler(Handler handler)
	{
		m_TcpIpThreadHandler=handler;
	}
	public void run()
    {
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADProcessWorkFlow Thread Run function start!");
		char ucMsgType=0x00;
		HandlerThread thread = new HandlerThread("MyHandlerThread");
		thread.start();
		Looper l = thread.getLooper();
		m_PADProcessWorkFlowHandler =  new Handler(l, this);
		while(PADControllerActivity.isStopping()!=true)
		{
			try
			{
				Thread.sleep(1);
			} catch (InterruptedException e1) {
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside PadProcessWorkflow"+e1);
				e1.printStackTrace();
			}
		 try {
			 if (m_SyncLockForBluetoothLink
					.tryLock(1, TimeUnit.MILLISECONDS))
			{
				 ucMsgType = m_MessageHandler.WaitForStartTransaction();

				 switch(ucMsgType)
				 {
					 case '\u00ff':
						 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Connection Error");
						 m_MessageHandler.SendStartOnlineSessionAck(2);
						 strOnlineSessionErrorMsg="";
						 break;
					 case '\u0007':
						 PrinterHandler printer = new PrinterHandler();

						 byte[] version = "1.02.12.19".getBytes();
						 String chPrintDumpData = "A00000000200CF0100CC20504C55545553204352454449542F4445424954204150502020202020202020202020202020202020202020202020202020202863292050494E45204C414253205056542E204C54442E202020202020202020202020202020202020202020202020202020202056455253494f4e3a20"
								 + AppConsts.bytesToHex(version,version.length)+"2020202020202020202020202020202020202020202020202020202020202020202A205052494E544552204F4B202A2020202020202D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D0A0A0A0A";
						 boolean bRetPrint=false,bPrinterEnabled=false;
						 bRetPrint = printer.vFnParseAndPrintTransactionResponse(AppConsts.hexStringToByteArray(chPrintDumpData), chPrintDumpData.length()/2);
						 if(bRetPrint)
						 {
							 bPrinterEnabled = true;

						 }
						 m_MessageHandler.SendTestPrintAck(bPrinterEnabled?1:0);
						 break;
					 case '\u0005':
						 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADProcessWORKFlow:---------------------------------------------------------------------------");
						 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "ONLINE_SESSION_DATA_EXCHANGE_REQ");
						 int nStartOnlineSessionRetVal=OnlineSessionDataExchange();
						 PADLogger.d("PADMessageHandler", "OnlineSessionDataExchange Returns "+nStartOnlineSessionRetVal);
						 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "OnlineSessionDataExchange Returns "+nStartOnlineSessionRetVal);
						 if(nStartOnlineSessionRetVal!=0)
						 {
							 if(2 == nStartOnlineSessionRetVal)
							 {
								 // Remote host unreachable: leave the CSV state untouched
								 break;
							 }
							 else
							 {
								 if(m_SharePADMessage.m_bIsCSVReceived == true && m_SharePADMessage.m_bIsCSVAllDataReceived)
								 {
									 synchronized (m_sharedObjforOnlineSessionFinishedCSV)
									 {
										 char []strResponse;

										 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"Billing Response Received from EDC");

										 //-----------------Using Sending Message Method ----------------
										 Message msg = Message.obtain();
										 msg.what = 5;
										 Bundle bundle = new Bundle();

										 strResponse = new char[101000];
										 int size = m_MessageHandler.GetResponseToSendToSocket(strResponse, m_SharePADMessage.m_strBillingID, strOnlineSessionErrorMsg);
										 m_SharePADMessage.m_bCSVRes = true;
										 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "CSV Response to be send to socket len=" + size);

										 String sdata="";
										 for (int i = 0; i < size; i++) {
											 sdata +=strResponse[i];
										 }
										 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "response: " +sdata);
										 bundle.putCharArray("CSV_RESPONSE", strResponse);
										 bundle.putInt("CSV_RESPONSE_LEN", size);
										 msg.setData(bundle);

										 m_TcpIpThreadHandler.sendMessage(msg);
										 //----------------------------------------------------------------

										 //Give Some time to thread for sleep
										 try
										 {
											 Thread.sleep(4000);
										 } catch (InterruptedException e1) {
											 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside PadProcessWorkflow"+e1);
											 e1.printStackTrace();
										 }
										 m_sharedObjforOnlineSessionFinishedCSV.notify();
									 }
								 }
							 }
						 }
						 else
						 {
							 //SuccessFull
							 if(m_SharePADMessage.m_bIsCSVReceived == true && m_SharePADMessage.m_bIsCSVAllDataReceived)
							 {
								 synchronized (m_sharedObjforOnlineSessionFinishedCSV)
								 {
									 if(m_MessageHandler.IsValidBillingAppResponse() == '\u0006')
									 {
										 PrinterHandler printer1 = new PrinterHandler();

										 byte[] pPrintDumpData = new byte[101000];
										 int PrintDumpDataLength = 0;

										 PrintDumpDataLength=m_MessageHandler.GetAppPrintDumpDataBuffer(pPrintDumpData);
										 if(PrintDumpDataLength > 0)
										 {
											 boolean bRetPrint1=false;
											 while(bRetPrint1==false)
											 {
												 bRetPrint1 = printer1.vFnParseAndPrintTransactionResponse(pPrintDumpData,PrintDumpDataLength );
												 try {
													 Thread.sleep(1000);
												 } catch (InterruptedException e) {
													 e.printStackTrace();
												 }
											 }
											 m_MessageHandler.SendPrintDumpAck(1);
										 }
										 else
										 {
											 m_MessageHandler.SendPrintDumpAck(0);
										 }
										 // Print dump handled: leave the CSV state untouched
										 break;
									 }
									 else
									 {
										 PADLogger.d("PADProcessWorkFlow","Billing Response Received from EDC");

										 //-----------------Using Sending Message Method ----------------
										 Message msg = Message.obtain();
										 msg.what = 5;
										 Bundle bundle = new Bundle();
										 char[] strResponse = new char[101000];
										 int size = m_MessageHandler.GetAppResponseToSendToSocket(strResponse, m_SharePADMessage.m_strBillingID, strOnlineSessionErrorMsg);
										 m_SharePADMessage.m_bCSVRes = true;
										 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "CSV Response to be send to socket len=" + size);

										 String sdata="";
										 for (int i = 0; i < size; i++) {
											 sdata +=strResponse[i];
										 }
										 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "response: " +sdata);
										 bundle.putCharArray("CSV_RESPONSE", strResponse);
										 bundle.putInt("CSV_RESPONSE_LEN", size);
										 msg.setData(bundle);

										 m_TcpIpThreadHandler.sendMessage(msg);
										 //----------------------------------------------------------------

										 //Give Some time to thread for sleep
										 try {
											 Thread.sleep(4000);
										 } catch (InterruptedException e) {
											 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside PadProcessWorkflow" + e);
											 e.printStackTrace();
										 }
										 m_sharedObjforOnlineSessionFinishedCSV.notify();
									 }
								 }
							 }
						 }

						 //Shared Obj For CSV Received
						 if(m_SharePADMessage.m_bIsCSVReceived == true)
						 {
							 m_SharePADMessage.m_bIsCSVReceived = false;
							 m_SharePADMessage.m_bIsCSVAllDataReceived = false;
							 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"SharedObjectforOnlineSessionNotified");

						 }

						 strOnlineSessionErrorMsg="";
						 break;
					 case '\u0006':
					 {
						 PrinterHandler printer1 = new PrinterHandler();

						 byte[] pPrintDumpData = new byte[101000];
						 int PrintDumpDataLength = 0;

						 PrintDumpDataLength=m_MessageHandler.GetPrintDumpDataBuffer(pPrintDumpData);
						 if(PrintDumpDataLength > 0)
						 {
							 boolean bRetPrint1=false;
							 while(bRetPrint1==false)
							 {
								 bRetPrint1 = printer1.vFnParseAndPrintTransactionResponse(pPrintDumpData,PrintDumpDataLength );
								 try {
									 Thread.sleep(1000);
								 } catch (InterruptedException e) {
									 e.printStackTrace();
								 }
							 }
							 m_MessageHandler.SendPrintDumpAck(1);
						 }
						 else
						 {
							 m_MessageHandler.SendPrintDumpAck(0);
						 }
					 }
						 break;
					 case '\u00f3':
						 if(m_SharePADMessage.m_bIsCSVReceived == true && m_SharePADMessage.m_bIsCSVAllDataReceived)
						 {
							 synchronized (m_sharedObjforOnlineSessionFinishedCSV)
							 {
								 char []strResponse;

								 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"Billing Response Received from EDC");

								 //-----------------Using Sending Message Method ----------------
								 Message msg = Message.obtain();
								 msg.what = 5;
								 Bundle bundle = new Bundle();

								 strResponse = new char[101000];
								 int size = m_MessageHandler.GetResponseToSendToSocket(strResponse, m_SharePADMessage.m_strBillingID, strOnlineSessionErrorMsg);
								 m_SharePADMessage.m_bCSVRes = true;
								 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "CSV Response to be send to socket len=" + size);

								 String sdata="";
								 for (int i = 0; i < size; i++) {
									 sdata +=strResponse[i];
								 }
								 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "response: " +sdata);
								 bundle.putCharArray("CSV_RESPONSE", strResponse);
								 bundle.putInt("CSV_RESPONSE_LEN", size);
								 msg.setData(bundle);

								 m_TcpIpThreadHandler.sendMessage(msg);
								 //----------------------------------------------------------------

								 //Give Some time to thread for sleep
								 try
								 {
									 Thread.sleep(4000);
								 } catch (InterruptedException e1) {
									 e1.printStackTrace();
								 }
								 m_sharedObjforOnlineSessionFinishedCSV.notify();
							 }
						 }

						 //Shared Obj For CSV Received
						 if(m_SharePADMessage.m_bIsCSVReceived == true)
						 {
							 m_SharePADMessage.m_bIsCSVReceived = false;
							 m_SharePADMessage.m_bIsCSVAllDataReceived = false;
							 CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"SharedObjectforOnlineSessionNotified");
						 }
						 break;
				 }
			}
		} catch (InterruptedException e) {
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside PadProcessWorkflow"+e);
			e.printStackTrace();
		} finally {
				if (m_SyncLockForBluetoothLink.isHeldByCurrentThread()) {
					m_SyncLockForBluetoothLink.unlock();
				}
			}
		}
    }

	public boolean ParseStartOnlineSessionDataBuffer()
	{
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"inside ParseStartOnlineSessionDataBuffer");
		int nOffset = 0;
		char pchStartOnlineSessionDataBuff[] = new char[101000];

		if(m_MessageHandler.GetStartOnlineSessionDataBuffer(pchStartOnlineSessionDataBuff) == false)
			return false;

		if((pchStartOnlineSessionDataBuff[nOffset] & 0xFF) == 0x01)
			m_OnlineSessionDetails.m_bIsSSLOn = true;
		else
			m_OnlineSessionDetails.m_bIsSSLOn = false;
		nOffset += 1;

		m_OnlineSessionDetails.m_nHostCommIPLen = (pchStartOnlineSessionDataBuff[nOffset] & 0xff);
		nOffset += 1;

		System.arraycopy( pchStartOnlineSessionDataBuff, nOffset, m_OnlineSessionDetails.m_szHostCommIP, 0, m_OnlineSessionDetails.m_nHostCommIPLen );
		nOffset +=m_OnlineSessionDetails.m_nHostCommIPLen;

		m_OnlineSessionDetails.m_nHostCommPort = (pchStartOnlineSessionDataBuff[nOffset] << 8) & 0xFF00;
		nOffset += 1;
		m_OnlineSessionDetails.m_nHostCommPort |= (pchStartOnlineSessionDataBuff[nOffset] & 0x00FF);
		nOffset += 1;

		m_OnlineSessionDetails.m_nHostLoginLen = (pchStartOnlineSessionDataBuff[nOffset] & 0xff);
		nOffset += 1;

		System.arraycopy( pchStartOnlineSessionDataBuff, nOffset, m_OnlineSessionDetails.m_szHostLoginName, 0, m_OnlineSessionDetails.m_nHostLoginLen );
		nOffset +=m_OnlineSessionDetails.m_nHostLoginLen;

		m_OnlineSessionDetails.m_nHostPwdLen = (pchStartOnlineSessionDataBuff[nOffset] & 0xff);
		nOffset += 1;

		System.arraycopy( pchStartOnlineSessionDataBuff, nOffset, m_OnlineSessionDetails.m_szHostPwd, 0, m_OnlineSessionDetails.m_nHostPwdLen );
		nOffset +=m_OnlineSessionDetails.m_nHostPwdLen;

		m_OnlineSessionDetails.m_lHostConnectionTimeOut = (pchStartOnlineSessionDataBuff[nOffset] << 24) & 0xFF000000;
		nOffset += 1;
		m_OnlineSessionDetails.m_lHostConnectionTimeOut |= (pchStartOnlineSessionDataBuff[nOffset] << 16) & 0x00FF0000;
		nOffset += 1;
		m_OnlineSessionDetails.m_lHostConnectionTimeOut |= (pchStartOnlineSessionDataBuff[nOffset] << 8) & 0x0000FF00;
		nOffset += 1;
		m_OnlineSessionDetails.m_lHostConnectionTimeOut |= (pchStartOnlineSessionDataBuff[nOffset] & 0x000000FF);
		nOffset += 1;

		m_OnlineSessionDetails.m_lSendRecvTimeOut = (pchStartOnlineSessionDataBuff[nOffset] << 24) & 0xFF000000;
		nOffset += 1;
		m_OnlineSessionDetails.m_lSendRecvTimeOut |= (pchStartOnlineSessionDataBuff[nOffset] << 16) & 0x00FF0000;
		nOffset += 1;
		m_OnlineSessionDetails.m_lSendRecvTimeOut |= (pchStartOnlineSessionDataBuff[nOffset] << 8) & 0x0000FF00;
		nOffset += 1;
		m_OnlineSessionDetails.m_lSendRecvTimeOut |= (pchStartOnlineSessionDataBuff[nOffset] & 0x000000FF);
		nOffset += 1;
		m_OnlineSessionDetails.m_nAppID = (pchStartOnlineSessionDataBuff[nOffset] & 0xFF);
		return true;
	}
	public int OnlineSessionDataExchange()
	{
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"inside OnlineSessionDataExchange");
		int nRetVal = 0;
		boolean m_bReceiveDataFromPad;
		int nStartOnlineSessionRetVal,nCloseOnlineSessionRetVal=0;
		{
			ParseStartOnlineSessionDataBuffer();
			String strHostCommIP="";
			int[] nHostConnectTimeOut = new int[1];
			int[] nSendRecvTimeOut = new int[1];
			String strHostPwd = "";
			String strHostLoginName = "";
			strHostCommIP = new String(m_OnlineSessionDetails.m_szHostCommIP);
			strHostCommIP=strHostCommIP.substring(0, m_OnlineSessionDetails.m_nHostCommIPLen);
			strHostLoginName = new String(m_OnlineSessionDetails.m_szHostLoginName);
			strHostLoginName = strHostLoginName.substring(0, m_OnlineSessionDetails.m_nHostLoginLen);
			strHostPwd = new String(m_OnlineSessionDetails.m_szHostPwd);
			strHostPwd = strHostPwd.substring(0, m_OnlineSessionDetails.m_nHostPwdLen);
			nHostConnectTimeOut[0] = (int) m_OnlineSessionDetails.m_lHostConnectionTimeOut;
			nSendRecvTimeOut[0]= (int) m_OnlineSessionDetails.m_lSendRecvTimeOut;
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"IP: "+strHostCommIP+" Port: "+m_OnlineSessionDetails.m_nHostCommPort+" sLogin: "+strHostLoginName+" sPassword: ****");
			nStartOnlineSessionRetVal = m_OnlineSessionHandler.InitOnlineSession(strHostCommIP,m_OnlineSessionDetails.m_nHostCommPort,strHostLoginName,strHostPwd,nHostConnectTimeOut[0], nSendRecvTimeOut[0], m_OnlineSessionDetails.m_bIsSSLOn);

			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"nStartOnlineSessionRetVal: "+nStartOnlineSessionRetVal);
			if(nStartOnlineSessionRetVal==0)
			{
				m_MessageHandler.SendStartOnlineSessionAck(0);
			}
			else if(nStartOnlineSessionRetVal==2)
			{
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"CDMA dial failed");
				m_MessageHandler.SendStartOnlineSessionAck(2);
				byte[] pchBuffer = new byte[101000];
				int[] pthreshold = new int[2];
				int iTypeOfReqFromPad=m_MessageHandler.ProcessSessionDataExchangeReq(pchBuffer, pthreshold);
				pthreshold[0]=0;
				if(iTypeOfReqFromPad== 2)
				{
					nCloseOnlineSessionRetVal=0;
					m_MessageHandler.SendCloseOnlineSessionAck(nCloseOnlineSessionRetVal);
				}
				strOnlineSessionErrorMsg="Connection Error";
				return 4;
			}
			else if(nStartOnlineSessionRetVal==3)
			{
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"REMOTE_HOST_UNREACHABLE");

				m_MessageHandler.SendStartOnlineSessionAck(3);
				byte[] pchBuffer = new byte[101000];
				int[] pthreshold = new int[2];
				int iTypeOfReqFromPad=m_MessageHandler.ProcessSessionDataExchangeReq(pchBuffer, pthreshold);
				pthreshold[0]=0;
				if(iTypeOfReqFromPad== 2)
				{
					nCloseOnlineSessionRetVal=0;
					m_MessageHandler.SendCloseOnlineSessionAck(nCloseOnlineSessionRetVal);
				}
				strOnlineSessionErrorMsg="Connection Error";
				return 2;
			}
			else
			{
				strOnlineSessionErrorMsg="Connection Error";
				return 4;
			}

			//REPEAT=========================
			m_bReceiveDataFromPad = true;
			while(m_bReceiveDataFromPad)
			{
				//Get Data From Client======
				byte[] pchBuffer = new byte[101000];
				int[] pthreshold = new int[2];
				int iTypeOfReqFromPad=m_MessageHandler.ProcessSessionDataExchangeReq(pchBuffer, pthreshold);
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"iTypeOfReqFromPad: "+iTypeOfReqFromPad);
				switch(iTypeOfReqFromPad)
				{
					case 0:
						nRetVal = 1;
						m_MessageHandler.END_TRANSACTION(3, "Conn Error");
						m_OnlineSessionHandler.disconnect();
						strOnlineSessionErrorMsg="Connection Error";
						return nRetVal;
					case 1:
						if(m_OnlineSessionHandler.SendDataToHost(pchBuffer, pthreshold[0])==false)
						{
							CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "SendDataToHost connection error");
							m_MessageHandler.END_TRANSACTION(3, "Send Data To Host failed");
							m_OnlineSessionHandler.disconnect();
							strOnlineSessionErrorMsg="Connection Error";
							nRetVal = 1;
							return nRetVal;
						}
						byte[] pchReceiveFromEDC = new byte[101000];
						int[] pthresholdReceiveFromEDC = new int[2];

						CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"Before Receive Data From Host");
						if(!m_OnlineSessionHandler.ReceiveCompletePacket(pchReceiveFromEDC, pthresholdReceiveFromEDC))
						{
							CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "ReceiveDataFromHost connection error");
							m_MessageHandler.END_TRANSACTION(3, "Receive Data From Host failed");
							m_OnlineSessionHandler.disconnect();
							strOnlineSessionErrorMsg="Connection Error";
							nRetVal = 1;
							return nRetVal;
						}
						if(!m_MessageHandler.SendSessionDataExchangeRes(pthresholdReceiveFromEDC[0],pchReceiveFromEDC))
						{
							CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "SendSessionDataExchangeRes connection error");
							m_MessageHandler.END_TRANSACTION(2, "Data Corrupt");
							m_OnlineSessionHandler.disconnect();
							strOnlineSessionErrorMsg="Data Corrupt";
							nRetVal = 1;
							return nRetVal;
						}
						break;
					case 2:
						CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Close Online Session");
						nCloseOnlineSessionRetVal=0;
						m_MessageHandler.SendCloseOnlineSessionAck(nCloseOnlineSessionRetVal);
						m_bReceiveDataFromPad=false;
						break;
					case 7://PAD RESTARTED
						CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"PAD RESTARTED OR DISCONNECTED");
						nRetVal = 3;
						m_MessageHandler.END_TRANSACTION(3, "Unknown Error");
						strOnlineSessionErrorMsg="PAD RESTARTED OR DISCONNECTED";
						m_OnlineSessionHandler.disconnect();
						return nRetVal;
					default:
						m_MessageHandler.END_TRANSACTION(3, "Unknown Error");
						m_OnlineSessionHandler.disconnect();
						strOnlineSessionErrorMsg="Connection Error";
						nRetVal = 4;
						return nRetVal;
				}
			}
			m_OnlineSessionHandler.disconnect();
		}
		return 0;
	}

	public boolean closeSession() {
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"inside closeSession");
		int[] pthresholdAppToK22=new int[2];
		pthresholdAppToK22[0]=0;
		StringBuilder OnlineSessionLogs=new StringBuilder(101000);
		int nCloseOnlineSessionRetVal=0;
		byte[] ResObjLogData;
		int iTypeOfReqFromPad=0;
		m_MessageHandler.SendStartOnlineSessionAck(3);
		ResObjLogData = new byte[101000];
		iTypeOfReqFromPad=m_MessageHandler.ProcessSessionDataExchangeReq(ResObjLogData, pthresholdAppToK22);
		OnlineSessionLogs.delete(0, 101000);
		OnlineSessionLogs.append(ResObjLogData);
		pthresholdAppToK22[0]=0;
		if(iTypeOfReqFromPad== 2)
		{
			m_MessageHandler.SendCloseOnlineSessionAck(nCloseOnlineSessionRetVal);
		}
		return false;
	}
	@Override
	public boolean handleMessage(Message msg) {
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO," InSided handleMessage");
		switch (msg.what)
		{

		case 7:
		{
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"MSG_GET_HEARTBEAT");
			int pnHeartBeatBufferLength = 50;
			int[] pnreceivedHeartbeatLen = new int[2];
			int HeartBeatStatus;
			byte[] pchHeartBeatDataBuffer = new byte[101000];
			m_SharePADMessage.m_bIsDataReceived = false;
			m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
			m_SharePADMessage.m_ReceivedBufferLength = 0;
			HeartBeatStatus = m_MessageHandler.CHECK_HEARTBEAT(pnHeartBeatBufferLength, pnreceivedHeartbeatLen, pchHeartBeatDataBuffer);
			if ( HeartBeatStatus == AppConsts.HEARTBEAT_SUCCESS)
			{
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "ReadMag Data success");
				m_SharePADMessage.m_bIsDataReceived = true;
			}
			else {
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "ReadMag Data failed");
				m_SharePADMessage.m_bIsDataReceived = false;
				m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
				System.arraycopy(pchHeartBeatDataBuffer, 0,
						m_SharePADMessage.m_ReceivedBuffer, 0,
						pnreceivedHeartbeatLen[0]);

				m_SharePADMessage.m_ReceivedBufferLength = pnreceivedHeartbeatLen[0];
			}
			// Shared Obj For TCP
			synchronized (m_objSharedObjectForTcpIpServerWaitNotify) {
				// Notify Thread For Read og Data Notified
				m_objSharedObjectForTcpIpServerWaitNotify
						.notify();
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Shared Obj For TCPIpServer Notified");
			}
		}
			break;
		case 2:
		{
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"MSG_GET_AMOUNT");

			//Get Data From Bundle
			m_SharePADMessage.m_bIsDataReceived = false;
			m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
			m_SharePADMessage.m_ReceivedBufferLength = 0;

			int pnResLen_InDLL = 0;
			int[] pnResLen = new int[2];
			int nActionTimeOut = 15000;
			byte[] ResObjLogData= new byte[101000];
			Bundle bundle = msg.getData();
			String txnAmount;
			String txnAmountCashBack;
			txnAmount = bundle.getString("TXN_AMOUNT");
			txnAmountCashBack = bundle.getString("TXN_TYPE");
			String strMsg="";

			strMsg="Enter Amount:";
			pnResLen_InDLL=0;
			pnResLen[0]=pnResLen_InDLL;
			if(m_MessageHandler.DISPLAY_SCREEN('\u0010',pnResLen, ResObjLogData,strMsg,nActionTimeOut,0,0)==1)
			{
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"Request Send For Amount Read");
				m_SharePADMessage.m_bIsDataReceived = true;
				m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
				System.arraycopy(ResObjLogData, 0,
						m_SharePADMessage.m_ReceivedBuffer, 0,
						pnResLen[0]);

				m_SharePADMessage.m_ReceivedBufferLength = pnResLen[0];
			}
			else {
				m_SharePADMessage.m_bIsDataReceived = false;
				m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
				System.arraycopy(ResObjLogData, 0,
						m_SharePADMessage.m_ReceivedBuffer, 0,
						pnResLen[0]);

				m_SharePADMessage.m_ReceivedBufferLength = pnResLen[0];
			}
			synchronized (m_objSharedObjectForTcpIpServerWaitNotify) {
				// Notify Thread For Read og Data Notified
				m_objSharedObjectForTcpIpServerWaitNotify
						.notify();
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Shared Obj For TCPIpServer Notified");
			}
		}
			break;
		case 1:
		{
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"READ_MAG_DATA_RECVD");

			//Get Data From Bundle
			m_SharePADMessage.m_bIsDataReceived = false;
			m_SharePADMessage.m_bIsChipCardEntry = false;
			m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
			m_SharePADMessage.m_ReceivedBufferLength = 0;

			int pnResLen_InDLL = 0;
			int[] pnResLen = new int[2];
			int nActionTimeOut = 15000;
			long reqAmt=0;
			long reqAmtCashBack=0;
			byte[] ResObjLogData= new byte[101000];
			Bundle bundle = msg.getData();
			String txnAmount;
			String txnAmountCashBack;
			txnAmount = bundle.getString("TXN_AMOUNT");
			txnAmountCashBack = bundle.getString("TXN_TYPE");

			try{
				reqAmt=Long.parseLong(txnAmount);
				reqAmtCashBack=Long.parseLong(txnAmountCashBack);
			}
			catch (Exception e)
			{
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception occured: "+e.getMessage());
			}
			pnResLen_InDLL=0;
			pnResLen[0]=pnResLen_InDLL;
			int nActionRetVal =m_MessageHandler.DISPLAY_SCREEN('\u0011', pnResLen, ResObjLogData,null,nActionTimeOut,reqAmt,reqAmtCashBack);
			if(nActionRetVal==1)
			{
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"Request Send For Card Read");
				m_SharePADMessage.m_bIsDataReceived = true;
				m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
				System.arraycopy(ResObjLogData, 0,
						m_SharePADMessage.m_ReceivedBuffer, 0,
						pnResLen[0]);

				m_SharePADMessage.m_bIsChipCardEntry = false;
				m_SharePADMessage.m_ReceivedBufferLength = pnResLen[0];
			}
			else if(nActionRetVal == 2)
			{
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"EMV Chip Card");
				m_SharePADMessage.m_bIsDataReceived = false;
				m_SharePADMessage.m_bIsChipCardEntry = true;
			}
			else
			{
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"NO Answer");
				m_SharePADMessage.m_bIsDataReceived = false;
				m_SharePADMessage.m_bIsChipCardEntry = false;
				m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
				System.arraycopy(ResObjLogData, 0,
						m_SharePADMessage.m_ReceivedBuffer, 0,
						pnResLen[0]);

				m_SharePADMessage.m_ReceivedBufferLength = pnResLen[0];
			}
			synchronized (m_objSharedObjectForTcpIpServerWaitNotify) {
				// Notify Thread For Read og Data Notified
				m_objSharedObjectForTcpIpServerWaitNotify
						.notify();
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Shared Obj For TCPIpServer Notified");
			}
		}
			break;
		case 8:
		{
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"MSG_GET_AMOUNT");

			//Get Data From Bundle
			m_SharePADMessage.m_bIsDataReceived = false;
			m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
			m_SharePADMessage.m_ReceivedBufferLength = 0;

			int pnResLen_InDLL = 0;
			int[] pnResLen = new int[2];
			int nActionTimeOut = 15000;
			byte[] ResObjLogData= new byte[101000];
			Bundle bundle = msg.getData();
			String txnAmount;
			String txnAmountCashBack;
			txnAmount = bundle.getString("TXN_AMOUNT");
			txnAmountCashBack = bundle.getString("TXN_TYPE");
			String strMsg="";

			strMsg="Enter Cash Amt:";
			pnResLen_InDLL=0;
			pnResLen[0]=pnResLen_InDLL;
			if(m_MessageHandler.DISPLAY_SCREEN('\u0010',pnResLen, ResObjLogData,strMsg,nActionTimeOut,0,0)==1)
			{
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"Request Send For Amount Read");
				m_SharePADMessage.m_bIsDataReceived = true;
				m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
				System.arraycopy(ResObjLogData, 0,
						m_SharePADMessage.m_ReceivedBuffer, 0,
						pnResLen[0]);

				m_SharePADMessage.m_ReceivedBufferLength = pnResLen[0];
			}
			else {
				m_SharePADMessage.m_bIsDataReceived = false;
				m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
				System.arraycopy(ResObjLogData, 0,
						m_SharePADMessage.m_ReceivedBuffer, 0,
						pnResLen[0]);

				m_SharePADMessage.m_ReceivedBufferLength = pnResLen[0];
			}
			synchronized (m_objSharedObjectForTcpIpServerWaitNotify) {
				// Notify Thread For Read og Data Notified
				m_objSharedObjectForTcpIpServerWaitNotify
						.notify();
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Shared Obj For TCPIpServer Notified");
			}
		}
			break;
		case 3:
		{
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"MSG_GET_INVOICE_NUM");
			//Get Data From Bundle
			m_SharePADMessage.m_bIsDataReceived = false;
			m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
			m_SharePADMessage.m_ReceivedBufferLength = 0;

			int[] pnResLen = new int[2];
			int nActionTimeOut = 15000;
			long reqAmt=0;
			long reqAmtCashBack=0;
			byte[] ResObjLogData= new byte[101000];
			Bundle bundle = msg.getData();
			String txnAmount;
			String txnAmountCashBack;
			txnAmount = bundle.getString("TXN_AMOUNT");
			txnAmountCashBack = bundle.getString("TXN_TYPE");
			try{
				reqAmt=Long.parseLong(txnAmount);
				reqAmtCashBack=Long.parseLong(txnAmountCashBack);
			}
			catch (Exception e)
			{
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception occured: "+e.getMessage());
			}
			String strMsg="Enter Invoice Number:";
			int actionRetVal=m_MessageHandler.DISPLAY_SCREEN('\u0004', pnResLen, ResObjLogData,strMsg,nActionTimeOut,reqAmt,reqAmtCashBack);
			if(actionRetVal==1)
			{
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"Request Send For Invoice Number Read");
				m_SharePADMessage.m_bIsDataReceived = true;
				m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
				System.arraycopy(ResObjLogData, 0,
						m_SharePADMessage.m_ReceivedBuffer, 0,
						pnResLen[0]);

				m_SharePADMessage.m_ReceivedBufferLength = pnResLen[0];
			}
			else {
				m_SharePADMessage.m_bIsDataReceived = false;
				m_SharePADMessage.m_ReceivedBuffer = new byte[101000];
				System.arraycopy(ResObjLogData, 0,
						m_SharePADMessage.m_ReceivedBuffer, 0,
						pnResLen[0]);

				m_SharePADMessage.m_ReceivedBufferLength = pnResLen[0];
			}
			synchronized (m_objSharedObjectForTcpIpServerWaitNotify) {
				// Notify Thread For Read og Data Notified
				m_objSharedObjectForTcpIpServerWaitNotify
						.notify();
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Shared Obj For TCPIpServer Notified");
			}
		}
			break;
		case 4:
		{
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"MSG_SEND_DATA_ON_BLUETOOTH");

			//Read From BundleData
			Bundle bundle = msg.getData();
			int sendBufferLen = 0;
			byte[] pchData;
			int bytesSend = 0;
			byte[] pchDataTemp;

			pchDataTemp = bundle.getByteArray("SEND_BUFF");
			sendBufferLen = bundle.getInt("SEND_BUFF_LEN");

			//Construct Buffer
			pchData = new byte[101000];
			System.arraycopy(pchDataTemp, 0, pchData, 0, sendBufferLen);

			bytesSend = m_MessageHandler.SendData(sendBufferLen, pchData);
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Return value of SendData On BlueTooth" + bytesSend);
			if (bytesSend <= 0) {
				m_SharePADMessage.m_bIsDataSent = false;
			} else {
				m_SharePADMessage.m_bIsDataSent = true;
			}

			synchronized (m_objSharedObjectForTcpIpServerWaitNotify) {
				// Notify Control To Thread For Send Data Succeed or not
				m_objSharedObjectForTcpIpServerWaitNotify
						.notify();
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Shared Obj For TCPIpServer Notified");
			}
		}
			break;
		case 6:
		{
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"MSG_SEND_PRINT_DUMP_TO_EDC");

			//Read From BundleData
			Bundle bundle = msg.getData();
			char[] pchData;
			int bytesSend = 0;
			String pchDataTemp;

			pchData = new char[101000];
			pchDataTemp = bundle.getString("SEND_BUFF");
			if(pchDataTemp != null)
			{
				for (int iCount = 0; iCount < pchDataTemp.length(); iCount++) {
					pchData[iCount] = (char) (pchDataTemp.charAt(iCount));
				}
				bytesSend = m_MessageHandler.TEST_PRINT_FORMATTED(pchData, pchDataTemp.length());
			}
			else {
				bytesSend = 0;
			}
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Return value of TEST_PRINT" + bytesSend);
			if (bytesSend == 1) {
				m_SharePADMessage.m_bCSVRes = true;
				m_SharePADMessage.m_bIsDataReceived = true;
			} else {
				m_SharePADMessage.m_bCSVRes = false;
				m_SharePADMessage.m_bIsDataReceived = false;
			}

			//Controll to thread is notified about Dataof connection is sent or not
			synchronized (m_objSharedObjectForTcpIpServerWaitNotify) {
				// Notify Control To Thread For Send Data Succeed or not
				m_objSharedObjectForTcpIpServerWaitNotify
						.notify();
			}

		}
			break;
		}
		return false;
	}
	public void Disconnect()
	{
		m_OnlineSessionHandler.disconnect();
	}
}
