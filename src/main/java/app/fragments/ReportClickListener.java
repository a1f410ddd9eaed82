/*
 * Listener for the report dialog's button that reads the two input fields when pressed and passes
 * their text, with the owning fragment, to ReportFragment.sendReport.
 */
package app.fragments;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputLayout;

/**
 * OK of the report dialog: sends the typed motive and extras.
 */
public class ReportClickListener implements DialogInterface.OnClickListener {
    public final ReportFragment fragment;
    public final TextInputLayout motive;
    public final TextInputLayout extras;

    public ReportClickListener(ReportFragment fragment, TextInputLayout motive, TextInputLayout extras) {
        this.fragment = fragment;
        this.motive = motive;
        this.extras = extras;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read at click time, so what is sent is what the fields hold when the button
        // is pressed.
        ReportFragment.sendReport(fragment, motive.getEditText().getText().toString(),
                extras.getEditText().getText().toString());
    }
}
