package com.draleren.ambassador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.services.FileUploadServices;
import com.draleren.ambassador.utils.UtilityMethods;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import stubs.backend.S3;

/** The app's background work: location, mock locations, position reports, the speed bubble, uploads, notifications. */
public class AmbassadorBackgroundTest extends AmbassadorTestBase {

    @Test
    public void uploadServiceSendsTheUploadFolderToS3ByPrefixAndEmptiesIt() throws Exception {
        AmbassadorApp app = AmbassadorApp.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File folder = UtilityMethods.getUploadDirectory(app);
        Files.write(new File(folder, "queue_5001_front.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(folder, "audit_101_7788:1.jpg").toPath(), new byte[]{4, 5});
        Files.write(new File(folder, "selfie_101.jpg").toPath(), new byte[]{6});
        Robolectric.buildService(FileUploadServices.class, new Intent(app, FileUploadServices.class).putExtra("data", 1)).create().bind();
        await(() -> folder.list().length == 0);
        assertArrayEquals(new byte[]{1, 2, 3}, S3.store.getBlob("queue-images", "5001/queue_5001_front.jpg").getPayload().openStream().readAllBytes());
        assertEquals(2, S3.store.getBlob("audit-ambassador", "7788/audit_101_7788:1.jpg").getMetadata().getSize().longValue());
        assertEquals(1, S3.store.getBlob("ambassador-misc", "selfie_101.jpg").getMetadata().getSize().longValue());
    }
}
