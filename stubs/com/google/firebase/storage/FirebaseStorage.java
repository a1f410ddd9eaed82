// Stand-in for the Firebase SDK class com.google.firebase.storage.FirebaseStorage: objects are
// files under <java.io.tmpdir>/firebasestorage/<process id>, shared by the whole process, and
// moved one at a time on a storage thread.
package com.google.firebase.storage;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {

    static final String NOT_FOUND = "Object does not exist at location.";
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "firebase-storage");
        t.setDaemon(true);
        return t;
    });
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    final File root = new File(new File(System.getProperty("java.io.tmpdir"), "firebasestorage"),
            String.valueOf(ProcessHandle.current().pid()));

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
