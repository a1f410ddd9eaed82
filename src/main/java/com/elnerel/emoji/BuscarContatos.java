package com.elnerel.emoji;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseThemedActivity;
import app.model.UserSession;
import app.util.StringUtil;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elnerel.emoji.Adapters.PessoasAdapter;
import com.elnerel.emoji.Entidades.Pessoa;

import java.util.ArrayList;
import java.util.List;

/**
 * People search for the text in the "busca" extra (a name or an e-mail). The backend's answer is
 * shown with PessoasAdapter, whose rows open TelaPerfil.
 */
public class BuscarContatos extends BaseThemedActivity {

    public ArrayList<Object> resultados = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscar_contatos);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String busca = getIntent().getStringExtra("busca");
        getSupportActionBar().setSubtitle(busca);

        RecyclerView rcBusca = findViewById(R.id.rcBusca);
        rcBusca.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rcBusca.setAdapter(new PessoasAdapter(this, resultados));

        buscar(busca);
    }

    public void buscar(String busca) {
        String url = "https://backend.example/usuarios/buscas?nome=" + Uri.encode(busca)
                + "&userId=" + UserSession.getInstance(this).getId();
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            List<Pessoa> pessoas = new Gson().fromJson(response, new TypeToken<List<Pessoa>>() {
            }.getType());
            resultados.clear();
            resultados.addAll(pessoas);
            RecyclerView rcBusca = findViewById(R.id.rcBusca);
            rcBusca.getAdapter().notifyDataSetChanged();
            findViewById(R.id.pbBusca).setVisibility(View.GONE);
            findViewById(R.id.txtBuscaVazia).setVisibility(resultados.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> {
            error.printStackTrace();
            findViewById(R.id.pbBusca).setVisibility(View.GONE);
            findViewById(R.id.txtBuscaVazia).setVisibility(View.VISIBLE);
        });
        request.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(request);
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
