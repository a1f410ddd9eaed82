/*
 * Drives the main contact screen: a profile header, a friends list and a favorites list built from
 * the local Room database, and a friend-invite banner fed by an HTTP count, all kept current from
 * EventBus events and Firebase Realtime Database listeners. reloadFriendsList reads the database
 * on a worker thread and installs new FriendsAdapter instances on the UI thread. amigoAdapter and
 * favoritoAdapter are the shared state that the event handlers edit in place, and those handlers
 * return early while the adapters are null. Message snapshots are stored by handleMessageSnapshot
 * and reposted on the bus to novaMensagem, which grows the unread lists. onResume attaches the
 * friends listener and refresh handler that onPause detaches, and onCreate registers the bus
 * subscriptions that onDestroy removes.
 */
package com.elnerel.emoji;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.main.FriendsChildListener;
import app.chat.ui.FriendsValueListener;
import app.chat.ui.PrincipalStatusSpinnerListener;
import app.base.BaseThemedActivity;
import app.events.FriendsChangedEvent;
import app.events.UserChangedEvent;
import app.fragments.NewPeopleFragment;
import app.model.ChatState;
import app.model.UserSession;
import app.media.AvatarImageHelper;
import app.media.FixedRetryPolicy;

import app.common.base.util.StringUtil;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elnerel.emoji.Adapters.FriendsAdapter;
import com.elnerel.emoji.Adapters.StatusAdapter;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.FriendsRequest;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Views.TextViewCLM;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;

/**
 * Activity for the main screen that also acts as the click handler, dispatching on view id in
 * onClick; the search box calls onClick directly when Enter is pressed.
 */
public class TelaPrincipal extends BaseThemedActivity implements View.OnClickListener {

    /**
     * Adapters for the main and favorites lists. A reloadFriendsList that finds at least one
     * friend replaces the main one, and replaces the favorites one only while favorites are shown;
     * both are null until then, which the event handlers check before touching them.
     */
    public FriendsAdapter amigoAdapter, favoritoAdapter;

    /**
     * Child listener on the user's events node: created in onResume when null, then detached and
     * nulled in onPause, so each resume attaches a fresh one.
     */
    public ChildEventListener friendsListener;

    /**
     * Session of the signed-in user, assigned in onCreate before loadInvites and before the bus
     * registration, both of which lead to code that reads it.
     */
    public UserSession currentUser;
    /**
     * Kept as a field because reloadFriendsList and friendUpdated toggle its visibility after
     * setup.
     */
    public RecyclerView recyclerFavoritos;

