package app.chat.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.media.AvatarImageHelper;

import com.elnerel.emoji.TelaLogin;

/**
 * Status selector of the login screen: the chosen status only shows on the avatar here. It is
 * sent with the login (loginUser reads the spinner position).
 */
public class StatusSpinnerListener implements AdapterView.OnItemSelectedListener
{
    public final TelaLogin login;
    public final ImageView statusIcon;

    public StatusSpinnerListener(TelaLogin login , ImageView statusIcon)
    {
        this.login = login;
        this.statusIcon = statusIcon;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView , View view , int i , long l)
    {
        AvatarImageHelper.fadeInWithStatus(i , statusIcon);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
