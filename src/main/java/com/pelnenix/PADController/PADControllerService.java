/*
 * Runs a background service that starts two worker threads, a TCP/IP server listening on HOST_PORT
 * and a PAD message workflow, and has them share one SharedPADMessage, two monitor objects and the
 * static Bluetooth lock. onHandleIntent builds and starts both workers and waits two seconds. It
 * then hands each worker the other's Handler so they can post messages to one another, and polls
 * until the activity reports it is stopping. onDestroy interrupts and disconnects both workers,
 * waits, and then ends the whole process.
 */
package com.pelnenix.PADController;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.pelnenix.PADController.Logger.CLogger;

import java.util.concurrent.locks.ReentrantLock;

public class PADControllerService extends IntentService {

    TCPIpServer InstTCPIpServer = null;
    PADProcessWorkFlow lPADProcessWorkFlow = null;
    public static final int	HOST_PORT	= 8082;


    /**
     * Static, so every instance of the service and both worker threads built in onHandleIntent use
     * the same lock; it is passed into both worker constructors.
     */
    public static ReentrantLock SyncLockForBluetoothLink = new ReentrantLock();

    public PADControllerService() {
        super("PADControllerService");
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside constructor PADControllerService");
    }

    public boolean isDestroyCall = false;


    @Override
    protected void onHandleIntent(Intent workIntent) {

        isDestroyCall = false;
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADControllerService OnHandleIntent Function");
        // On API 26 and above the service is moved to the foreground with an ongoing notification
        // before any worker is created.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService();
        }

        // The same message object and monitor objects go to both workers, so they exchange data
        // and wait/notify on common monitors; ObjPADProcessWorkFlow is passed to the server in two
        // argument positions.
        SharedPADMessage InstSharedPADMessage = new SharedPADMessage();
        Object SharedObjForWaitNotify = new Object();
        Object ObjPADProcessWorkFlow = new Object();
        InstTCPIpServer = new TCPIpServer(HOST_PORT,InstSharedPADMessage,SharedObjForWaitNotify,SyncLockForBluetoothLink,ObjPADProcessWorkFlow,lPADProcessWorkFlow,ObjPADProcessWorkFlow);
        lPADProcessWorkFlow = new PADProcessWorkFlow(InstSharedPADMessage,SharedObjForWaitNotify,SyncLockForBluetoothLink,ObjPADProcessWorkFlow);
        // The server gets the workflow instance here, after the workflow has been constructed on
        // the line above.
        InstTCPIpServer.InitServerSocket(lPADProcessWorkFlow);
        lPADProcessWorkFlow.start();
        InstTCPIpServer.start();

        // Both threads are already started; the two-second pause gives them time to run before
        // their Handlers are fetched below.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside PADControllerService"+e);
            e.printStackTrace();
        }

        Handler TCPIpServerThreadHandler = InstTCPIpServer.GetTCPIpServerThreadHandler();
        Handler PADMessageHandlerThreadHandler = lPADProcessWorkFlow.GetHandler();

        // Each worker gets the other's Handler, so messages can flow from the TCP server to the
        // workflow and back.
        InstTCPIpServer.SetPADMessageHandlerThreadHandler(PADMessageHandlerThreadHandler);
        lPADProcessWorkFlow.SetTcpIpHandler(TCPIpServerThreadHandler);

        // Keeps onHandleIntent from returning while the workers run: it checks every 100 ms and
        // leaves once PADControllerActivity.isStopping() is true, or returns at once if this
        // thread is interrupted.
        while(true && PADControllerActivity.isStopping() == false)
        {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside PADControllerService"+e);
                e.printStackTrace();
                return;
            }
        }

        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Handle Intent End  PADControllerService");
    }

    private void startForegroundService() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "Pelnenix PADController";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Pelnenix PADController",
                    NotificationManager.IMPORTANCE_MAX);

            channel.setDescription("Pelnenix PADController Notification");
            // The channel is created with maximum importance but lowered to minimum before
            // createNotificationChannel, so it is registered at minimum importance.
            channel.setImportance(NotificationManager.IMPORTANCE_MIN);

            notificationManager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("PelneNix PADController Service")
                    .setTicker("PelneNix PADController Service")
                    .setContentText("PelneNix PADController Service Running")
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(null)
                    .setOngoing(true).build();
            // Notification id 101 keeps the service in the foreground with an ongoing,
            // minimum-priority notification.
            startForeground(101, notification);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sets the activity's exit flag first, then stops the TCP server before the workflow; each
        // field is nulled after teardown, so a repeated call skips it.
        PADControllerActivity.bExitApplicationFlag = true;
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADControllerService OnDestroy");
        if(InstTCPIpServer != null)
        {
            InstTCPIpServer.interrupt();
            InstTCPIpServer.Disconnect();
            InstTCPIpServer = null;
        }

        if(lPADProcessWorkFlow != null)
        {
            lPADProcessWorkFlow.interrupt();
            lPADProcessWorkFlow.Disconnect();
            lPADProcessWorkFlow = null;
        }

        // The five-second wait gives the interrupted threads time to finish before System.exit(0)
        // ends the whole process; if this sleep is interrupted the method returns without exiting.
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside PADControllerService"+e);
            e.printStackTrace();
            return;
        }

        System.exit(0);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADControllerService OnDestroy End!");
    }

}
