/*
 * Inflates a three-column grid whose adapter holds this fragment's amigos list, then fetches the
 * list once with a GET. The response handler parses the JSON into Pessoa objects, replaces the
 * contents of the list in place and tells the adapter. It then shows the no-friends message only
 * when nothing came back. A failed request is only printed.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.UserSession;
import app.util.StringUtil;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.elnerel.emoji.Adapters.PessoasGrid;
import com.elnerel.emoji.Entidades.Pessoa;
import com.elnerel.emoji.Fragments.PessoaArrayListTypeToken;
import com.elnerel.emoji.R;

import java.util.ArrayList;

/**
 * The friends of the person whose id arrives in the fragment arguments ("pessoaId"), as a grid of
 * PessoasGrid; a tap opens that friend's profile.
 */
public class FriendsFragment extends Fragment {
    public int personId;
    public ArrayList<Pessoa> amigos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_amigos_perfil, container, false);
        // Bundle.getInt gives 0 when the "pessoaId" key is absent.
        personId = getArguments().getInt("pessoaId");

        RecyclerView rcAmigos = view.findViewById(R.id.rcAmigosPerfil);
        rcAmigos.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The adapter keeps this same list object, which is why loadFriends changes its contents
        // and never replaces it.
        rcAmigos.setAdapter(new PessoasGrid(getActivity(), amigos));

        loadFriends(view);
        return view;
    }

    public void loadFriends(View view) {
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://backend.example/amigosdapessoa/" + personId
                        + "?userId=" + UserSession.getInstance(getContext()).getId(), response -> {
            ArrayList<Pessoa> list = new Gson().fromJson(response, new PessoaArrayListTypeToken(this).getType());
            // Clear then addAll, so a reload does not duplicate friends.
            amigos.clear();
            amigos.addAll(list);
            ((RecyclerView) view.findViewById(R.id.rcAmigosPerfil)).getAdapter().notifyDataSetChanged();
            // Set only after a response, so before one arrives the message keeps the visibility
            // from the layout.
            view.findViewById(R.id.txtSemAmigosPerfil).setVisibility(amigos.isEmpty() ? View.VISIBLE : View.GONE);
        }, Throwable::printStackTrace);
        request.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(request);
    }
}
