/*
 * Receives Firebase data messages, reads the "tipo" key and sends each type to a handler that
 * updates the local Room "amigos" database, posts EventBus events and shows a notification.
 * Handlers for messages, status changes, deletions, winks, nudges and profile updates do their
 * database work on a new Thread and call the show methods from that thread. Friend request and
 * accepted-request alerts are built on the calling thread. The notification sound comes from the
 * "SONSCONFIG" preferences and becomes part of a channel id, while per-friend "NOTIFICPESSOA<id>"
 * preferences can suppress messages, winks and nudges. hasRawResource is the shared check that a
 * sound name exists as a raw resource.
 */
package com.elnerel.emoji.Servicos;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;
import androidx.room.Room;

import app.common.base.util.StringUtil;
import app.model.UserSession;
import app.model.Scene;
import app.events.FriendsChangedEvent;
import app.media.AvatarImageHelper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.FriendsRequest;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Entidades.YoutubeContent;
import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaConversa;
import com.elnerel.emoji.TelaPrincipal;
import com.elnerel.emoji.TelaSocitacaoAmizade;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every show method builds a notification from scratch, creates its channel on Android O and
 * later, and posts it with NotificationManager.notify; the handlers pick which one to call.
 */
public class Notificacao extends FirebaseMessagingService implements EventListener {
    /**
     * These five flags are overwritten on each call to onMessageReceived by case-insensitive
     * matches of "tipo" against five distinct strings, so at most one of them is true after a
     * message arrives.
     */
    public boolean addContactFlag;
    public boolean statusChangeFlag;
    public boolean smsFlag;
    public boolean deleteContactFlag;
    public boolean acceptedRequestFlag;
    /**
     * OBJETO CONTENDO AS CONFIGURAÇÕES DO USUÁRIO
     */
    public SharedPreferences soundPrefs;

    /**
     * HANDLERS
     */

    public void handleFriendRequest(RemoteMessage message) {
        // Calls Friends.getFriendsOnServer and posts an empty FriendsRequest event before the
        // notification is built, so subscribers are told even if building the notification fails.
        Friends.getFriendsOnServer(this);
        EventBus.getDefault().post(new FriendsRequest());
        // If the "nome" key is absent, get returns null and the string concatenation below
        // produces the text "null" before the suffix.
        String alertText = message.getData().get("nome");
        // The "foto" value is passed as the icon; showFriendRequestNotification reads it as an
        // avatar number or, failing that, as a URL.
        showFriendRequestNotification(getString(R.string.nova_solicitacao_de_amizade),
                alertText + " " + getString(R.string.quer_ser_seu_amigo_no_clm), message.getData().get("foto"));


    }

    /**
     * Parses the "data" JSON into a Mensagens, then on a new thread combines it with the sender's
     * unread messages from the database and notifies. Unlike the wink path, the incoming message
     * is not inserted here; it is only appended to the in-memory list.
     */
    public void handleSmsMessage(RemoteMessage message) {
        Mensagens mensagens = new Gson().fromJson(message.getData().get("data"), Mensagens.class);
        new Thread(() -> {
            Banco db = Room.databaseBuilder(Notificacao.this, Banco.class, "amigos").build();
            Friends friends = db.friendsDao().getById(mensagens.getDe());
            if (friends == null) {
                return;
            }
            // The list is appended to on the next line, so the DAO must return a mutable list.
            List<Mensagens> mensagensList = db.mensagensDao().getUnreadByDe(friends.getId());
            db.close();
            // The incoming message goes last, which makes it the one whose time
            // showMessageNotification passes to setWhen.
            mensagensList.add(mensagens);
            soundPrefs = getSharedPreferences("SONSCONFIG", Context.MODE_PRIVATE);
            // When no "SMS" sound is stored, the default "type" is used; the lowercased name
            // becomes both the raw resource name and the channel id suffix.
            String audioName = soundPrefs.getString("SMS", "type").toLowerCase();
            SharedPreferences chatPrefs = getSharedPreferences("NOTIFICPESSOA" + mensagens.getDe(), MODE_PRIVATE);
            // When TelaConversa.currentFriendId equals the sender's id, no notification is shown
            // and no EventBus post is made.
            if (TelaConversa.currentFriendId != mensagens.getDe()) {
                // Per-friend switch, true by default, so a friend with no stored preference is
                // notified.
                if (chatPrefs.getBoolean("EXIBIRNOTIFICACAO", true)) {
                    showMessageNotification(mensagensList, audioName, friends);
                    EventBus.getDefault().post(mensagens);
                } else {
                    return;
                }
            }

        }).start();
    }

