/*
 * Shows an image full screen, loaded by Glide from the "path" extra, with an optional caption from
 * the "texto" extra. Tapping the image toggles the top bar and the caption, while touch gestures
 * go to ZoomTouchListener. The caption stays hidden whenever the text is empty.
 */
package com.elnerel.emoji;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.base.util.StringUtil;
import app.gesture.zoom.ZoomTouchListener;
import com.bumptech.glide.Glide;
import app.base.BaseThemedActivity;

public class VisualizarImagem extends BaseThemedActivity {

    public String path;
    public String texto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizar_imagem);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView imageLabel = findViewById(R.id.img);
        // Hiding removes both the bar and the caption. Showing always restores the bar but
        // restores the caption only when there is text, so an empty caption never appears.
        imageLabel.setOnClickListener(view -> {
            if(findViewById(R.id.upBar).getVisibility() == View.VISIBLE){
                findViewById(R.id.upBar).setVisibility(View.GONE);
                findViewById(R.id.textView55).setVisibility(View.GONE);
            }
            else{
                findViewById(R.id.upBar).setVisibility(View.VISIBLE);

                if(!StringUtil.isEmpty(texto)){
                    findViewById(R.id.textView55).setVisibility(View.VISIBLE);
                }

            }
        });
        imageLabel.setOnTouchListener(new ZoomTouchListener(this));

        // Both extras are optional, and a missing one leaves its field null.
        if(getIntent().hasExtra("path")){
            path = getIntent().getExtras().getString("path");
        }
        if(getIntent().hasExtra("texto")){
            texto = getIntent().getExtras().getString("texto");
        }

        if(StringUtil.isEmpty(texto)){
            findViewById(R.id.textView55).setVisibility(View.GONE);
        }
        else ((TextView)findViewById(R.id.textView55)).setText(texto);

        // The image is loaded as a bitmap straight into the same view that the zoom listener acts
        // on.
        Glide.with(this).asBitmap().load(path).into(imageLabel);
    }

    @Override
    public void voltar(View view) {
        finish();
    }
}
