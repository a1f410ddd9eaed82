/*
 * Sends a text reply typed into a notification's inline reply field. onHandleIntent takes the
 * "reply" text from the RemoteInput results and the friend from the intent, and sendReply builds a
 * Mensagens styled with the color, font and flags saved under "FONTCOLOR" and pushes it to the
 * conversation. When the write completes, it cancels the notification posted under the friend's
 * id, deletes that friend's stored messages from the local database on a separate thread, posts
 * the friend on EventBus, and shows an error toast if the write failed.
 */
package com.elnerel.emoji.Servicos;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import com.elnerel.emoji.Utils.ChatHelpers;

import androidx.annotation.Nullable;
import androidx.core.app.RemoteInput;

import app.data.messages.MessageDao;
import app.model.UserSession;

import com.google.firebase.database.DatabaseReference;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.R;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.EventBus;

import java.util.Objects;

public class ResponderService extends IntentService{
    /**
     * The reply results from the most recently handled intent.
     */
    public Bundle remoteInput;


    public ResponderService() {
        super("name");
    }


    public void sendReply(String msg, Friends friend){
        SharedPreferences sharedPreferences = getSharedPreferences("FONTCOLOR", MODE_PRIVATE);

        Mensagens mensagem = new Mensagens();
        mensagem.setMessage(msg);
        mensagem.setTipo(Mensagens.TEXT);
        int cor = sharedPreferences.getInt("COLOR", Color.parseColor("#1aa18d"));
        int fonte = sharedPreferences.getInt("FONTE", 0);
        boolean riscado = sharedPreferences.getBoolean("RISCADO", false);
        boolean sublinhado = sharedPreferences.getBoolean("SUBLINHADO", false);
        boolean italico = sharedPreferences.getBoolean("ITALICO", false);
        boolean negrito = sharedPreferences.getBoolean("NEGRITO", false);

        mensagem.setDe(UserSession.getInstance(this).getId());
        mensagem.setPara(friend.getId());
        mensagem.setVisualizada(false);
        mensagem.setEnviado(false);
        mensagem.setItalico(italico);
        mensagem.setSublinhado(sublinhado);
        mensagem.setNegrito(negrito);
        mensagem.setParaId(friend.getParaId());
        mensagem.setTime(System.currentTimeMillis());
        mensagem.setColor(cor);
        mensagem.setFont(fonte);
        mensagem.setRiscado(riscado);
        DatabaseReference myRef = ChatHelpers.conversation(friend);
        DatabaseReference newRef = myRef.push();
        // The id comes from the push key before the write, so the stored message carries its own
        // key.
        mensagem.setId(newRef.getKey());
        newRef.setValue(mensagem)
                .addOnCompleteListener(task ->{
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Cancels the notification posted with the friend's id, whether or not the
                    // write succeeded.
                    notificationManager.cancel(friend.getId());
                    // Database work runs off the listener thread; the database is closed only
                    // after the event has been posted.
                    new Thread( () -> {
                        Banco banco = ChatHelpers.openDatabase(getApplicationContext());
                        MessageDao dao = banco.mensagensDao();
                        dao.deleteByDe(friend.getId());
                        EventBus.getDefault().post(friend);
                        banco.close();
                    }).start();
                    // Only the toast depends on the result; the cleanup above runs in both cases.
                    if(!task.isSuccessful())
                        Toasty.error(this, getString(R.string.mensagem_nao_enviada_falha_de_conexao)).show();
                });

    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {

        remoteInput = RemoteInput.getResultsFromIntent(intent);
        // Null when the intent holds no RemoteInput results, and then nothing is sent.
        if(remoteInput != null){
            // Yields null when the results have no "reply" entry.
            String msg = Objects.toString(remoteInput.getCharSequence("reply"), null);
            Friends friend = intent.getParcelableExtra("friend");
            sendReply(msg, friend);
        }
    }

    // Conversation id made of both user ids, the smaller one first.
    public String buildConversationId(int me) {
        // Example: me 7 and a session id of 3 give "3_7"; equal ids take the else branch, e.g.
        // "5_5".
        int user = App.session.getId();
        String id;
        if(me<user){
            id = me+"_"+user;
        }else{
            id = user+"_"+me;
        }
        return id;
    }
}
