package app.chat.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaCriarPropriaScene;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Receives the cropped picture: it becomes the scene's bitmap and is shown in place of the
 * cropper, the button moves on to "criar_cena" (the upload step of criarCena), and the scene
 * colour is derived from the picture.
 */
public class CropImageListener implements CropImageView.OnCropImageCompleteListener
{
    public final TelaCriarPropriaScene scene;
    public final ImageView imgCover;
    public final CropImageView cropped;

    public CropImageListener(TelaCriarPropriaScene scene , ImageView imgCover , CropImageView cropped)
    {
        this.scene = scene;
        this.imgCover = imgCover;
        this.cropped = cropped;
    }

    @Override
    public void onCropImageComplete(CropImageView view , CropImageView.CropResult result)
    {
        imgCover.setImageBitmap(TelaCriarPropriaScene.setBitmap(scene , result.getBitmap()));
        imgCover.setVisibility(View.VISIBLE);
        cropped.setVisibility(View.INVISIBLE);

        Button btnSalvar = scene.findViewById(R.id.btnSalvar);
        btnSalvar.setText(R.string.criar_cena);

        TelaCriarPropriaScene.generatePalette(scene);
    }
}
