/*
 * Shows a screen whose clickable view textView45 opens a dialog with two text inputs (tilMotivo
 * and tilExtras) and gives them, with the fragment, to a ReportClickListener on the positive
 * button. sendReport posts a report through the shared Volley queue in App.requestQueue. personId
 * is read from the "pessoaId" argument when the view is built.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.media.FixedRetryPolicy;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.R;

public class ReportFragment extends Fragment {
    /**
     * Stays 0 until onCreateView has read the fragment arguments.
     */
    public int personId;

    public static void sendReport(final ReportFragment fragment, final String motive, final String extras) {
        // A fragment with no context is skipped, so nothing is queued from a detached fragment.
        if (fragment.getContext() != null) {
            // Both listeners are empty, so neither a response nor an error reaches the screen.
            Request<String> reportRequest = new ReportRequest(fragment,
                    Request.Method.POST, "https://api.example/denunciar", response -> {
            }, error -> {
            }, motive, extras);
            reportRequest.setRetryPolicy(new FixedRetryPolicy());
            App.requestQueue.add(reportRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mais, container, false);
        view.findViewById(R.id.textView45).setOnClickListener(clickedView -> {
            // getContext() is called again at click time, so the dialog needs the fragment to
            // still be attached.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), com.fxn.pix.R.style.AppTheme);
            LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = factory.inflate(R.layout.denunciar, null);

            final TextInputLayout motiveInput = dialogView.findViewById(R.id.tilMotivo);
            final TextInputLayout extrasInput = dialogView.findViewById(R.id.tilExtras);

            builder.setView(dialogView);
            builder.setPositiveButton(getResources().getString(R.string.ok), new ReportClickListener(this, motiveInput, extrasInput));
            builder.show();
        });
        //Argumentos
        Bundle args = getArguments();
        personId = args.getInt("pessoaId");

        return view;
    }
}
