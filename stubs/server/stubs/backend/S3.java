// Stand-in for AWS S3 (a host that can't be had): s3proxy (served) over jclouds' in-memory ("transient")
// blob store on a free localhost port, no sign-in asked. It holds the buckets the app names and keeps what
// is uploaded; begin() points the app's setting "ambassador.s3" at it.
package stubs.backend;

import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

import java.net.URI;

public class S3 {
    /** What the app uploaded: store.getBlob(bucket, key). */
    public static BlobStore store;
    private static String endpoint;

    /** Starts the stand-in once a JVM (before the app starts), sets "ambassador.s3" and returns the endpoint. */
    public static synchronized String begin() throws Exception {
        if (endpoint == null) {
            store = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
            for (String bucket : new String[]{"queue-images", "audit-ambassador", "ambassador-misc", "ambassador-vaccination"})
                store.createContainerInLocation(null, bucket);
            S3Proxy proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0")).build();
            proxy.start();
            while (!proxy.getState().equals("STARTED"))
                Thread.sleep(10);
            endpoint = "http://127.0.0.1:" + proxy.getPort();
        }
        System.setProperty("ambassador.s3", endpoint);
        return endpoint;
    }
}
