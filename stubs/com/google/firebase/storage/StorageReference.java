// Stand-in for the Firebase SDK class com.google.firebase.storage.StorageReference: the path of
// an object of the file-backed storage; its download URL is the file:// URI of the object's file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String segment : pathString.split("/"))
            if (!segment.isEmpty()) p.append(p.length() == 0 ? "" : "/").append(segment);
        return new StorageReference(storage, p.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(file(), bytes.length, () -> new ByteArrayInputStream(bytes));
    }

    /** Uploads a file: URI (what the callers pass, Uri.fromFile). */
    public UploadTask putFile(Uri uri) {
        File source = new File(uri.getPath());
        return new UploadTask(file(), source.length(), () -> new FileInputStream(source));
    }

    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(file(), destination);
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> result = new TaskCompletionSource<>();
        FirebaseStorage.EXECUTOR.execute(() -> {
            // A missing object fails with FileNotFoundException here and in delete. Firebase fails
            // with a StorageException whose code is ERROR_OBJECT_NOT_FOUND.
            if (file().isFile()) result.setResult(Uri.fromFile(file()));
            else result.setException(new FileNotFoundException(FirebaseStorage.NOT_FOUND));
        });
        return result.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        FirebaseStorage.EXECUTOR.execute(() -> {
            if (file().delete()) result.setResult(null);
            else result.setException(new FileNotFoundException(FirebaseStorage.NOT_FOUND));
        });
        return result.getTask();
    }

    private File file() {
        return new File(storage.root, path);
    }
}
