package app.model;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.elnerel.emoji.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A profile "scene": a cover image and a colour. Stored and sent as the JSON of toString(), with
 * the fields name, cor and imagem. A built-in scene keeps its drawable id as text in imagem; the
 * user's own scene is named "custom" and keeps the image address there.
 */
public class Scene {

    public String name;
    public int cor;
    public String imagem;

    public Scene(String name, int cor, String imagem) {
        this.name = name;
        this.cor = cor;
        this.imagem = imagem;
    }

    /**
     * Reads a scene from its JSON; null gives the default scene.
     */
    public Scene(String json) {
        Scene scene = fromJson(json);
        this.name = scene.name;
        this.cor = scene.cor;
        this.imagem = scene.imagem;
    }

    /**
     * A null or empty text gives the default scene, so callers can read the colour of a friend
     * that has no cover.
     */
    public static Scene fromJson(String json) {
        Scene scene = new Gson().fromJson(json, Scene.class);
        return scene != null ? scene : getScenes().get(0);
    }

    /**
     * JSON of the first built-in scene.
     */
    public static String getDefaultCover() {
        return getScenes().get(0).toString();
    }

    /**
     * The built-in scenes, in a new list on each call so that callers may add to it.
     */
    public static ArrayList<Scene> getScenes() {
        ArrayList<Scene> scenes = new ArrayList<>();
        scenes.add(new Scene("Praia", 0xFF1AA18D, String.valueOf(R.drawable.cena_praia)));
        scenes.add(new Scene("Noite", 0xFF3F51B5, String.valueOf(R.drawable.cena_noite)));
        scenes.add(new Scene("Floresta", 0xFF388E3C, String.valueOf(R.drawable.cena_floresta)));
        scenes.add(new Scene("Por do sol", 0xFFF57C00, String.valueOf(R.drawable.cena_por_do_sol)));
        scenes.add(new Scene("Flores", 0xFFD81B60, String.valueOf(R.drawable.cena_flores)));
        scenes.add(new Scene("Cidade", 0xFF546E7A, String.valueOf(R.drawable.cena_cidade)));
        return scenes;
    }

    /**
     * Paints the status bar of the activity in the given colour.
     */
    public static void changeActivityColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public String getName() {
        return name;
    }

    public int getCor() {
        return cor;
    }

    public void setCor(int cor) {
        this.cor = cor;
    }

    public String getImagem() {
        return imagem;
    }

    /**
     * The bundled cover of this scene, found by name. The user's own scene, whose image is an
     * address, and any unknown name get the placeholder cover.
     */
    public int getResourceImage() {
        for (Scene scene : getScenes()) {
            if (scene.name.equals(name)) {
                return Integer.parseInt(scene.imagem);
            }
        }
        return R.drawable.testeste;
    }

    /**
     * Two scenes are the same when name and image match; the colour is left out, so a recoloured
     * scene still matches the one it came from.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Scene))
            return false;
        Scene other = (Scene) obj;
        return Objects.equals(name, other.name) && Objects.equals(imagem, other.imagem);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, imagem);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
