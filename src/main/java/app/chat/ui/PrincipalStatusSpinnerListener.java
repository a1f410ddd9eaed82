package app.chat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import app.media.AvatarImageHelper;
import app.model.UserSession;

import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaLogin;
import com.elnerel.emoji.TelaPrincipal;

import es.dmoral.toasty.Toasty;

/**
 * Status selector: positions 0-3 set the user's status, and any later position starts a logout.
 */
public class PrincipalStatusSpinnerListener implements AdapterView.OnItemSelectedListener
{

    public final ImageView statusIcon;
    public final Spinner statusSpinner;
    public final TelaPrincipal principal;

    public PrincipalStatusSpinnerListener(TelaPrincipal principal , ImageView statusIcon , Spinner statusSpinner)
    {
        this.principal = principal;
        this.statusIcon = statusIcon;
        this.statusSpinner = statusSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView , View view , int i , long l)
    {
        if (i < 4)
        {
            // The first 4 items in the selector are statuses
            AvatarImageHelper.fadeInWithStatus(i , statusIcon);

            // The position index itself is stored as the status value, so the order of the first
            // four spinner items must match the status codes.
            TelaPrincipal.getCurrentUser(principal).updateStatus(principal , i);
        } else
        {
            // Any later item means logout; on failure the previous status is selected again
            Toasty.error(principal , R.string.fazendo_logout).show();

            UserSession user = TelaPrincipal.getCurrentUser(principal);
            // On success, CLEAR_TASK with NEW_TASK drops every screen of the task, so back cannot
            // return here after logout. finish() also closes this activity.
            user.removeUser(principal , () -> {
                principal
                        .startActivity(new Intent(principal , TelaLogin.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                principal.finish();
            } , () -> {
                // Passing false reselects the stored status without an animation.
                statusSpinner.setSelection(TelaPrincipal.getCurrentUser(principal).getStatus() , false);
                Toasty.error(principal , principal.getString(R.string.algo_deu_errado)).show();
            });
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
