/*
 * Sends picked images, each with a caption, to one friend. onHandleIntent reads the friend, the
 * image paths and the captions, sendImages pairs paths and captions by index into FotoMessage
 * payloads, and sendImageMessage handles each payload. Each message is inserted into Room and
 * posted on EventBus before the upload. The image is then scaled, re-encoded as JPEG and uploaded
 * from memory under the recipient's images folder, using the message id as the name. A successful
 * upload stores the storage path, writes the message at its reserved key and sends an HTTP
 * notification.
 */
package com.elnerel.emoji.Servicos;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import app.model.UserSession;
import app.network.ImageUploadRequest;
import app.media.BitmapScaler;
import app.media.FixedRetryPolicy;

import com.android.volley.Request;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.FotoMessage;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class EnviarImagens extends IntentService {

    public Friends friend;
    public ArrayList<String> imagePaths;
    /**
     * Captions match by position: captions.get(i) belongs to imagePaths.get(i), so this list must
     * be at least as long as imagePaths.
     */
    public ArrayList<String> captions;

    public EnviarImagens() {
        super("enviarimagemexecutado");
    }

    public void sendImages() {
        ArrayList<FotoMessage> fotoPaths = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            File file = new File(imagePaths.get(i));
            FotoMessage fotoMessage;
            fotoMessage = new FotoMessage();
            fotoMessage.setPathEnviado(imagePaths.get(i));
            fotoMessage.setText(captions.get(i));
            fotoMessage.setExtension(MimeTypeMap.getFileExtensionFromUrl(file.toString()));
            fotoPaths.add(fotoMessage);
        }
        SharedPreferences preferences = getSharedPreferences("FONTCOLOR", MODE_PRIVATE);
        int colorCurrentText = preferences.getInt("COLOR", Color.parseColor("#1aa18d"));
        for (FotoMessage fotoMessage: fotoPaths) {
            sendImageMessage(fotoMessage,colorCurrentText);
        }
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {

        friend = intent.getParcelableExtra("friend");
        imagePaths = intent.getStringArrayListExtra("list");
        captions = intent.getStringArrayListExtra("legendas");

        sendImages();
    }

    public void sendImageMessage(FotoMessage fotoMessage, int colorCurrentText) {
        Mensagens mensagens = new Mensagens();
        mensagens.setDe(UserSession.getInstance(this).getId());
        mensagens.setPara(friend.getId());
        mensagens.setMessage(fotoMessage.toString());
        mensagens.setTipo(Mensagens.IMAGE);
        mensagens.setColor(colorCurrentText);
        mensagens.setEnviado(false);
        mensagens.setVisualizada(false);
        mensagens.setTime(System.currentTimeMillis());
        mensagens.setParaId(friend.getParaId());

        DatabaseReference userMessages = ChatHelpers.conversation(friend);
        DatabaseReference mensagemAmigo = userMessages.push();
        // The push key is both the message id and the name of the storage object below.
        mensagens.setId(mensagemAmigo.getKey());

        Banco banco = ChatHelpers.openDatabase(this);
        banco.mensagensDao().insert(mensagens);
        banco.close();

        // Posted while still marked unsent; the database entry is written only after the upload.
        EventBus.getDefault().post(mensagens);


        StorageReference firebaseStorage = FirebaseStorage.getInstance().getReference().child(mensagens.getParaId()).child("images").child(mensagens.getId());

        // Creates the shared scaler on first use.
        if (BitmapScaler.instance == null)
            BitmapScaler.instance = new BitmapScaler();

        Bitmap bitmap = BitmapScaler.instance.loadScaledBitmap(fotoMessage.getPathEnviado());
        // A null bitmap stops here, after the local insert and the post above; nothing is
        // uploaded.
        if (bitmap == null) return;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Encodes at JPEG quality 100, so the uploaded bytes are JPEG whatever the source format.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] data = byteArrayOutputStream.toByteArray();

        firebaseStorage.putBytes(data).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Stores the storage path, which BaixarFiles passes to child() to fetch the image.
                fotoMessage.setUrl(firebaseStorage.getPath());
                mensagens.setMessage(fotoMessage.toString());
                mensagemAmigo.setValue(mensagens);
                notifyRecipient(mensagens,"sms");
            }
        });
    }

    /**
     * Works like the audio notification but through ImageUploadRequest, queued on the app-wide
     * Volley queue with a fixed retry policy.
     */
    public void notifyRecipient(Mensagens mensagens,String tipo) {
        Request<String> imageUploadRequest = new ImageUploadRequest(this, Request.Method.POST,
                "https://notify-server.example/notificamensagem", null, null,tipo,mensagens);

        imageUploadRequest.setRetryPolicy(new FixedRetryPolicy());
        App.requestQueue.add(imageUploadRequest);
    }

}