    /**
     * Sets both recycler views up as vertical lists with no item animation, fixed size and nested
     * scrolling off, so they scroll with the surrounding layout; it also makes Enter or D-pad
     * center on the search box behave like a search click.
     */
    public void setupLists() {
        RecyclerView recyclerAmigos = findViewById(R.id.rcAmigos);
        recyclerAmigos.setItemAnimator(null);
        recyclerAmigos.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerAmigos.setHasFixedSize(true);
        recyclerAmigos.setNestedScrollingEnabled(false);
        recyclerFavoritos = findViewById(R.id.rcFavoritos);
        recyclerAmigos.setItemAnimator(null);
        recyclerFavoritos.setItemAnimator(null);
        recyclerFavoritos.setHasFixedSize(true);
        recyclerFavoritos.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerFavoritos.setNestedScrollingEnabled(false);
        EditText edtProcurar = findViewById(R.id.edtProcurar);
        // Only the key-down event triggers the search, so a single press does not search twice;
        // returning true consumes the key, and every other key falls through with false.
        edtProcurar.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        onClick(findViewById(R.id.edtProcurar));
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });
    }

    /**
     * Opens the app's store page through an ACTION_VIEW intent; the dialog in onCreate calls it
     * with a null view.
     */
    public void baixar(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.messenger"));
        startActivity(intent);
    }

    /**
     * Runs on an EventBus background thread, which is why it can query the database directly and
     * sends every view change through runOnUiThread. EventBus delivers subclass events to
     * superclass subscribers by default, so FriendsRequest posts also arrive here; they are
     * dropped because recebiSolicitacoes handles them.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void friendUpdated(Friends friend) {
        if (amigoAdapter != null) {
            if (amigoAdapter.getFriendsList() == null) {
                return;
            }
            if (friend instanceof FriendsRequest) {
                return;
            }
            // The unread messages are reloaded from storage before the swap, so the replacement
            // row shows the stored unread list rather than whatever list the event object arrived
            // with.
            Banco banco = ChatHelpers.openDatabase(this);
            List<Mensagens> mensagens = banco.mensagensDao().getUnreadByDe(friend.getId());
            friend.setNaoLidas(mensagens);
            banco.close();
            runOnUiThread(() -> {
                // indexOf depends on Friends equality. A friend missing from the current list
                // gives -1 and is skipped, not inserted.
                int index = amigoAdapter.getFriendsList().indexOf(friend);
                if (index != -1) {
                    amigoAdapter.getFriendsList().set(index, friend);
                    amigoAdapter.notifyItemChanged(index);
                }
                if (favoritoAdapter == null) {
                    return;
                }
                // A friend already among the favorites is replaced in place. A friend not in that
                // list but now marked favorite is appended, and the empty-state label is then
                // hidden.
                if (favoritoAdapter.getFriendsList().contains(friend)) {
                    if (favoritoAdapter.getFriendsList().isEmpty()) {
                        findViewById(R.id.txtSemFavoritos).setVisibility(View.VISIBLE);
                        recyclerFavoritos.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.txtSemFavoritos).setVisibility(View.GONE);
                        recyclerFavoritos.setVisibility(View.VISIBLE);
                        int indexFav = favoritoAdapter.getFriendsList().indexOf(friend);
                        favoritoAdapter.getFriendsList().set(indexFav, friend);
                        favoritoAdapter.notifyItemChanged(indexFav);
                    }
                } else {
                    if (friend.isFavorite()) {
                        favoritoAdapter.getFriendsList().add(friend);
                        if (favoritoAdapter.getFriendsList().isEmpty()) {
                            findViewById(R.id.txtSemFavoritos).setVisibility(View.VISIBLE);
                            recyclerFavoritos.setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.txtSemFavoritos).setVisibility(View.GONE);
                            recyclerFavoritos.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the header from currentUser and tints the action buttons and headings with the theme
     * color. It runs on every resume and again when settings return with request code 428, so
     * changes made there appear.
     */
    public void setupProfileViews() {
        TextViewCLM txtFrase = findViewById(R.id.txtFrase);
        Spinner spnStatus = findViewById(R.id.spnStatus);
        TextView txtNome = findViewById(R.id.txtNome);
        ImageView frameImage = findViewById(R.id.frameImg);

        txtNome.setText(currentUser.getNome());
        applyPhraseStyle(currentUser.getFrase());

        AvatarImageHelper.loadAvatarWithStatus(this, frameImage, currentUser.getFotoRight(), currentUser.getStatus());

        String[] status = new String[]{
                getResources().getString(R.string.disponivel),
                getResources().getString(R.string.Ocupado),
                getResources().getString(R.string.Ausente),
                getResources().getString(R.string.Invisivel),
                getString(R.string.sair)
        };

        spnStatus.setAdapter(new StatusAdapter(false, this, R.layout.item_status_entrar, R.id.txtNome, status));
        // The stored status is used directly as the spinner position, so it must fall within the
        // five entries above, 0 to 4.
        spnStatus.setSelection(currentUser.getStatus(), false);
        // The listener is attached after the initial selection is set, and onPause detaches it
        // again.
        spnStatus.setOnItemSelectedListener(new PrincipalStatusSpinnerListener(this, frameImage, spnStatus));

        ImageButton btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(v -> showAddContactDialog());

        btnAdd.setColorFilter(getThemeColor(), PorterDuff.Mode.SRC_ATOP);

        // The tint applied to btnAdd is read back and reused for the other three buttons so that
        // all of them carry the same filter.
        ColorFilter filter = btnAdd.getColorFilter();
        ((ImageButton) findViewById(R.id.btnExibicoes)).setColorFilter(filter);
        ((ImageButton) findViewById(R.id.btnConfiguracoes)).setColorFilter(filter);
        ((ImageButton) findViewById(R.id.btnProcurar)).setColorFilter(filter);
        ((TextView) findViewById(R.id.txtSemFavoritos)).setCompoundDrawablesWithIntrinsicBounds(btnAdd.getBackground(), null, null, null);

        EditText procurar = findViewById(R.id.edtProcurar);
        // The search box background is tinted with the theme color before it is set on the field.
        Drawable d = getResources().getDrawable(R.drawable.edittext_principal);
        d.setColorFilter(getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        procurar.setBackground(d);
        ((TextView) findViewById(R.id.textView10)).setTextColor(getThemeColor());
        ((TextView) findViewById(R.id.textView12)).setTextColor(getThemeColor());
        ((TextView) findViewById(R.id.textView15)).setTextColor(getThemeColor());

        ((TextView) findViewById(R.id.txtFavoritos)).setTextColor(getThemeColor());
        ((TextView) findViewById(R.id.txtAmigos)).setTextColor(getThemeColor());

        ((TextView) findViewById(R.id.textView10)).setTextColor(getThemeColor());
        ((TextView) findViewById(R.id.txtGrupos)).setTextColor(getThemeColor());

    }

    /**
     * Fetches the friend list from the backend and merges it into the local database. Volley
     * delivers the response on the main thread, and Room rejects main-thread queries by default,
     * so the merge runs on a new thread. Friends not yet stored, judged by equality, are inserted
     * and their push topic subscribed; friends already stored get their profile fields updated.
     * The lists are then rebuilt on the UI thread, and request errors are only printed.
     */
    public void loadFriends() {
        String url = "https://chat-backend.example/amigos/" + currentUser.getId();
        StringRequest requestfriends = new StringRequest(Request.Method.GET, url, response -> new Thread(() -> {
            Banco banco = Room.databaseBuilder(this, Banco.class, "amigos").build();
            List<Friends> amigos = banco.friendsDao().getAllFriends();
            ArrayList<Friends> friendsTemp = new Gson().fromJson(response, new TypeToken<List<Friends>>() {
            }.getType());
            for (Friends ami : friendsTemp) {
                if (!amigos.contains(ami)) {
                    // Topic name is the prefix plus the friend's id; for example, id 42 subscribes
                    // to user_friends_42.
                    FirebaseMessaging.getInstance().subscribeToTopic("user_friends_" + ami.getId());
                    banco.friendsDao().insert(ami);
                } else {
                    banco.friendsDao().updateProfile(ami.getId(), ami.getUid(), ami.getFrase(), ami.getName(), ami.getFoto(), ami.getStatus(), ami.getCoverPic());
                }
            }
            banco.close();
            runOnUiThread(() -> reloadFriendsList(true));
        }).start(), Throwable::printStackTrace);

        // The request goes on the app-wide queue held in App.
        requestfriends.setRetryPolicy(new FixedRetryPolicy());
        App.requestQueue.add(requestfriends);
    }

    /**
     * Asks the backend for the number of pending invites and shows the invite banner only when
     * that number is above zero. Both success and failure stop the pull-to-refresh spinner, so
     * this call is what ends a refresh started by the handler set in onResume.
     */
    public void loadInvites() {
        final LinearLayout layoutConvites = findViewById(R.id.convites);
        final SwipeRefreshLayout swp = findViewById(R.id.swp);
        String url = "https://chat-backend.example/convitescount/" + currentUser.getId();
        StringRequest requestquantidadeconvites = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A body without an integer quantidade throws JSONException, which is printed and
                // leaves the banner as it was.
                int c = jsonObject.getInt("quantidade");
                TextView txtconvites = findViewById(R.id.txtConvites);
                if (c > 0) {
                    layoutConvites.setVisibility(View.VISIBLE);
                    // Every %s in the template becomes the count, so with 3 invites the
                    // placeholder reads 3.
                    String cont = getResources().getString(R.string.voc_tem_convite_de_amizade).
                            replaceAll("%s", String.valueOf(c));

                    txtconvites.setText(cont);
                } else {
                    layoutConvites.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (swp.isRefreshing()) {
                swp.setRefreshing(false);
            }

        }, error -> {
            // A network failure hides the banner rather than showing a stale count.
            layoutConvites.setVisibility(View.GONE);
            if (swp.isRefreshing()) {
                swp.setRefreshing(false);
            }
            error.printStackTrace();
        });

        requestquantidadeconvites.setRetryPolicy(new FixedRetryPolicy());
        App.requestQueue.add(requestquantidadeconvites);
    }

    /**
     * Reapplies the phrase from currentUser without reading the event, so the session object must
     * already hold the new phrase when this event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myProfileChange(UserChangedEvent event){
        applyPhraseStyle(currentUser.getFrase());
    }

    /**
     * Receives the messages that handleMessageSnapshot stored and reposted. On the main thread it
     * appends the message to the unread list of the first friend whose id equals the sender, then
     * refreshes that row in both lists. reloadFriendsList makes the favorites entries the same
     * objects as the main list's, so the single append updates both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void novaMensagem(Mensagens mensagem) {
        if (amigoAdapter == null) {
            return;
        }
        for (Friends item : amigoAdapter.getFriendsList()) {
            if (item.getId() == mensagem.getDe()) {
                item.getNaoLidas().add(mensagem);
                if (favoritoAdapter != null) {
                    if (favoritoAdapter.getFriendsList() != null) {
                        if (favoritoAdapter.getFriendsList().contains(item)) {
                            int index = favoritoAdapter.getFriendsList().indexOf(item);
                            favoritoAdapter.getFriendsList().set(index, item);
                            favoritoAdapter.notifyItemChanged(favoritoAdapter.getFriendsList().indexOf(item));
                        }
                    }
                }
                amigoAdapter.notifyItemChanged(amigoAdapter.getFriendsList().indexOf(item));
                break;
            }
        }
    }

    /**
     * Each request code matches a screen opened from onClick: 22 (invites) refreshes the banner,
     * 562 (display settings) rebuilds the lists and 428 (settings) redraws the header. The result
     * code and data are not read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 22: {
                loadInvites();
                break;
            }
            case 562: {
                reloadFriendsList(false);
                break;
            }
            case 428: {
                setupProfileViews();
                break;
            }
        }
    }

    /**
     * Any view id not listed falls to the default and opens TelaConfiguracoes. Putting default
     * first in a Java switch does not change which case matches.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default: {
                startActivityForResult(new Intent(this, TelaConfiguracoes.class), 428);
                break;
            }
            case R.id.btnExibicoes: {
                startActivityForResult(new Intent(this, ConfiguracaoExibicao.class), 562);
                break;
            }
            // The box is cleared before the search screen opens, so it is empty on return; an
            // empty query is still passed on.
            case R.id.edtProcurar:
            case R.id.btnProcurar: {
                EditText procurarContato = findViewById(R.id.edtProcurar);
                String busca = procurarContato.getText().toString();
                procurarContato.setText("");
                openSearch(busca);
                break;
            }
            case R.id.convites: {
                // The banner's current text is handed to the invites screen, and returning from it
                // refreshes the count through request code 22.
                startActivityForResult(new Intent(this, TelaSocitacaoAmizade.class).
                        putExtra("texto", ((TextView) findViewById(R.id.txtConvites)).getText()), 22);
                break;
            }
            case R.id.txtFrase: {
                startActivity(new Intent(this, TelaMeuPerfil.class).putExtra("frase", true));
                break;
            }
        }
    }

    /**
     * Order matters here: the lists are configured and currentUser is set before loadInvites and
     * the bus registration. Registration also delivers any pending sticky FriendsChangedEvent at
     * once, which needs the session and the recycler fields to be in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();

        // From Lollipop on, the status bar is made transparent and the navigation bar tinted;
        // KitKat only gets the translucent flag. Together with the LAYOUT_FULLSCREEN flag below,
        // this lets the content draw behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(getThemeColor());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.tela_principal_teste);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setupLists();

        currentUser = UserSession.getInstance(this);

        loadInvites();

        EventBus.getDefault().register(this);

        // The stored friend count is read off the main thread and decides which container receives
        // the NewPeopleFragment: newsFrameFriend when at least one friend is stored,
        // newsFrameNoFriend when there are none.
        new Thread(() -> {
            Banco banco = ChatHelpers.openDatabase(this);
            int count = banco.friendsDao().count();
            banco.close();
            runOnUiThread(() -> {
                FrameLayout frameLayout;
                if (count > 0) {
                    frameLayout = findViewById(R.id.newsFrameFriend);
                } else {
                    frameLayout = findViewById(R.id.newsFrameNoFriend);
                }
                NewPeopleFragment fragment = new NewPeopleFragment();
                // The commit may run after the activity has saved its state, which a plain commit
                // would reject with an exception.
                getSupportFragmentManager().beginTransaction().add(frameLayout.getId(), fragment).commitAllowingStateLoss();
            });
        }).start();

        // This check runs only when the package name differs from the one compared here.
        if (!getPackageName().equals("com.example.messenger")) {
            // Verifica se a página do app na Play Store existe
            new Thread(() -> {
                try {
                    // ignoreHttpErrors makes jsoup return a 404 response instead of throwing, so
                    // the status can be tested. A timeout after 30 seconds, or any other IO
                    // failure, is only printed and shows nothing.
                    Connection.Response conn = HttpConnection.connect("https://play.google.com/store/apps/details?id=com.elnerel.emoji&hl=pt")
                            .timeout(30000)
                            .ignoreHttpErrors(true)
                            .execute();
                    runOnUiThread(() -> {
                        if (conn.statusCode() == 404) {
                            // The dialog cannot be dismissed with back or an outside tap, so the
                            // user either opens the download page or the activity finishes.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Oops...");
                            builder.setMessage(getString(R.string.como_usar_clm));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(R.string.baixar), (dialogInterface, i) -> baixar(null));
                            builder.setNegativeButton(getString(R.string.cancelar), (dialogInterface, i) -> finish());
                            builder.show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Pairs with the registration in onCreate so the bus holds no reference to a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Detaches what onResume attaches: the spinner and refresh listeners and the friends child
     * listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        Spinner spnStatus = findViewById(R.id.spnStatus);
        spnStatus.setOnItemSelectedListener(null);
        SwipeRefreshLayout swp = findViewById(R.id.swp);
        swp.setOnRefreshListener(null);

        if (friendsListener != null) {
            // The reference is rebuilt from the same ids onResume used, and the field is nulled so
            // the next resume creates a new listener.
            DatabaseReference friendsUserRef = ChatHelpers.events(currentUser.getId(), currentUser.getUid());
            friendsUserRef.removeEventListener(friendsListener);
            friendsListener = null;
        }
    }

    /**
     * Refreshes the cover, the lists and the header each time the screen returns, then reattaches
     * the listeners that onPause removed. The argument is true only while no friends adapter
     * exists yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImageView imageView = findViewById(R.id.imgCover);
        AvatarImageHelper.loadItemWithReflection(this, imageView, currentUser.getScene(), false);
        reloadFriendsList(amigoAdapter == null);
        setupProfileViews();
        applyPhraseStyle(currentUser.getFrase());

        SwipeRefreshLayout swp = findViewById(R.id.swp);

        // Pull-to-refresh reloads from the backend: loadInvites' callbacks end the spinner, and
        // loadFriends rebuilds the lists once its data is merged.
        swp.setOnRefreshListener(() -> {
            loadFriends();
            loadInvites();
        });
        // The spinner cycles through the theme color and versions of it made darker and lighter by
        // a 0.8 factor.
        swp.setColorSchemeColors(getThemeColor(), ChatHelpers.darker(getThemeColor(), 0.8f), ChatHelpers.lighter(getThemeColor(), 0.8f));

        if (friendsListener == null) {
            friendsListener = new FriendsChildListener(this);
        }

        // Added on every resume; onPause removed the previous listener, so only one is attached at
        // any time.
        ChatHelpers.events(currentUser.getId(), currentUser.getUid()).addChildEventListener(friendsListener);
    }

    /**
     * A new friend request arriving on the bus refreshes the invite count shown in the banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recebiSolicitacoes(FriendsRequest fp) {
        loadInvites();
    }

    /**
     * Sticky, so a change posted while this screen was not registered is still delivered when it
     * registers. Removing the sticky event at once keeps it from being handled again at the next
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateFriendsList(FriendsChangedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        loadInvites();
        reloadFriendsList(false);
    }

    /**
     * Consumes typing-indicator nodes. Values that cannot be read, and values whose timeSented is
     * 10000 or more, are deleted and ignored, so 9999 passes and 10000 does not. A TYPING state
     * from a friend in the list sets that friend's digitando flag in both lists, refreshes the
     * rows and deletes the node so it is acted on once. Nodes from senders not in the list, and
     * every node while no adapter exists, stay in place.
     */
    public final void handleTypingSnapshot(DataSnapshot dataSnapshot) {
        ChatState chatState;
        try {
            chatState = dataSnapshot.getValue(ChatState.class);
        } catch (Exception e) {
            dataSnapshot.getRef().removeValue();
            return; // Ignorar estado digitando.
        }
        if (chatState.getTimeSented() >= (1000 * 10)) {
            dataSnapshot.getRef().removeValue();
            return; // Mensagem antiga.
        }
        if (amigoAdapter == null) {
            return;
        }
        for (Friends friend : amigoAdapter.getFriendsList()) {
            if (friend.getId() == chatState.getDe() && chatState.getTipo() == ChatState.TYPING) {
                int position = amigoAdapter.getFriendsList().indexOf(friend);
                if (amigoAdapter != null && amigoAdapter.getFriendsList() != null) {
                    amigoAdapter.getFriendsList().get(position).setDigitando(chatState.isTyping());
                    amigoAdapter.notifyItemChanged(position);
                }
                // Comes out as -1 when the favorites list is absent or does not contain the
                // friend, which skips the favorites update.
                int favPosition = favoritoAdapter != null && favoritoAdapter.getFriendsList() != null ? favoritoAdapter.getFriendsList().indexOf(friend) : -1;
                if (favPosition != -1) {
                    favoritoAdapter.getFriendsList().get(favPosition).setDigitando(chatState.isTyping());
                    favoritoAdapter.notifyItemChanged(favPosition);
                }
                dataSnapshot.getRef().removeValue();
                break;
            }
        }
    }

    /**
     * Rebuilds both lists from the local database according to the DESIGN preferences. The
     * sections are shown or hidden first on the calling thread. A worker thread then loads the
     * friends (all of them, or only visible ones when offline friends are hidden), the favorites
     * and each friend's unread messages. Finally the UI thread sorts the friends, creates the
     * adapters and starts a one-time read of each conversation. With no friends it shows the
     * empty-state view and leaves the existing adapters unchanged.
     */
    public void reloadFriendsList(final boolean firstRun) {

        final SharedPreferences sp = getSharedPreferences("DESIGN", Context.MODE_PRIVATE);

        // Each flag defaults to true, so every section shows until the user turns it off.
        boolean mostrarFavoritos = sp.getBoolean("mostrar_favoritos", true);
        boolean mostrarGrupos = sp.getBoolean("mostrar_grupos", true);
        boolean mostrarOffline = sp.getBoolean("mostrar_offline", true);

        if (!mostrarFavoritos) {
            findViewById(R.id.cabFav).setVisibility(View.GONE);
            recyclerFavoritos.setVisibility(View.GONE);
            findViewById(R.id.txtSemFavoritos).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cabFav).setVisibility(View.VISIBLE);
            recyclerFavoritos.setVisibility(View.VISIBLE);
        }


        if (!mostrarGrupos) {
            findViewById(R.id.rcGroups).setVisibility(View.GONE);
            findViewById(R.id.cabGrup).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rcGroups).setVisibility(View.VISIBLE);
            findViewById(R.id.cabGrup).setVisibility(View.VISIBLE);
        }


        new Thread(() -> {
            Banco database = ChatHelpers.openDatabase(this);


            List<Friends> friendsList = new ArrayList<>(mostrarOffline ? database.friendsDao().getAllFriends() : database.friendsDao().getVisibleFriends());

            List<Friends> friendsFav = new ArrayList<>(database.friendsDao().getFavorites());

            // The database is closed on this early return too, and no adapter is replaced.
            if (friendsList.isEmpty()) {
                database.close();
                runOnUiThread(() -> {
                    findViewById(R.id.semAmigos).setVisibility(View.VISIBLE);
                    findViewById(R.id.comContatos).setVisibility(View.GONE);
                });
                return;
            }

            int online = 0;

            for (final Friends ami : friendsList) {

                List<Mensagens> mensagens = database.mensagensDao().getUnreadByDe(ami.getId());
                ami.setNaoLidas(mensagens);

                // Any status other than 3 adds to the online count. For example, four friends with
                // statuses 0, 1, 3 and 2 give 3, which the header shows as (3/4).
                if (ami.getStatus() != 3) {
                    online++;
                }

                // Favorites equal to a friend in the main list are replaced by that same instance.
                // Unread messages set on it then appear in both lists, and later in-place edits by
                // novaMensagem and handleTypingSnapshot reach both.
                if (friendsFav.contains(ami)) {
                    int index = friendsFav.indexOf(ami);
                    friendsFav.set(index, ami);
                }
            }
            database.close();
            int finalOnline = online;
            runOnUiThread(() -> {

                findViewById(R.id.semAmigos).setVisibility(View.GONE);
                findViewById(R.id.comContatos).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.txtAmigos)).setText(MessageFormat.format("  ({0}/{1})", finalOnline, friendsList.size()));

                // ordenar stores the id of the chosen radio button. When it is unset or equals
                // rbStatus, friends sort by ascending status; otherwise they sort by displayed
                // name using case-sensitive String comparison.
                if (sp.getInt("ordenar", R.id.rbStatus) == R.id.rbStatus) {
                    Collections.sort(friendsList, (a, b) -> Integer.compare(a.getStatus(), b.getStatus()));
                } else {
                    Collections.sort(friendsList, (a, b) -> a.getNameToShow().compareTo(b.getNameToShow()));
                }

                // tipo_amigos and tipo_fav choose the row model given to each adapter; the literal
                // defaults apply when nothing is saved.
                int model = sp.getInt("tipo_amigos", 236);
                RecyclerView recyclerView = findViewById(R.id.rcAmigos);
                amigoAdapter = new FriendsAdapter(this, model, friendsList);
                recyclerView.setAdapter(amigoAdapter);

                // The favorites adapter is replaced only while favorites are shown; otherwise
                // favoritoAdapter keeps its earlier value, which may be null.
                if (mostrarFavoritos) {
                    ((TextView) findViewById(R.id.txtFavoritos)).setText(MessageFormat.format("  ({0}/{1})", 0, friendsFav.size()));
                    model = sp.getInt("tipo_fav", 526);
                    favoritoAdapter = new FriendsAdapter(this, model, friendsFav);
                    recyclerFavoritos.setAdapter(favoritoAdapter);
                    if (friendsFav.isEmpty()) {
                        findViewById(R.id.txtSemFavoritos).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.txtSemFavoritos).setVisibility(View.GONE);
                    }
                }

                // The friends' messages are read once these friends are the adapter's, so that a
                // new one (novaMensagem) is counted on the list shown and not on the one replaced.
                for (final Friends ami : friendsList) {
                    DatabaseReference friendRef = ChatHelpers.conversation(ami);

                    // keepSynced keeps this conversation cached and updated locally even without
                    // an active listener, so later reads can be served from the cache.
                    friendRef.keepSynced(true);

                    Query query = friendRef.orderByChild("time");

                    // Each friend gets its own single read of the conversation ordered by time,
                    // handed to FriendsValueListener along with the friend and the reference.
                    query.addListenerForSingleValueEvent(new FriendsValueListener(this, ami, friendRef));
                }
            });
        }).start();
    }

    /**
     * Static accessor for the session held by the given activity.
     */
    public static UserSession getCurrentUser(TelaPrincipal principal) {
        return principal.currentUser;
    }

    /**
     * Static entry point that forwards a friend's message snapshot to handleMessageSnapshot on the
     * given activity.
     */
    public static void handleFriendSnapshot(TelaPrincipal principal, Friends amigo, DataSnapshot dataSnapshot) {
        principal.handleMessageSnapshot(amigo, dataSnapshot);
    }

    /**
     * Filters an incoming message snapshot before counting it. It skips a null value, an invalid
     * id, a message sent by the signed-in user and a message already in the friend's unread list,
     * compared by Mensagens equality. The rest is checked against storage on a new thread.
     */
    public final void handleMessageSnapshot(Friends amigo, DataSnapshot dataSnapshot) {
        Mensagens newMessage = dataSnapshot.getValue(Mensagens.class);
        if (newMessage == null) return;
        if (!StringUtil.isValid(newMessage.getId())) return;
        if (newMessage.getDe() == UserSession.getInstance(this).getId()) {
            return;
        }
        if (amigo.getNaoLidas().contains(newMessage)) {
            return;
        }
        new Thread(() -> {
            Banco banco = ChatHelpers.openDatabase(this);
            Mensagens message = banco.mensagensDao().getMessageById(newMessage.getId());
            // A stored message already marked as seen is not counted again. An unknown or unseen
            // message is inserted and posted on the bus, which runs novaMensagem on the main
            // thread.
            if (message != null && message.isVisualizada()) {
                banco.close();
                return;
            }
            banco.mensagensDao().insert(newMessage);
            banco.close();
            EventBus.getDefault().post(newMessage);
        }).start();
    }

    /**
     * Shared by the search box, the search button and the add-contact dialog; the query travels
     * under the busca extra.
     */
    public void openSearch(String busca) {
        startActivity(new Intent(this, BuscarContatos.class).
                putExtra("busca", busca));
    }

    /**
     * Shows the user's phrase, or a prompt string when the phrase is blank after trimming, in
     * white or black chosen by the luminance of the scene color, and tints the navigation bar with
     * that color. phrase must not be null, since trim is called on it.
     */
    public void applyPhraseStyle(String phrase) {

        TextViewCLM txtFrase = findViewById(R.id.txtFrase);

        String mensagem = phrase.trim().isEmpty() ? getResources().getString(R.string.compartilhe_uma_mensagem_rapida) : phrase;
        // Alfa forçado para sempre ter 8 dígitos hexadecimais (aarrggbb)
        String cor = Integer.toHexString(currentUser.getScene().getCor() | 0xff000000);
        ArrayList<Integer> rgb = new ArrayList<>();
        rgb.add(Integer.valueOf(cor.substring(2, 4), 16));
        rgb.add(Integer.valueOf(cor.substring(4, 6), 16));
        rgb.add(Integer.valueOf(cor.substring(6, 8), 16));

        // Luminância da cor da cena define texto claro ou escuro
        double Y = ((0.2126 * rgb.get(0)) + (0.7152 * rgb.get(1)) + (0.0722 * rgb.get(2)));
        // For 51, 102 and 153, Y is 0.2126*51 + 0.7152*102 + 0.0722*153, about 94.8, which is
        // below 140, so the text is white. Pure white gives 255, so the text is black.
        int corFrase = ((float) Y < 140) ? 0xffffffff : 0xff000000;

        txtFrase.setFrase(mensagem, corFrase);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(currentUser.getScene().getCor());
        }
        txtFrase.requestFocus();
    }

    /**
     * Small dialog for entering a contact. Tapping the add button with empty text only closes it;
     * otherwise it closes and opens the contact search with that text, the same path the search
     * box takes.
     */
    public void showAddContactDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(this);
        View view = inflater.inflate(R.layout.adicionar_contato, null);
        final EditText editText = view.findViewById(R.id.edtEmail);
        Button button = view.findViewById(R.id.btnAdicionar);
        button.setOnClickListener(v -> {
            String emailFromEditText = editText.getText().toString();
            if (editText.getText().toString().isEmpty()) {
                dialog.dismiss();
                return;
            }
            dialog.dismiss();
            openSearch(emailFromEditText);
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

}
