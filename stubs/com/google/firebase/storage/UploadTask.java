// Stand-in for the Firebase SDK class com.google.firebase.storage.UploadTask: copies the bytes
// into the object's file on the storage thread, reporting progress on the main thread.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Copies the bytes into a local file through a ".part" file rather than uploading them to Cloud
 * Storage, and snapshots carry only byte counts, unlike Firebase's.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();

    UploadTask(File target, long total, Callable<InputStream> input) {
        FirebaseStorage.EXECUTOR.execute(() -> {
            try (InputStream in = input.call()) {
                target.getParentFile().mkdirs();
                File part = new File(target.getPath() + ".part");
                long done = 0;
                try (OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[256 * 1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        progress(new TaskSnapshot(done, total));
                    }
                }
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                source.setResult(new TaskSnapshot(done, total));
            } catch (Exception e) {
                // Failures arrive as IOException, unlike Firebase, whose upload tasks fail with
                // StorageException.
                source.setException(e instanceof IOException ? e : new IOException(e));
            }
        });
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    private void progress(TaskSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(snapshot);
        });
    }
}
