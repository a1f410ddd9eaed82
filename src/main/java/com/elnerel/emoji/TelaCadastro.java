package com.elnerel.emoji;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.base.BaseThemedActivity;
import app.model.UserSession;
import app.util.StringUtil;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.auth.FirebaseAuth;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration: the account is created in FirebaseAuth first, then the user (name, e-mail and the
 * account's uid) on the backend. Success goes back to the login screen.
 */
public class TelaCadastro extends BaseThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_cadastro);
    }

    /**
     * onClick of btnCadastrar. An empty field is shaken, as on the login screen.
     */
    public void cadastrar(View v) {
        EditText edtNome = findViewById(R.id.edtCadNome);
        EditText edtEmail = findViewById(R.id.edtCadEmail);
        EditText edtSenha = findViewById(R.id.edtCadSenha);
        String nome = edtNome.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();
        String senha = edtSenha.getText().toString();

        if (nome.isEmpty()) {
            YoYo.with(Techniques.Shake).playOn(edtNome);
        } else if (email.isEmpty()) {
            YoYo.with(Techniques.Shake).playOn(edtEmail);
        } else if (senha.isEmpty()) {
            YoYo.with(Techniques.Shake).playOn(edtSenha);
        } else {
            findViewById(R.id.btnCadastrar).setEnabled(false);
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, senha)
                    .addOnSuccessListener(authResult -> registerOnServer(nome, email,
                            FirebaseAuth.getInstance().getCurrentUser().getUid()))
                    .addOnFailureListener(e -> {
                        findViewById(R.id.btnCadastrar).setEnabled(true);
                        Toasty.error(this, getString(R.string.cad_erro)).show();
                    });
        }
    }

    /**
     * The backend keeps the user under the account's uid, which the login request then finds by
     * e-mail.
     */
    public void registerOnServer(String nome, String email, String uid) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api-server.example/cadastro", response -> {
            Toasty.success(this, getString(R.string.cad_sucesso)).show();
            finish();
        }, error -> {
            findViewById(R.id.btnCadastrar).setEnabled(true);
            Toasty.error(this, getString(R.string.cad_erro)).show();
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("nome", nome);
                data.put("email", email);
                data.put("uid", uid);
                return data;
            }
        };
        request.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyCoverTheme(UserSession.getInstance(this).getScene());
    }
}
