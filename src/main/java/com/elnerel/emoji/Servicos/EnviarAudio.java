/*
 * Sends picked audio files to one friend as chat messages. onHandleIntent reads the friend and the
 * file list, sendAudioFiles turns each file into an AudioMessage payload, and sendAudioMessage
 * records each message locally, uploads the file and then publishes the message. Each message
 * takes its id from a push key on the conversation node, and that id names both the database entry
 * and the storage object. The recipient is notified over HTTP only after an upload succeeds.
 */
package com.elnerel.emoji.Servicos;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.webkit.MimeTypeMap;

import app.model.UserSession;
import app.network.AudioUploadRequest;
import app.media.FixedRetryPolicy;

import com.android.volley.Request;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.AudioMessage;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.filepicker.filter.entity.AudioFile;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class EnviarAudio extends IntentService {

    /**
     * Both fields are set by onHandleIntent and read by the send methods for the same intent.
     */
    public Friends friend;
    public ArrayList<AudioFile> audioFiles;

    public EnviarAudio() {
        super("enviandoaudio");
    }

    public void sendAudioFiles () {
        ArrayList<AudioMessage> audios = new ArrayList<>();
        for (AudioFile audioFile: audioFiles) {
            AudioMessage audioMessage = new AudioMessage();
            audioMessage.setName(audioFile.name);
            audioMessage.setPathEnviado(audioFile.path);
            audioMessage.setSize(audioFile.size);
            // Takes the text after the last dot, so "/sd/song.mp3" gives "mp3", without the dot.
            audioMessage.setExtension(MimeTypeMap.getFileExtensionFromUrl(audioFile.path));
            audioMessage.setMimeType(audioMessage.getMimeType());
            audioMessage.setDuration(audioFile.duration);
            audios.add(audioMessage);
        }

        SharedPreferences preferences = getSharedPreferences("FONTCOLOR", MODE_PRIVATE);
        // Stored text colour, with a fixed default when none has been saved.
        int colorCurrentText = preferences.getInt("COLOR", Color.parseColor("#1aa18d"));

        // Each file becomes its own message and upload; the uploads complete independently and in
        // any order.
        for (AudioMessage audioMessage: audios) {
            sendAudioMessage(audioMessage,colorCurrentText);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {

        friend = intent.getParcelableExtra("friend");
        audioFiles = intent.getParcelableArrayListExtra("list");
        sendAudioFiles();
    }

    public void sendAudioMessage (AudioMessage audioMessage, int colorCurrentText) {
        Mensagens mensagens = new Mensagens();

        mensagens.setDe(UserSession.getInstance(this).getId());
        mensagens.setPara(friend.getId());
        mensagens.setMessage(audioMessage.toString());
        mensagens.setTipo(Mensagens.AUDIO);
        mensagens.setColor(colorCurrentText);
        mensagens.setEnviado(false);
        mensagens.setVisualizada(false);
        mensagens.setTime(System.currentTimeMillis());
        mensagens.setParaId(friend.getParaId());

        DatabaseReference userMessages = ChatHelpers.conversation(friend);
        // push() makes a new unique key without writing anything; the value is written at that key
        // only after the upload.
        DatabaseReference mensagemAmigo = userMessages.push();
        mensagens.setId(mensagemAmigo.getKey());

        Banco banco = ChatHelpers.openDatabase(this);
        // Stored and posted before the upload starts, so subscribers get the message while it is
        // still marked unsent; a failed upload leaves only this local copy.
        banco.mensagensDao().insert(mensagens);
        banco.close();

        EventBus.getDefault().post(mensagens);

        // Example: recipient paraId "u9" and message id "k1" give the storage path u9/audios/k1.
        StorageReference firebaseStorage = FirebaseStorage.getInstance().getReference().child(mensagens.getParaId()).child("audios").child(mensagens.getId());
        firebaseStorage.putFile(Uri.fromFile(new File(audioMessage.getPathEnviado()))).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Stores the storage path, which BaixarFiles passes to child() to download the
                // file.
                audioMessage.setUrl(firebaseStorage.getPath());
                mensagens.setMessage(audioMessage.toString());
                mensagemAmigo.setValue(mensagens);
                notifyRecipient(mensagens,"sms");
            }
        });
    }

    /**
     * Queues a POST for the message on the app-wide Volley queue with a fixed retry policy.
     */
    public void notifyRecipient(Mensagens mensagens,String tipo) {
        Request<String> imageUploadRequest = new AudioUploadRequest(this, Request.Method.POST,
                "https://notify-server.example/notificamensagem", null, null,tipo,mensagens);

        imageUploadRequest.setRetryPolicy(new FixedRetryPolicy());
        App.requestQueue.add(imageUploadRequest);
    }
}
