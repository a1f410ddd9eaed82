/*
 * Uploads a batch of picked videos to a friend's conversation and reports each step through
 * notifications. onHandleIntent reads the friend and the video list, prepareAndSendVideos turns
 * each file into a video payload, and sendVideoMessage wraps it in a Mensagens that a
 * VideoCompressor task compresses, uploads to Firebase Storage and then writes to the conversation
 * in the Realtime Database with a notification request. A synchronized counter tracks uploads in
 * flight, and the service stops itself when it drops to zero. Notifications share the "default"
 * channel and use id 3 for preparing, 0 for progress and 1 for the result.
 */
package com.elnerel.emoji.Servicos;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;

import app.model.UserSession;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.elnerel.emoji.Entidades.AudioMessage;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Entidades.VideoMessage;
import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaConversa;
import com.elnerel.filepicker.filter.entity.VideoFile;
import com.rudresh.videocompression.videocompression.MediaController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EnviarVideo extends IntentService {
    /**
     * Uploads started but not yet finished; changed through startTask and finishTask, and the
     * service stops when it reaches zero.
     */
    public int numberOfTasks = 0;
    public ArrayList<VideoFile> videoFiles;
    public Friends friend;


    /**
     * One task per message: onPreExecute shows the preparing notification, doInBackground
     * compresses on a worker thread, and onPostExecute uploads on the main thread and then saves
     * the message.
     */
    private class VideoCompressor extends AsyncTask<Void, Void, Boolean> {
        public VideoMessage videoMessage;
        public String path;
        public DatabaseReference myRef;
        public Mensagens mensagem;
        public VideoCompressor(Mensagens mensagem) {
            this.mensagem = mensagem;
            // The conversation reference is resolved once from the service's current friend, so it
            // must be set before the task is built.
            this.myRef =  ChatHelpers.conversation(friend);
            this.videoMessage = this.mensagem.toVideoMessage();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showPreparingNotification(videoMessage.getName());
        }


        @Override
        public Boolean doInBackground(Void... voids) {
            // Starts as the original file path; onPostExecute replaces it with the compressed file
            // only if the conversion reports success.
            path = mensagem.toVideoMessage().getPathEnviado();
            return MediaController.getInstance().convertVideo(path);
        }
        @Override
        public void onPostExecute(Boolean compressed) {
            super.onPostExecute(compressed);
            if (compressed) {
                // When the conversion returns false, the original file is uploaded unchanged.
                path = MediaController.cachedFile.getPath();
            }
            // The file is stored at <paraId>/images/<a fresh key>, one object per video. The same
            // reference supplies the download URL and the path saved on the message.
            final StorageReference store = FirebaseStorage.getInstance().getReference().child(mensagem.getParaId()).child("images").child(myRef.push().getKey());
            // The counter is raised before the upload starts so the service does not stop
            // mid-upload; each of the three outcomes below lowers it again.
            startTask();
            store.putFile(Uri.fromFile(new File(path)))
                    .addOnProgressListener(taskSnapshot -> {
                        showUploadProgress(getString(R.string.enviando_arquivo) + " "+ videoMessage.getName(), taskSnapshot.getBytesTransferred(), taskSnapshot.getTotalByteCount());
                    })
                    .addOnCompleteListener(task -> {
                        if(task.isSuccessful()) {
                            // The message is written only after the download URL is known, so a
                            // stored video message always carries its URL and storage path.
                            store.getDownloadUrl().addOnSuccessListener(uri -> {
                                videoMessage.setFirebasePath(store.getPath());
                                videoMessage.setUrl(uri.toString());
                                mensagem.setMessage(videoMessage.toString());
                                // A second push gives the message its own key, separate from the
                                // key used in the storage path.
                                DatabaseReference newRef = myRef.push();
                                mensagem.setId(newRef.getKey());
                                newRef.setValue(mensagem);
                                // The request is queued right after setValue without waiting for
                                // that write to complete.
                                sendNotificationRequest(String.valueOf(friend.getId()), mensagem, "file");
                                notifyFinished(videoMessage.getName(), true);
                                finishTask();
                            }).addOnFailureListener(e -> {
                                notifyFinished(videoMessage.getName(), false);
                                finishTask();
                            });
                        }else{
                            notifyFinished(videoMessage.getName(), false);
                            finishTask();
                        }
                    });


        }
    }


    public EnviarVideo() {
        super("EnviarVideo");
    }
    /**
     * Removes id 0, the ongoing upload progress notification.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }


    /**
     * Builds every payload first, then reads the color once and sends each one, so all videos in a
     * batch share one color.
     */
    public void prepareAndSendVideos() {
        ArrayList<AudioMessage> videos = new ArrayList<>();
        for (VideoFile video : videoFiles) {
            VideoMessage videoMessage = new VideoMessage();
            videoMessage.setName(video.getName());
            videoMessage.setPathEnviado(video.getPath());
            videoMessage.setSize(video.getSize());
            videoMessage.setExtension(MimeTypeMap.getFileExtensionFromUrl(video.getPath()));
            videoMessage.setMimeType(videoMessage.getMimeType());
            videoMessage.setDuration(video.getDuration());
            videos.add(videoMessage);
        }

        // The saved text color, or the default when none is stored.
        int cor = getSharedPreferences("FONTCOLOR", MODE_PRIVATE).getInt("COLOR", Color.parseColor("#1aa18d"));
        for (AudioMessage videoMessage : videos) {
            sendVideoMessage(videoMessage, cor);
        }
    }

    public void finishTask() {
        changeNumberOfTasks(-1);
    }

    public void startTask() {
        changeNumberOfTasks(1);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Both extras are needed: prepareAndSendVideos iterates videoFiles directly, and each task
        // reads friend.
        friend = intent.getParcelableExtra("friend");
        videoFiles = intent.getParcelableArrayListExtra("list");
        prepareAndSendVideos();
    }

    // Stops the service once no upload is pending.
    public final synchronized void changeNumberOfTasks(int amount) {
        // Synchronized so changes made from different threads are applied one at a time.
        numberOfTasks += amount;
        if (numberOfTasks <= 0) {
            stopSelf();
        }
    }

    /**
     * Called before every notification; on API 26 and above, creating an already existing channel
     * has no further effect.
     */
    public final void createNotificationChannel2(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(
                    "default",
                    "Default",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The message starts unsent and unseen, stamped with the current time; its id is assigned only
     * after the upload, in onPostExecute.
     */
    public void sendVideoMessage(AudioMessage videoMessage, int cor){
        UserSession session = UserSession.getInstance(this);
        Mensagens mensagem = new Mensagens();
        mensagem.setDe(session.getId());
        mensagem.setPara(friend.getId());
        mensagem.setMessage(videoMessage.toString());
        mensagem.setTipo(Mensagens.VIDEO);
        mensagem.setColor(cor);
        mensagem.setEnviado(false);
        mensagem.setVisualizada(false);
        mensagem.setTime(System.currentTimeMillis());
        mensagem.setParaId(friend.getParaId());
        new VideoCompressor(mensagem).execute();
    }

    /**
     * Pushes one record under notificationRequests holding the message text, its id and style
     * flags; the sender comes from the current session and the to argument is stored as userName.
     */
    public void sendNotificationRequest(String to, Mensagens mensagem, String tipo){
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("notificationRequests");

        Map<String, Object> notificationRequest = new HashMap<>();
        notificationRequest.put("id", mensagem.getId());
        notificationRequest.put("tipo", tipo);
        notificationRequest.put("mensagem", mensagem.getMessage());
        notificationRequest.put("de",  UserSession.getInstance(getApplicationContext()).getId());
        notificationRequest.put("cor", mensagem.getColor());
        notificationRequest.put("sublinhado", mensagem.isSublinhado());
        notificationRequest.put("riscado", mensagem.isRiscado());
        notificationRequest.put("negrito", mensagem.isNegrito());
        notificationRequest.put("fonte", mensagem.getFont());
        notificationRequest.put("italico", mensagem.isItalico());
        notificationRequest.put("userName", to);
        ref.push().setValue(notificationRequest);
    }


    public void showResultNotification(String msg, Intent intent, boolean sucess){

        // Request code 0 with FLAG_UPDATE_CURRENT means a newer intent replaces the extras of an
        // earlier pending intent with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A check icon for success, a cross for failure.
        int icon = sucess? R.drawable.ic_check_black_24dp: R.drawable.ic_close_black_24dp;

        createNotificationChannel2();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Fixed id 1, so each result replaces the previous result notification.
        notificationManager.notify(1, mBuilder.build());

    }

    public void showUploadProgress(String msg, long bytesTransferred, long totalByteCount){
        // Percentage computed in long before the cast, e.g. 2,500,000 of 10,000,000 bytes gives
        // 25; a zero or negative total shows 0 instead of dividing by zero.
        int total = (int)(totalByteCount>0? (bytesTransferred*100)/totalByteCount : 0);

        createNotificationChannel2();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.ic_file_upload_white_24dp)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setProgress(100, total, false)

                .setOngoing(true).setAutoCancel(false);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The preparing notification (id 3) is removed as soon as progress begins, and progress is
        // shown under id 0.
        notificationManager.cancel(3);
        notificationManager.notify(0, mBuilder.build());
    }



    public final void showPreparingNotification(String msg) {
        msg = getString(R.string.preparando_para_enivar) + " " + msg;
        // Tapping the notification opens the conversation screen for the current friend.
        Intent intent = new Intent(this, TelaConversa.class).putExtra("friend", friend);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = R.drawable.ic_check_black_24dp;

        createNotificationChannel2();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(3, mBuilder.build());
    }

    public void notifyFinished(String msg, boolean sucess) {
        // The progress notification is removed before the result is shown.
        cancelNotification();
        StringBuilder finalMsg = new StringBuilder(msg);
        finalMsg.append(" ");
        showResultNotification(getString(sucess? R.string.enviado_com_sucesso: R.string.falha_ao_enviar), new Intent(this, TelaConversa.class).putExtra("friend", friend), sucess);
    }
}
