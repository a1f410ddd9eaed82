package com.elnerel.emoji;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseThemedActivity;
import app.media.AvatarImageHelper;
import app.model.Scene;
import app.model.UserSession;
import app.ui.adapters.FriendPagerAdapter;
import app.util.StringUtil;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.elnerel.emoji.Entidades.Pessoa;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

/**
 * A person's profile: name, photo, phrase and scene, and the tabs of FriendPagerAdapter (that
 * person's friends, and the report page). Someone who isn't a friend can be sent an invite.
 * Started with the "pessoa" extra, or with only the person's "id" (supporters list), in which
 * case the person is fetched from the backend first.
 */
public class TelaPerfil extends BaseThemedActivity {

    public Pessoa pessoa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_perfil);

        if (getIntent().hasExtra("pessoa")) {
            showPessoa(getIntent().getParcelableExtra("pessoa"));
        } else {
            loadPessoa(getIntent().getIntExtra("id", -1));
        }
    }

    public void loadPessoa(int id) {
        String url = "https://backend.example/usuarios/" + id + "?userId=" + UserSession.getInstance(this).getId();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> showPessoa(new Gson().fromJson(response, Pessoa.class)),
                Throwable::printStackTrace);
        request.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(request);
    }

    public void showPessoa(Pessoa pessoa) {
        this.pessoa = pessoa;

        TextView txtNome = findViewById(R.id.txtPerfilNome);
        TextView txtFrase = findViewById(R.id.txtPerfilFrase);
        CircleImageView imgFoto = findViewById(R.id.imgPerfilFoto);
        ImageView imgCover = findViewById(R.id.imgCover);

        txtNome.setText(pessoa.getNome());
        // An empty phrase shows the default greeting, as in the people lists.
        txtFrase.setText(pessoa.getFrase() == null || pessoa.getFrase().isEmpty() ?
                getString(R.string.oi_estou_no_clm) : pessoa.getFrase());
        AvatarImageHelper.loadAvatar(this, imgFoto, pessoa.getFotoRight());

        // The person's scene colours the name and the photo border and fills the cover.
        Scene scene = new Scene(pessoa.getScene());
        txtNome.setTextColor(scene.getCor());
        imgFoto.setBorderColor(scene.getCor());
        AvatarImageHelper.loadItemWithReflection(this, imgCover, scene, false);

        boolean eu = pessoa.getId() == UserSession.getInstance(this).getId();
        findViewById(R.id.btnPerfilConvidar).setVisibility(pessoa.isAmigo() || eu ? View.GONE : View.VISIBLE);

        ViewPager pager = findViewById(R.id.vpPerfil);
        pager.setAdapter(new FriendPagerAdapter(getSupportFragmentManager(), pessoa.isAmigo(), pessoa.getId(),
                pessoa.isAmigo() ? "amigo" : "nao_amigo"));
        TabLayout tabs = findViewById(R.id.tabsPerfil);
        tabs.setupWithViewPager(pager);
        tabs.getTabAt(0).setText(R.string.perfil_tab_amigos);
        tabs.getTabAt(1).setText(R.string.perfil_tab_mais);
        tabs.setSelectedTabIndicatorColor(scene.getCor());
    }

    /**
     * onClick of btnPerfilConvidar: sends a friend invite to this person.
     */
    public void convidar(View v) {
        UserSession session = UserSession.getInstance(this);
        v.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/convidar", response -> {
            Toasty.success(this, getString(R.string.perfil_convite_enviado)).show();
            v.setVisibility(View.GONE);
        }, error -> {
            v.setEnabled(true);
            Toasty.error(this, getString(R.string.perfil_convite_erro)).show();
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("userId", String.valueOf(session.getId()));
                data.put("pessoaId", String.valueOf(pessoa.getId()));
                return data;
            }
        };
        request.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(request);
    }
}
