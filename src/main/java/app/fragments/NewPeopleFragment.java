/*
 * Binds a horizontal list to the fragment's sugestoes list and asks once, on creation, for the
 * suggestions for the signed-in user's id. The response replaces the list contents in place and
 * refreshes the adapter. It then hides or shows the whole fragment view depending on whether any
 * suggestion came back. Failures are only printed.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.UserSession;
import app.util.StringUtil;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.elnerel.emoji.Adapters.SugestaoPessoasAdapter;
import com.elnerel.emoji.Entidades.Pessoa;
import com.elnerel.emoji.Fragments.PessoaListTypeToken;
import com.elnerel.emoji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * "People you may know" panel of the main screen: the backend's suggestions for the user in a
 * horizontal SugestaoPessoasAdapter. The panel stays hidden while there are none.
 */
public class NewPeopleFragment extends Fragment {
    public ArrayList<Pessoa> sugestoes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_novas_pessoas, container, false);

        RecyclerView rcSugestoes = view.findViewById(R.id.rcNovasPessoas);
        rcSugestoes.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The adapter shares the sugestoes list, so the response handler fills that list in place
        // and never swaps it.
        rcSugestoes.setAdapter(new SugestaoPessoasAdapter(getActivity(), sugestoes));

        loadSuggestions(view);
        return view;
    }

    public void loadSuggestions(View view) {
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://backend.example/sugestoes/" + UserSession.getInstance(getContext()).getId(), response -> {
            List<Pessoa> list = new Gson().fromJson(response, new PessoaListTypeToken(this).getType());
            sugestoes.clear();
            // Clear then addAll, so the adapter sees exactly the latest response.
            sugestoes.addAll(list);
            ((RecyclerView) view.findViewById(R.id.rcNovasPessoas)).getAdapter().notifyDataSetChanged();
            // Sets the visibility of the fragment's root view, so an empty answer hides the entire
            // panel rather than showing an empty list.
            view.setVisibility(sugestoes.isEmpty() ? View.GONE : View.VISIBLE);
        }, Throwable::printStackTrace);
        request.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(request);
    }
}
