/*
 * Downloads the media attached to an incoming chat message from Firebase Storage to external
 * storage, then records the message as received. onHandleIntent reads the message, picks a branch
 * by its type, rebuilds the typed payload from the message text and starts a download into a
 * folder under /clm. When a download succeeds, its listener stores the local path in the payload,
 * writes the payload back into the message, deletes the remote object and passes the message to
 * saveReceivedMessage. saveReceivedMessage marks the message viewed, writes it to the
 * conversation, inserts it into the Room database and posts it on EventBus.
 */
package com.elnerel.emoji.Servicos;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import com.elnerel.emoji.Utils.ChatHelpers;

import androidx.room.Room;

import common.text.TextBuilder;
import app.common.base.util.StringUtil;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.AudioMessage;
import com.elnerel.emoji.Entidades.DocumentMessage;
import com.elnerel.emoji.Entidades.FotoMessage;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Entidades.VideoMessage;
import com.elnerel.emoji.Entidades.VoiceMessage;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

public class BaixarFiles extends IntentService {

    /**
     * Message of the intent now being handled; each intent overwrites it, so the download
     * listeners work from a local reference instead.
     */
    public Mensagens currentMessage;

    public BaixarFiles() {
        super("BaixarFiles");
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the prefix test.
     * The separator appended to the base stops a sibling such as /clm/media/images2 from matching
     * /clm/media/images, and it means the base itself does not count as inside. Any IOException
     * counts as outside, so the caller returns without downloading.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves the message given, not the field currentMessage, which a later intent may already have
     * replaced; it must be the finished message. It runs on its own thread because the completion
     * listeners that call it run on the main thread, where Room refuses queries by default.
     */
    public final void saveReceivedMessage (Mensagens currentMessage) {

        new Thread(() -> {
            // Each call opens and later closes its own database instance.
            Banco banco = Room.databaseBuilder(getApplicationContext(),Banco.class,"amigos").build();
            // The sender id finds the friend whose conversation node receives the updated message.
            Friends friend = banco.friendsDao().getById(currentMessage.getDe());
            // Set before both writes, so the remote copy and the local copy both show the message
            // as viewed.
            currentMessage.setVisualizada(true);
            ChatHelpers.conversation(friend).child(currentMessage.getId()).getRef().setValue(currentMessage);
            String savedPath = "mensagem salva com path" + new AudioMessage(currentMessage.getMessage()).getPathRecebido();
            banco.mensagensDao().insert(currentMessage);
            banco.close();

            // Posted only after the local insert and close, so a subscriber that queries the
            // database can find the row.
            EventBus.getDefault().post(currentMessage); // enviando mensagem para activities
        }).start();
    }

    /**
     * Runs once per intent on the service's worker thread, one intent at a time. A type not listed
     * in the switch does nothing. Downloads finish asynchronously, so this method can return
     * before the message is saved.
     */
    @Override
    public void onHandleIntent(Intent intent) {

        if (intent != null)
            currentMessage = intent.getParcelableExtra("mensagem");
        // Same object as the field at this point; the lambdas below hold this reference, so a
        // later intent that replaces the field does not change which message they finish.
        Mensagens mensagens = currentMessage;

        switch (currentMessage.getTipo()) {
            case Mensagens.IMAGE: // imagem
                FotoMessage fotoMessage;
                fotoMessage = new FotoMessage(currentMessage.getMessage());
                // An empty storage path skips the download, and the message is never saved.
                if (StringUtil.isNotEmpty(fotoMessage.getUrl())) {
                    StorageReference firebaseStorage = FirebaseStorage.getInstance().getReference().child(fotoMessage.getUrl());
                    try {

                        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File root = new File(sdcard + "/clm/media/images/");
                        if (!root.exists()) {
                            root.mkdirs();
                        }
                        // The message id in the name keeps each message's download apart.
                        File file = new File(root, currentMessage.getId() + "." + fotoMessage.getExtension());
                        // Returning here leaves the whole handler, so the message is neither
                        // downloaded nor saved.
                        if (!isInside(root, file)) {
                            return;
                        }
                        // Creates an empty file first; if a file with this name already exists, it
                        // returns false and that file is written over by the download.
                        file.createNewFile();

                        // Only a successful task changes anything; on failure the remote object
                        // stays and nothing is saved.
                        firebaseStorage.getFile(file).addOnCompleteListener(task -> {

                            if (task.isSuccessful()) {
                                fotoMessage.setPathRecebido(file.getAbsolutePath());
                                mensagens.setMessage(fotoMessage.toString());
                                saveReceivedMessage(mensagens);
                                // Deletion starts after the save thread has been launched, and its
                                // result is not checked.
                                firebaseStorage.delete();
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case Mensagens.VIDEO: // vídeo
                VideoMessage videoMessage = new VideoMessage(currentMessage.getMessage());
                if (StringUtil.isNotEmpty(videoMessage.getFirebasePath())) {
                    StorageReference firebaseStorage = FirebaseStorage.getInstance().getReference().child(videoMessage.getFirebasePath());
                    String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // getCanonicalPath works on paths that do not exist yet, so the isInside check
                    // can run before mkdirs.
                    File root = new File(TextBuilder.concat(sdcard, "/clm/media/videos/"));
                    // Example: extension "mp4", sender 7 and message id 123 give "video123_7.mp4".
                    File file = new File(root, TextBuilder.builder("video").append(currentMessage.getId()).append("_").append(currentMessage.getDe()).append(".").append(videoMessage.getExtension()).toString());
                    if (!isInside(root, file)) {
                        return;
                    }
                    if (!root.exists()) {
                        root.mkdirs();
                    }
                    firebaseStorage.getFile(file).addOnCompleteListener(task -> {

                        if (task.isSuccessful()) {
                            videoMessage.setPathRecebido(file.getAbsolutePath());
                            mensagens.setMessage(videoMessage.toString());
                            // Here the remote copy is deleted before saving; saveReceivedMessage
                            // uses only the message object, so the order does not affect it.
                            firebaseStorage.delete();
                            saveReceivedMessage(mensagens);
                        }
                    });
                }
                break;
            case Mensagens.VOICE_MESSAGE: // voz
                VoiceMessage voiceMessage = new VoiceMessage(currentMessage.getMessage());
                StorageReference firebaseStorage = FirebaseStorage.getInstance().getReference().child(voiceMessage.getUrl());

                File file;
                try {
                    String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // Base folder that the per-sender folder must stay inside; root adds the
                    // sender id, so sender 7 gives .../voice/7/.
                    File voiceBase = new File(sdcard + "/clm/media/voice/");
                    File root = new File(sdcard + "/clm/media/voice/"+currentMessage.getDe()+"/");
                    if (!isInside(voiceBase, root)) {
                        return;
                    }
                    if (!root.exists()) {
                        root.mkdirs();
                    }

                    // Example: message id 123 gives the file voice123, with no extension, inside
                    // the sender's folder.
                    file = new File(root, "voice" + currentMessage.getId());
                    file.createNewFile();

                    firebaseStorage.getFile(file).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            firebaseStorage.delete();
                            voiceMessage.setPathRecebido(file.getAbsolutePath());
                            mensagens.setMessage(voiceMessage.toString());
                            saveReceivedMessage(mensagens);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case Mensagens.AUDIO: // áudio
                AudioMessage audioMessage = new AudioMessage(currentMessage.getMessage());
                if (StringUtil.isNotEmpty(audioMessage.getUrl())) {
                    StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(audioMessage.getUrl());

                    File audioFile;
                    try {
                        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File audioRoot = new File(sdcard + "/clm/media/audios/");
                        if (!audioRoot.exists()) {
                            audioRoot.mkdirs();
                        }

                        // The sender's name and the message id become the file name, so the
                        // isInside check below keeps it in audioRoot. The same name received twice
                        // gets two files.
                        audioFile = new File(audioRoot, audioMessage.getName() + currentMessage.getId() + ".mp3");
                        if (!isInside(audioRoot, audioFile)) {
                            return;
                        }
                        audioFile.createNewFile();

                        storageReference.getFile(audioFile).addOnCompleteListener(task -> {

                            if (task.isSuccessful()) {
                                storageReference.delete();
                                audioMessage.setPathRecebido(audioFile.getAbsolutePath());
                                mensagens.setMessage(audioMessage.toString());
                                saveReceivedMessage(mensagens);
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case Mensagens.FILE: // documento
                DocumentMessage documentMessage = new DocumentMessage(currentMessage.getMessage());
                if (StringUtil.isNotEmpty(documentMessage.getUrl())) {
                    StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(documentMessage.getUrl());
                    String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // Documents go straight into /clm rather than into a media subfolder.
                    File root = new File(TextBuilder.concat(sdcard, "/clm"));
                    // Example: name "report", message id 123, sender 5 and extension "pdf" give
                    // "report1235.pdf" directly under /clm.
                    File documentFile = new File(root,
                            documentMessage.getName() + currentMessage.getId() +
                                    currentMessage.getDe() +
                                    "." + documentMessage.getExtension());

                    if (!isInside(root, documentFile)) {
                        return;
                    }
                    if (!root.exists()) {
                        root.mkdirs();
                    }
                    storageReference.getFile(documentFile).addOnCompleteListener(task -> {

                        if(task.isSuccessful()) {
                            storageReference.delete();
                            // root comes from an absolute path, so getPath here gives the same
                            // absolute path that the other cases store.
                            documentMessage.setPathRecebido(documentFile.getPath());
                            mensagens.setMessage(documentMessage.toString());
                            saveReceivedMessage(mensagens);
                        }
                    });
                    // The path is set on the same message object at once, before the download
                    // ends; the listener sets the same value again when the download succeeds.
                    documentMessage.setPathRecebido(documentFile.getPath());
                    currentMessage.setMessage(documentMessage.toString());
                }
                break;
        }

    }
}