    /**
     * Reads "id" and "newStatus" from the message, stores the new status for that friend and
     * notifies only on a move away from status 3.
     */
    public void handleStatusChange(RemoteMessage message) {
        new Thread(() -> {
            Banco db = Room.databaseBuilder(Notificacao.this, Banco.class, "amigos").build();
            // A missing or non-numeric "id" makes parseInt throw NumberFormatException inside the
            // thread, and nothing after it runs.
            Friends friends = db.friendsDao().getById(Integer.parseInt(message.getData().get("id")));
            if (friends == null) {
                // A status push for an id with no local friend row ends the subscription to that
                // friend's "user_friends_<id>" topic, so further pushes on that topic stop
                // arriving.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("user_friends_" + message.getData().get("id"));
                return;
            }

            // Only a change from stored status 3 to anything else notifies. Example: stored 3 and
            // newStatus "0" sets status 0 and shows a notification with the av_online frame, while
            // stored 0 and newStatus "2" just updates the row.
            if (friends.getStatus() == 3 && Integer.valueOf(message.getData().get("newStatus")) != 3) {
                // The status is set before the call so the frame switch in showStatusNotification
                // sees the new value.
                friends.setStatus(Integer.parseInt(message.getData().get("newStatus")));
                showStatusNotification(getString(R.string.acabou_de_entrar), friends.getFrase(),
                        getSharedPreferences("SONSCONFIG", Context.MODE_PRIVATE).getString("CONTACTONLINE", "contact_online").toLowerCase(),
                        new Intent(this, TelaConversa.class).putExtra("friend", friends), friends, 1);
            }
            // Applied on every path, including after a notification, then persisted and posted so
            // listeners receive the updated Friends object.
            friends.setStatus(Integer.valueOf(message.getData().get("newStatus")));
            db.friendsDao().update(friends);
            db.close();
            EventBus.getDefault().post(friends);
        }).start();
    }

