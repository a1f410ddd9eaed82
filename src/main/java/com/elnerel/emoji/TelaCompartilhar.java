package com.elnerel.emoji;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseThemedActivity;
import app.model.UserSession;

import com.elnerel.emoji.Adapters.CompartilharAdapter;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;

import java.util.List;

/**
 * Share target for text and images sent from other apps (ACTION_SEND). Lists the friends with
 * CompartilharAdapter: text (tipo 508) opens the chat with the text typed in, an image (tipo 840)
 * opens TelaPreEnviarImagem for the friend tapped.
 */
public class TelaCompartilhar extends BaseThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_compartilhar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView rcAmigos = findViewById(R.id.rcCompartilhar);
        rcAmigos.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        Intent intent = getIntent();
        new Thread(() -> {
            Banco banco = ChatHelpers.openDatabase(this);
            List<Friends> amigos = banco.friendsDao().getAllFriends();
            banco.close();
            runOnUiThread(() -> {
                CompartilharAdapter adapter;
                if (intent.getType() != null && intent.getType().startsWith("image/")) {
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    adapter = new CompartilharAdapter(this, amigos, Mensagens.IMAGE, uri);
                } else {
                    adapter = new CompartilharAdapter(this, amigos, Mensagens.TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
                }
                rcAmigos.setAdapter(adapter);
                findViewById(R.id.txtCompSemAmigos).setVisibility(amigos.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }).start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyCoverTheme(UserSession.getInstance(this).getScene());
    }
}
