/*
 * Sends picked files to one friend as document messages. onHandleIntent reads the friend and the
 * list, and sendDocuments builds a DocumentMessage for each file with the stored text colour.
 * sendDocumentMessage uploads each file before any message exists in the database. Only after a
 * successful upload does it take a push key as the message id, write the message to the
 * conversation and add a notification entry under notificationRequests in the Realtime Database.
 * Nothing is stored in Room or posted on EventBus here.
 */
package com.elnerel.emoji.Servicos;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import app.model.UserSession;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.elnerel.emoji.Entidades.DocumentMessage;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EnviarDocumentos extends IntentService {

    /**
     * Set by onHandleIntent for the intent being handled.
     */
    public Friends friend;
    public ArrayList<NormalFile> documentFiles;

    public EnviarDocumentos() {
        super("enviandodocumentos");
    }

    public void sendDocuments() {
        ArrayList<DocumentMessage> documentsPaths = new ArrayList<>();
        for (NormalFile file: documentFiles) {
            DocumentMessage documentMessage;
            documentMessage = new DocumentMessage();
            documentMessage.setName(file.name);
            documentMessage.setPathEnviado(file.path);
            documentMessage.setSize(file.size);
            // Extension without a dot, such as "pdf"; after the upload it is replaced by the
            // dotted form.
            documentMessage.setExtension(MimeTypeMap.getFileExtensionFromUrl(file.path));
            // The MIME type comes from the picker entry itself, not from the extension.
            documentMessage.setMimeType(file.mimeType);
            documentsPaths.add(documentMessage);
        }
        SharedPreferences preferences = getSharedPreferences("FONTCOLOR", MODE_PRIVATE);
        int colorCurrentText = preferences.getInt("COLOR", Color.parseColor("#1aa18d"));
        for (DocumentMessage documentMessage: documentsPaths) {
            sendDocumentMessage(documentMessage,colorCurrentText);
        }
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {

        friend = intent.getParcelableExtra("friend");
        documentFiles = intent.getParcelableArrayListExtra("list");
        sendDocuments();
    }

    public void sendDocumentMessage(DocumentMessage documentMessage, int colorCurrentText) {
        Mensagens mensagens = new Mensagens();

        mensagens.setDe(UserSession.getInstance(this).getId());
        mensagens.setPara(friend.getId());
        mensagens.setMessage(documentMessage.toString());
        mensagens.setTipo(Mensagens.FILE);
        mensagens.setColor(colorCurrentText);
        mensagens.setEnviado(false);
        mensagens.setVisualizada(false);
        mensagens.setTime(System.currentTimeMillis());
        mensagens.setParaId(friend.getParaId());

        DatabaseReference userMessages = ChatHelpers.conversation(friend);

        // The storage object is named by a push key taken only for that purpose, under an "images"
        // folder; the message id comes from a second push after the upload, so the two keys
        // differ.
        StorageReference firebaseStorage = FirebaseStorage.getInstance().getReference().child(mensagens.getParaId()).child("images").child(userMessages.push().getKey());
        File file = new File(documentMessage.getPathEnviado());
        // On failure nothing is written to the conversation and no notification is added.
        firebaseStorage.putFile(Uri.fromFile(file)).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                documentMessage.setUrl(firebaseStorage.getPath());
                // Keeps the dot: "/sd/a.b.pdf" gives ".pdf", which replaces the extension set
                // before the upload. A name without a dot gives "".
                int dot = file.getName().lastIndexOf(".");
                String ext = dot < 0 ? "" : file.getName().substring(dot);
                documentMessage.setExtension(ext);
                mensagens.setMessage(documentMessage.toString());
                // The id is taken only now, so a failed upload leaves nothing in the conversation.
                DatabaseReference mensagemAmigo = userMessages.push();
                mensagens.setId(mensagemAmigo.getKey());
                mensagemAmigo.setValue(mensagens);
                // The friend's id goes in as the userName entry of the notification.
                sendPushNotification(String.valueOf(friend.getId()),mensagens,"file");
            }
        });
    }


    /**
     * Adds one entry under notificationRequests with a new push key, holding the message id, the
     * type, the payload, the sender and the formatting flags. The sender comes from the session,
     * which equals mensagens.getDe() as set in sendDocumentMessage.
     */
    public void sendPushNotification(String userName,Mensagens mensagens,String tipoArquivo) {
        //Enviando notificação push
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("notificationRequests");
        HashMap<String, Object> notificacao = new HashMap<>();
        notificacao.put("id", mensagens.getId());
        notificacao.put("tipo",tipoArquivo);
        notificacao.put("mensagem",mensagens.getMessage());
        notificacao.put("de", UserSession.getInstance(getApplicationContext()).getId());
        notificacao.put("cor",mensagens.getColor());
        notificacao.put("sublinhado",mensagens.isSublinhado());
        notificacao.put("riscado",mensagens.isRiscado());
        notificacao.put("negrito",mensagens.isNegrito());
        notificacao.put("fonte",mensagens.getFont());
        notificacao.put("italico",mensagens.isItalico());
        notificacao.put("userName",userName);
        databaseReference.push().setValue(notificacao);
    }
}
