/*
 * Maps bucket and path to a local file; unlike Firebase, putBytes writes synchronously with no
 * network, and getDownloadUrl gives a file Uri without checking that the file exists.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Working replacement for Firebase Storage, written for this app.
 * A file at <storage folder>/<bucket>/<path>.
 */
public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(bucket, path.isEmpty() || path.endsWith("/") ? path + name : path + "/" + name);
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        File file = file();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            task.source.setException(e);
            return task;
        }
        task.source.setResult(new UploadTask.TaskSnapshot(new StorageMetadata(this)));
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.forResult(Uri.fromFile(file()));
    }

    private File file() {
        String folder = System.getProperty("storage.dir");
        File base = folder != null ? new File(folder) : new File(System.getProperty("java.io.tmpdir"), "storage");
        return new File(new File(base, bucket), path);
    }
}
