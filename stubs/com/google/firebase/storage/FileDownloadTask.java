// Stand-in for the Firebase SDK class com.google.firebase.storage.FileDownloadTask: copies the
// object's file to a local file on the storage thread.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    public class TaskSnapshot {
    }

    FileDownloadTask(File object, File destination) {
        FirebaseStorage.EXECUTOR.execute(() -> {
            try {
                if (!object.isFile()) throw new FileNotFoundException(FirebaseStorage.NOT_FOUND);
                Files.copy(object.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                source.setResult(new TaskSnapshot());
            } catch (Exception e) {
                source.setException(e);
            }
        });
    }
}
