package com.elnerel.emoji;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.base.BaseThemedActivity;
import app.model.UserSession;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.auth.FirebaseAuth;

import es.dmoral.toasty.Toasty;

/**
 * Password reset through FirebaseAuth. The login screen passes what was typed there as "email".
 */
public class TelaEsqueceuSenha extends BaseThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_esqueceu_senha);
        EditText edtEmail = findViewById(R.id.edtEsqEmail);
        edtEmail.setText(getIntent().getStringExtra("email"));
    }

    /**
     * onClick of btnEsqEnviar.
     */
    public void enviarEmail(View v) {
        EditText edtEmail = findViewById(R.id.edtEsqEmail);
        String email = edtEmail.getText().toString().trim();
        if (email.isEmpty()) {
            YoYo.with(Techniques.Shake).playOn(edtEmail);
            return;
        }
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Toasty.success(this, getString(R.string.esq_enviado)).show();
                finish();
            } else {
                Toasty.error(this, getString(R.string.esq_erro)).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        applyCoverTheme(UserSession.getInstance(this).getScene());
    }
}
