package app.fragments;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.model.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POST of a report: the motive and extras typed in the dialog, the reported person (the
 * fragment's personId) and the signed-in user.
 */
public class ReportRequest extends StringRequest {
    public final ReportFragment fragment;
    public final String motive;
    public final String extras;

    public ReportRequest(ReportFragment fragment, int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener, String motive, String extras) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
        this.motive = motive;
        this.extras = extras;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("motivo", motive);
        params.put("extras", extras);
        params.put("pessoaId", String.valueOf(fragment.personId));
        params.put("userId", String.valueOf(UserSession.getInstance(fragment.getContext()).getId()));
        return params;
    }
}
