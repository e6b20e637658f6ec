package com.pelnenix.PADController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.pelnenix.PADController.Logger.CLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/* Job: the log files, written as LogShipment.txt configures them. */
@RunWith(RobolectricTestRunner.class)
public class PadLogFilesTest extends PadLink {

    @Test
    public void loggerWritesItsFileAndDropsOldOnes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        try (FileOutputStream out = app.openFileOutput("LogShipment.txt", 0)) {
            out.write("[{\"m_bLogEnabledFlag\":true,\"m_iLogShipmentRetentionDays\":2,\"m_iMaxLogFileSize\":5,\"m_iMaxLogFileCountOfADay\":10}]".getBytes());
        }
        File dir = new File(CLogger.m_strDirectoryPathLogFiles);
        dir.mkdirs();
        File old = new File(dir, "LogFile0_010125_100000.txt"), recent = new File(dir, "LogFile0_020125_100000.txt");
        old.createNewFile();
        recent.createNewFile();
        old.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        recent.setLastModified(System.currentTimeMillis() - 86400000L);

        Robolectric.setupActivity(PADControllerActivity.class);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        String log = "";
        for (int i = 0; i < 100 && !log.contains("Logger Configured"); i++) {
            Thread.sleep(100);
            log = "";
            for (File f : dir.listFiles()) if (f.length() > 0) log += new String(Files.readAllBytes(f.toPath()));
        }
        assertTrue(log, log.contains("[INFO] [") && log.contains("[PADControllerActivity] [checkAppPermission]  : Logger Configured successfully"));
    }

    @Test
    public void quietHoursWrittenWithColonsLeaveTheAppRunning() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        try (FileOutputStream out = app.openFileOutput("LogShipment.txt", 0)) {
            out.write("[{\"m_bLogEnabledFlag\":true,\"m_strLogBlackListStartTime\":\"22:00:00\",\"m_strLogBlackListEndTime\":\"06:00:00\"}]".getBytes());
        }
        assertFalse(Robolectric.setupActivity(PADControllerActivity.class).isFinishing());
    }
}