    /**
     * Removes the friend named in "de" if a row exists; FriendsChangedEvent is posted whether or
     * not a row was deleted.
     */
    public void handleFriendDeleted(RemoteMessage message) {
        new Thread(() -> {
            Banco db = ChatHelpers.openDatabase(this);
            Friends friends = db.friendsDao().getById(Integer.parseInt(message.getData().get("de")));
            if (friends != null) {
                db.friendsDao().delete(friends);
            }
            db.close();
            EventBus.getDefault().post(new FriendsChangedEvent());
        }).start();
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data messages without a "tipo" key are ignored.
        if (!remoteMessage.getData().containsKey("tipo")) {
            return;
        }
        // No message is handled while UserSession has no user.
        if (!UserSession.getInstance(getApplicationContext()).hasUser()) {
            return;
        }
        String responseType = remoteMessage.getData().get("tipo");
        addContactFlag = responseType.equalsIgnoreCase("adicionar_contato");
        statusChangeFlag = responseType.equalsIgnoreCase("status_mudanca");
        smsFlag = responseType.equalsIgnoreCase("sms");
        deleteContactFlag = responseType.equalsIgnoreCase("deletecontato");
        acceptedRequestFlag = responseType.equalsIgnoreCase("aceitou_solicitacao");

        // Flags are tested in a fixed order; the types not covered by a flag are handled in the
        // final else branch.
        if (addContactFlag) {
            handleFriendRequest(remoteMessage);
        } else if (statusChangeFlag) {
            handleStatusChange(remoteMessage);
        } else if (smsFlag) {
            handleSmsMessage(remoteMessage);
        } else if (deleteContactFlag) {
            handleFriendDeleted(remoteMessage);
        } else if (acceptedRequestFlag) {
            // An accepted request refreshes the friend list and shows an alert with the friend's
            // name and a greeting prompt; with no "foto" key the photo stays null and the alert
            // gets no large icon.
            Friends.getFriendsOnServer(this);
            String alertText = remoteMessage.getData().get("nome");
            String frase = getString(R.string.diga_oi);
            String photo = null;
            if (remoteMessage.getData().containsKey("foto")) {
                photo = remoteMessage.getData().get("foto");
            }
            showAlertNotification(alertText + " " + getString(R.string.aceitou_sua_solicitacao_de_amizade), frase, photo);

        } else {

            // Covers "wink" and "nudge"; any other type falls through to the "user_updated" check
            // after this chain.
            if (remoteMessage.getData().get("tipo").equalsIgnoreCase("wink")) {

                // A wink is stored before the unread list is read, so the list already contains it
                // and nothing is appended, unlike the "sms" path.
                Mensagens mensagens = new Gson().fromJson(remoteMessage.getData().get("data"), Mensagens.class);
                new Thread(() -> {
                    Banco db = Room.databaseBuilder(Notificacao.this, Banco.class, "amigos").build();
                    Friends friends = db.friendsDao().getById(mensagens.getDe());
                    if (friends == null) {
                        return;
                    }
                    db.mensagensDao().insert(mensagens);
                    List<Mensagens> mensagensList = db.mensagensDao().getUnreadByDe(friends.getId());
                    db.close();
                    // The EventBus post happens before the conversation and preference checks, so
                    // listeners get the wink even when no notification is shown.
                    EventBus.getDefault().post(mensagens);
                    soundPrefs = getSharedPreferences("SONSCONFIG", Context.MODE_PRIVATE);
                    String audioName = soundPrefs.getString("SMS", "type").toLowerCase();
                    SharedPreferences chatPrefs = getSharedPreferences("NOTIFICPESSOA" + mensagens.getDe(), MODE_PRIVATE);
                    if (TelaConversa.currentFriendId != mensagens.getDe()) {
                        // Winks have their own per-friend switch, "EXIBIRWINKS", default true.
                        if (chatPrefs.getBoolean("EXIBIRWINKS", true)) {
                            showMessageNotification(mensagensList, audioName, friends);
                        } else {
                            return;
                        }
                    }

                }).start();

            } else if (remoteMessage.getData().get("tipo").equalsIgnoreCase("nudge")) {
                // The map is captured before the thread starts and read inside it.
                Map<String, String> data = remoteMessage.getData();
                new Thread(() -> {
                    Banco db = Room.databaseBuilder(Notificacao.this, Banco.class, "amigos").build();
                    Intent intent = new Intent();
                    // The broadcast goes out before the friend lookup, so it is sent even for
                    // senders with no local row; FLAG_INCLUDE_STOPPED_PACKAGES lets it reach
                    // receivers in stopped applications.
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.putExtra("updateConversation", "now");
                    intent.setAction("com.example.chatlivemessenger.Receiver.NudgeReceiver");
                    sendBroadcast(intent);
                    final Friends friends = db.friendsDao().getById(Integer.parseInt(data.get("de")));
                    // The database is closed right after the single lookup, before the early
                    // return for an unknown sender.
                    db.close();
                    if (friends == null) {
                        return;
                    }
                    SharedPreferences chatPrefs = getSharedPreferences("NOTIFICPESSOA" + friends.getId(), MODE_PRIVATE);
                    // "de" is parsed again here; it must be numeric, as it already was for the
                    // lookup above.
                    if (TelaConversa.currentFriendId != Integer.parseInt(data.get("de"))) {
                        if (chatPrefs.getBoolean("EXIBIRATENCAO", true)) {
                            // Instead of a notification, a nudge opens TelaConversa with the
                            // friend and a "nudge" extra; FLAG_ACTIVITY_NEW_TASK is required to
                            // start an activity from a service context.
                            startActivity(new Intent(this, TelaConversa.class).putExtra("friend", friends)
                                    .putExtra("nudge", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }

                }).start();

            }
        }
        // Checked separately after the chain; "user_updated" matches none of the earlier types, so
        // it passes through the final else without effect and is handled here.
        if (remoteMessage.getData().get("tipo").equalsIgnoreCase("user_updated")) {
            new Thread(() -> {
                Banco db = Room.databaseBuilder(Notificacao.this, Banco.class, "amigos").build();
                Friends friends = db.friendsDao().getById(Integer.parseInt(remoteMessage.getData().get("id")));
                if (friends == null) {
                    db.close();
                    return;
                }
                // With "cover", the first object of the JSON array sets cover, phrase, photo and
                // status together, and a missing "cover" key gives Scene.getDefaultCover(). A
                // missing "frase", "foto" or "status" throws JSONException, so the row is not
                // updated, but the object, possibly with the new cover already set, is still
                // posted below.
                if (remoteMessage.getData().get("cover") != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(remoteMessage.getData().get("cover"));
                        final JSONObject object = jsonArray.getJSONObject(0);
                        if (object.has("cover")) {
                            friends.setCoverPic(object.getString("cover"));
                        } else {
                            friends.setCoverPic(Scene.getDefaultCover());
                        }
                        friends.setFrase(object.getString("frase"));
                        friends.setFoto(object.getString("foto"));
                        friends.setStatus(object.getInt("status"));
                        db.friendsDao().update(friends);
                        db.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without "cover", only one field changes, in the order foto, frase, nome.
                    // Example: a message carrying both "foto" and "nome" updates only the photo.
                    if (remoteMessage.getData().get("foto") != null) {
                        friends.setFoto(remoteMessage.getData().get("foto"));
                        db.friendsDao().update(friends);
                        db.close();
                    } else {
                        if (remoteMessage.getData().get("frase") != null) {
                            friends.setFrase(remoteMessage.getData().get("frase"));
                            db.friendsDao().update(friends);
                            db.close();
                        } else {
                            if (remoteMessage.getData().get("nome") != null) {
                                friends.setName(remoteMessage.getData().get("nome"));
                                db.friendsDao().update(friends);
                                db.close();
                            }
                        }
                    }
                }
                // Posted on every path that reaches here, including when none of the keys were
                // present and no update was written.
                EventBus.getDefault().post(friends);
            }).start();

        }
    }

    /**
     * Builds the friend request notification on fixed channel "56448", which it shares with
     * showAlertNotification, and opens TelaSocitacaoAmizade on tap.
     */
    public void showFriendRequestNotification(String title, String content, String icon) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "notification")
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(0)
                .setPriority(10)
                .setShowWhen(true)
                .setChannelId("56448")
                .setSmallIcon(R.drawable.ic_msn_notification);

        // A numeric icon selects a bundled avatar, for example "7" maps through AvatarImageHelper.
        // Other strings are fetched as a URL. A null icon throws NumberFormatException in parseInt
        // and then MalformedURLException, an IOException, in new URL, so it ends at the boneco
        // drawable.
        try {
            int avatar = AvatarImageHelper.getAvatarResource(getApplicationContext(), Integer.parseInt(icon));
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), avatar));
        } catch (NumberFormatException e) {
            try {
                // The image is downloaded on the thread that calls this method, before the
                // notification is posted.
                URL url = new URL(icon);
                InputStream is = url.openStream();
                mBuilder.setLargeIcon(BitmapFactory.decodeStream(is));
            } catch (IOException e1) {
                e1.printStackTrace();
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.boneco));
            }
        }

        Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Creating a channel whose id already exists does not change its sound or vibration, so
        // whichever of this method and showAlertNotification creates "56448" first fixes those
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = getString(R.string.alguem_te_adicionou_como_amigo);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("56448",
                    getString(R.string.nova_solicitacao_de_amizade), importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
            mChannel.setSound(defaultRingtone, builder.build());
            mChannel.setLightColor(Color.YELLOW);
            mChannel.enableVibration(true);
            // The values alternate wait and vibrate durations in milliseconds, starting with a 100
            // ms wait; the whole pattern lasts 2800 ms.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }

        // Provide the sound to be used in the message notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSound(defaultRingtone);
        } else {
            mBuilder.setSound(defaultRingtone, AudioManager.STREAM_NOTIFICATION);
        }

        // VIBRAÇÃO
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // An immediate 500 ms vibration happens apart from the notification itself; amplitude 1 is
        // the lowest value of the 1 to 255 range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, 1));
        } else {
            v.vibrate(500);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // This later call replaces the priority of 10 set in the builder chain; priority
            // matters only below Android O, where channel importance takes over.
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        // PendingIntents with the same request code and an equal target intent are one object,
        // since extras do not count toward equality. FLAG_UPDATE_CURRENT replaces the extras with
        // the newest ones. 520 is used by this and the alert's content intent; a chat's uses the
        // friend's id.
        @SuppressLint("WrongConstant") PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 520,
                new Intent(this, TelaSocitacaoAmizade.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setAutoCancel(true);

        mBuilder.setLights(Color.YELLOW, 500, 3000);
        mBuilder.setContentIntent(notifyPendingIntent);

        // Id 0 is also used by showAlertNotification, so a friend request and an accepted-request
        // alert replace each other.
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Shows a conversation-style notification listing every message in the list, with a reply
     * action and a content intent that opens TelaConversa with the friend. Callers pass at least
     * the incoming message, and the last entry supplies the timestamp.
     */
    public void showMessageNotification(List<Mensagens> mensagens, String audioName, Friends friends) {
        Intent intent = new Intent(this, TelaConversa.class).putExtra("friend", friends);

        IconCompat avatar;
        // The friend's id as key identifies this sender across updates of the notification.
        Person person = new Person.Builder()
                .setName(friends.getNameToShow())
                .setImportant(true)
                .setBot(false)
                .setKey(String.valueOf(friends.getId()))
                .build();
        // Same three-way avatar lookup as the large icon below: numeric id to a resource,
        // otherwise a URL download, otherwise boneco on IOException.
        try {
            Context context = this.getApplicationContext();
            avatar = IconCompat.createWithResource(context, AvatarImageHelper.getAvatarResource(context, Integer.parseInt(friends.getFotoRight())));
            person = person.toBuilder().setIcon(avatar).build();
        } catch (NumberFormatException e) {
            try {
                URL urlAvatar = new URL(friends.getFotoRight());
                InputStream inputStream = urlAvatar.openStream();
                avatar = IconCompat.createWithBitmap(BitmapFactory.decodeStream(inputStream));
                person = person.toBuilder().setIcon(avatar).build();
            } catch (IOException e1) {
                e1.printStackTrace();
                avatar = IconCompat.createWithResource(getApplicationContext(), R.drawable.boneco);
                person = person.toBuilder().setIcon(avatar).build();
            }
        }

        // Example: a stored name "new alert" becomes "new_alert" and channel "1new_alert"; the
        // same string is later looked up as a raw resource.
        audioName = audioName.replaceAll(" ", "_");
        // One channel per chosen sound: a channel keeps the sound it was created with.
        String channelId = "1" + audioName;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(getApplicationContext(), ResponderService.class).putExtra("friend", friends);
        // The reply action goes to ResponderService, carrying the friend. With FLAG_ONE_SHOT it
        // can be sent only once. The friend's id as request code keeps each friend's own.
        PendingIntent pendingIntent = PendingIntent.getService(this,
                friends.getId(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        Intent resultIntent = new Intent(getApplicationContext(), TelaConversa.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent resultPendingIntent2 = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // All messages are added with the same Person, and setGroupConversation(false) keeps it a
        // one-to-one conversation.
        NotificationCompat.MessagingStyle messageStyle = new NotificationCompat.MessagingStyle(person)
                .setConversationTitle(friends.getNameToShow()).setGroupConversation(false);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "notification")
                .setAutoCancel(true)
                .setPriority(10)
                .setShowWhen(true)
                .setPriority(NotificationManager.IMPORTANCE_LOW)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.ic_msn_notification)
                .setStyle(messageStyle);

        // The avatar is resolved again for the large icon, so a URL avatar is downloaded a second
        // time.
        try {
            int avatar2 = AvatarImageHelper.getAvatarResource(getApplicationContext(), Integer.parseInt(friends.getFotoRight()));
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), avatar2));
        } catch (NumberFormatException e) {
            try {
                URL url = new URL(friends.getFotoRight());
                InputStream is = url.openStream();
                builder.setLargeIcon(BitmapFactory.decodeStream(is));
            } catch (IOException e1) {
                e1.printStackTrace();
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.boneco));
            }
        }

        // RemoteInput replies need Android N or later; the typed text is delivered to
        // pendingIntent under the key "reply".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            androidx.core.app.RemoteInput remoteInput = new androidx.core.app.RemoteInput.Builder("reply")
                    .setLabel(getString(R.string.responder)).build();
            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_send_black_24dp, getString(R.string.responder),
                    pendingIntent).setAllowGeneratedReplies(true).addRemoteInput(remoteInput).build());
        }

        // Generic text used where the messaging style is not rendered.
        builder.setContentText(getString(R.string.enviou_uma_mensagem));
        // Message type codes: 256 wink, 508 text, 43 video, 840 image, 4484 file, 47 audio, 843 voice, 845 YouTube
        for (Mensagens msg : mensagens) {
            if (msg.getTipo() == Mensagens.WINK) {
                messageStyle.addMessage(getString(R.string.enviou_um_wink), msg.getTime(), person);
            } else if (msg.getTipo() == Mensagens.TEXT) {
                messageStyle.addMessage(msg.getMessage(), msg.getTime(), person);
            } else if (msg.getTipo() == Mensagens.VIDEO) {
                messageStyle.addMessage(getString(R.string.enviou_um_video), msg.getTime(), person);
            } else if (msg.getTipo() == Mensagens.IMAGE) {
                messageStyle.addMessage(getString(R.string.enviou_uma_imagem), msg.getTime(), person);
            } else  if (msg.getTipo() == Mensagens.FILE) {
                messageStyle.addMessage(getString(R.string.enviou_um_arquivo), msg.getTime(), person);
            } else  if (msg.getTipo() == Mensagens.AUDIO) {
                messageStyle.addMessage(getString(R.string.enviou_um_audio), msg.getTime(), person);
            } else if (msg.getTipo() == Mensagens.VOICE_MESSAGE) {
                messageStyle.addMessage(getString(R.string.enviou_uma_mensagen_de_voz), msg.getTime(), person);
            } else if (msg.getTipo() == Mensagens.YOUTUBE_CONTENT) {
                // Only the message text of the parsed YouTube content reaches the notification.
                String json = msg.getMessage();
                String mensagem = null, img = null, title = null;
                // An empty, null or non-JSON string leaves mensagem null, and the YouTube entry is
                // added with no text.
                if (StringUtil.isNotEmpty(json)) {
                    try {
                        YoutubeContent youtubeContent = new Gson().fromJson(json, YoutubeContent.class);
                        if (youtubeContent != null) mensagem = youtubeContent.getMessage();
                        if (youtubeContent != null) img = youtubeContent.getThumb();
                        if (youtubeContent != null) title = youtubeContent.getTitulo();
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                messageStyle.addMessage(mensagem, msg.getTime(), person);
            }
        }
        // Throws IndexOutOfBoundsException on an empty list.
        builder.setWhen(mensagens.get(mensagens.size() - 1).getTime());
        // The URI points at a raw resource named after the sound; if no such resource exists, the
        // device's current default notification sound is used. Example: the default name "type"
        // falls back unless a raw "type" exists.
        Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/raw/" + audioName + "/");
        if (!hasRawResource(audioName)) {
            alarmSound = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        }
        // From Android O on, the sound comes from the channel, not the builder. Once a channel
        // exists its sound can't be changed, hence the channel of each sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every message channel shares the visible name "Mensagens" and differs only in its
            // id.
            CharSequence name = "Mensagens";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);

            // Set the importance level
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setSound(alarmSound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());


            notificationManager.createNotificationChannel(mChannel);
        } else {

            // Below Android O the sound is set on the builder, with the stream type used before
            // Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSound(alarmSound);
            } else {
                builder.setSound(alarmSound, AudioManager.STREAM_NOTIFICATION);
            }
        }
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.remote_view);
        if (mensagens.get(mensagens.size() - 1) == null) {
            remoteViews.setCharSequence(R.id.txtMessage, "setText", mensagens.get(mensagens.size() - 1).getMessage());
        } else {
            remoteViews.setCharSequence(R.id.txtMessage, "setText", "Mensagem");
        }

        // The friend's id as request code gives each friend a separate PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its "friend" extra.
        @SuppressLint("WrongConstant") PendingIntent notifyPendingIntent = PendingIntent.getActivity(getApplicationContext(), friends.getId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setAutoCancel(true);

        builder.setContentIntent(notifyPendingIntent);

        // Using the friend's id as notification id makes a new message replace that friend's
        // earlier notification with the rebuilt unread list; showStatusNotification posts under
        // the same id for that friend.
        notificationManager.notify(friends.getId(), builder.build());
    }

    /**
     * Builds a general alert on channel "56448" that opens TelaPrincipal on tap; an empty or null
     * icon leaves the alert without a large icon.
     */
    public void showAlertNotification(String title, String content, String icon) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "notification")
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(0)
                .setPriority(10)
                .setShowWhen(true)
                .setChannelId("56448")
                .setSmallIcon(R.drawable.ic_msn_notification);

        // Same numeric-or-URL icon lookup as the friend request, run only when an icon string is
        // given.
        if (StringUtil.isNotEmpty(icon)) {
            try {
                int avatar = AvatarImageHelper.getAvatarResource(getApplicationContext(), Integer.parseInt(icon));
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), avatar));
            } catch (NumberFormatException e) {
                try {
                    URL url = new URL(icon);
                    InputStream is = url.openStream();
                    mBuilder.setLargeIcon(BitmapFactory.decodeStream(is));
                } catch (IOException e1) {
                    e1.printStackTrace();
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.boneco));
                }
            }
        }


        // This creation sets no sound or vibration pattern; if showFriendRequestNotification
        // created "56448" first, its settings remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = getString(R.string.alguem_te_adicionou_como_amigo);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("56448",
                    getString(R.string.nova_solicitacao_de_amizade), importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);

            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);

            mChannel.setLightColor(Color.YELLOW);
            mChannel.enableVibration(true);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The request code matches the friend request's, but the different target activity makes
        // the two intents unequal, so they are separate PendingIntents.
        @SuppressLint("WrongConstant") PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 520,
                new Intent(this, TelaPrincipal.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        mBuilder.setLights(Color.YELLOW, 500, 3000);
        mBuilder.setContentIntent(notifyPendingIntent);


        // Shares id 0 with the friend request notification.
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Shows a heads-up notification for a friend's status with a custom layout of title, name,
     * avatar and status frame; the channel id is "231231" plus the sound name, so each sound has
     * its own channel.
     */
    public void showStatusNotification(String title, String text, String audioName, Intent intent, Friends friends, int mId) {
        audioName = audioName.replaceAll(" ", "_");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "notification")
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(0)
                .setPriority(10)
                .setShowWhen(true)
                .setTimeoutAfter(10 * 1000)
                .setChannelId("231231" + audioName)
                .setSmallIcon(R.mipmap.ic_launcher);


        // The channel below is created with this raw-resource URI before the fallback check runs.
        Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/raw/" + audioName + "/");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = getString(R.string.algum_contato_acabou_de_entrar);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("231231" + audioName, "ALERTAS", importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
            mChannel.setSound(alarmSound, builder.build());

            mChannel.setLightColor(Color.YELLOW);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }

        // On Android O and later the channel already holds its sound, so this fallback changes
        // only the builder sound that earlier versions use.
        if (!hasRawResource(audioName)) {
            alarmSound = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        }
        // Provide the sound to be used in the message notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSound(alarmSound);
        } else {
            mBuilder.setSound(alarmSound, AudioManager.STREAM_NOTIFICATION);
        }
        // VIBRAÇÃO
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Same immediate 500 ms vibration as the friend request notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, 1));
        } else {
            v.vibrate(500);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        }


        // The same layout serves all three custom views; txtMessage gets the title, textView35 the
        // friend's display name.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.remote_view);
        remoteViews.setCharSequence(R.id.txtMessage, "setText", title);
        remoteViews.setCharSequence(R.id.textView35, "setText", friends.getNameToShow());

        // Same avatar lookup as elsewhere, written into the img view as a resource or a downloaded
        // bitmap.
        try {
            remoteViews.setImageViewResource(R.id.img, AvatarImageHelper.getAvatarResource(
                    getApplicationContext(), Integer.parseInt(friends.getFotoRight())));
        } catch (NumberFormatException e) {
            try {
                URL url = new URL(friends.getFotoRight());
                InputStream is = url.openStream();
                remoteViews.setImageViewBitmap(R.id.img, BitmapFactory.decodeStream(is));
            } catch (IOException e1) {
                e1.printStackTrace();
                remoteViews.setImageViewResource(R.id.img, R.drawable.boneco);
            }
        }

        // Any status other than 0, 1 or 2, such as 3, keeps the av_offline frame; case 1 is last,
        // so it needs no break.
        int frameImgId = R.drawable.av_offline;
        switch (friends.getStatus()) {
            case 0:
                frameImgId = R.drawable.av_online;
                break;
            case 2:
                frameImgId = R.drawable.av_ausente;
                break;
            case 1:
                frameImgId = R.drawable.av_ocupado;

        }
        remoteViews.setImageViewResource(R.id.frameImg, frameImgId);
        // setViewPadding takes pixels, so this is 10 px on each side, not density-scaled.
        remoteViews.setViewPadding(R.id.viewToPadding, 10, 10, 10, 10);

        // Setting the heads-up, collapsed and expanded views to one RemoteViews makes all three
        // look the same.
        mBuilder.setCustomHeadsUpContentView(remoteViews);
        mBuilder.setCustomContentView(remoteViews);
        mBuilder.setCustomBigContentView(remoteViews);
        // Replaces the launcher icon set in the builder chain.
        mBuilder.setSmallIcon(R.drawable.ic_msn_notification);

        // Opens the caller's intent; the friend's id as request code separates friends, and
        // FLAG_UPDATE_CURRENT refreshes the extras.
        @SuppressLint("WrongConstant") PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, friends.getId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setAutoCancel(true);

        mBuilder.setLights(Color.YELLOW, 500, 3000);
        mBuilder.setContentIntent(notifyPendingIntent);

        // Shares the friend's id with showMessageNotification, so a status notification and a
        // message notification from the same friend replace each other.
        notificationManager.notify(friends.getId(), mBuilder.build());
    }

    /**
     * getIdentifier returns 0 when no raw resource has that name; callers lowercase the name and
     * replace spaces before asking, and the lookup is case-sensitive.
     */
    public boolean hasRawResource(String name) {
        int id = getResources().getIdentifier(name, "raw", getPackageName());
        return id != 0;
    }
}
