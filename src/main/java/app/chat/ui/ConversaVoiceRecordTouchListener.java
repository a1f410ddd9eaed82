/*
 * Implements hold-to-record voice messages on a button. A press checks permission, prepares and
 * starts recording and starts a ripple. Releasing sends the recorded file, and dragging too far
 * from the press point cancels it. The recording flag links the three actions, and startX and
 * startY hold the press point used to measure the drag.
 */
package app.chat.ui;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaConversa;
import com.skyfishjy.library.RippleBackground;

import es.dmoral.toasty.Toasty;

public class ConversaVoiceRecordTouchListener implements View.OnTouchListener
{
    public final TelaConversa conversa;
    public final RippleBackground ripple;
    /**
     * Press coordinates in the touched view's own space, as MotionEvent.getX and getY give them,
     * compared with each move to detect a cancel.
     */
    public float startX;
    public float startY;
    /**
     * File path returned by startRecording, handed to sendAudio on release.
     */
    public String audioPath;
    /**
     * True only between a successful start and either a release or a cancel; ACTION_UP and
     * ACTION_MOVE act only while it is set.
     */
    public boolean recording;

    public ConversaVoiceRecordTouchListener(TelaConversa conversa , RippleBackground ripple)
    {
        this.conversa = conversa;
        this.ripple = ripple;
        startX = 0;
        startY = 0;
    }

    @Override
    public boolean onTouch(View view , MotionEvent motionEvent)
    {
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (!conversa.hasRecordPermission())
                {
                    // Without permission the press only requests it, with request code 200, and
                    // returns. recording stays false, so the matching release does nothing and the
                    // user must press again after granting.
                    ActivityCompat.requestPermissions(conversa , new String[]{Manifest.permission.RECORD_AUDIO , Manifest.permission.WRITE_EXTERNAL_STORAGE} , 200);

                    return true;
                }

                startX = motionEvent.getX();
                startY = motionEvent.getY();

                conversa.prepareRecording();
                ripple.startRippleAnimation();

                try
                {
                    // If startRecording throws, recording stays false, so ACTION_UP sends
                    // nothing.
                    audioPath = conversa.startRecording();
                } catch (Exception e)
                {
                    Toasty.info(conversa , conversa.getString(R.string.toque_e_segure_para_gravar_uma_mensagem_de_voz)).show();
                    ripple.stopRippleAnimation();
                    e.printStackTrace();

                    // Don't setup recording vars further then this point!
                    return true;
                }

                recording = true;

                break;

            case MotionEvent.ACTION_UP:
                if (recording)
                {
                    recording = false;
                    ripple.stopRippleAnimation();

                    TelaConversa.sendAudio(conversa , audioPath);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (recording)
                {
                    // Distance is measured from the press point, not from the previous move, so
                    // slow drift adds up toward the limit.
                    var distance = TelaConversa.calculateDistance(conversa , startX , startY , motionEvent.getX() , motionEvent.getY());

                    // Beyond this distance the gesture counts as cancelled. The flag is cleared,
                    // so the later ACTION_UP sends nothing, and the recorder is released unsent.
                    if (distance > 160)
                    {
                        recording = false;
                        ripple.stopRippleAnimation();
                        // The recorder is released here directly instead of through sendAudio, and
                        // the screen's field is set to null after it.
                        conversa.mediaRecorder.release();
                        conversa.mediaRecorder = null;
                    }
                }

                break;

            default:
                break;
        }

        // Returning true for every action keeps MOVE and UP events coming to this view, even after
        // a refused or failed press.
        return true;
    }
}
