package app.chat.ui;

import android.animation.Animator;
import android.view.View;

import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaLogin;

/**
 * Ends each loading animation of the login screen by starting the next one while the "logando"
 * panel is still showing, so the dots of showLoading keep counting until the login ends.
 */
public class LoginAnimationListener implements Animator.AnimatorListener
{
    public final TelaLogin login;

    public LoginAnimationListener(TelaLogin login)
    {
        this.login = login;
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        if (!login.isFinishing() && login.findViewById(R.id.logando).getVisibility() == View.VISIBLE)
            login.showLoading(true);
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {
    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {
    }
}
