package app.chat.ui;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaConversaMSN;
import com.skyfishjy.library.RippleBackground;

import es.dmoral.toasty.Toasty;

/**
 * Press-and-hold voice recording for the MSN screen. Down starts recording, up stops it and sends
 * the audio, and moving more than 160 from the touch-down point cancels it.
 */
public class VoiceRecordTouchListener implements View.OnTouchListener
{
    public final TelaConversaMSN msn;
    public final RippleBackground ripple;
    public float startX;
    public float startY;
    public String audioPath;
    public boolean recording;

    public VoiceRecordTouchListener(TelaConversaMSN msn , RippleBackground ripple)
    {
        this.msn = msn;
        this.ripple = ripple;
    }

    @Override
    public boolean onTouch(View view , MotionEvent motionEvent)
    {
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (!TelaConversaMSN.hasRecordPermissionFor(msn))
                {
                    // The user has to press again after granting.
                    ActivityCompat.requestPermissions(msn , new String[]{Manifest.permission.RECORD_AUDIO , Manifest.permission.WRITE_EXTERNAL_STORAGE} , 200);

                    return true;
                }

                startX = motionEvent.getX();
                startY = motionEvent.getY();

                msn.vibrateShort();
                ripple.startRippleAnimation();

                // startRecording returns null when the recorder could not start.
                audioPath = msn.startRecording();
                if (audioPath == null)
                {
                    Toasty.info(msn , msn.getString(R.string.toque_e_segure_para_gravar_uma_mensagem_de_voz)).show();
                    ripple.stopRippleAnimation();

                    return true;
                }

                recording = true;

                break;

            case MotionEvent.ACTION_UP:
                if (recording)
                {
                    recording = false;
                    ripple.stopRippleAnimation();

                    TelaConversaMSN.stopRecordingFor(msn , audioPath);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (recording)
                {
                    float distance = TelaConversaMSN.distanceFor(msn , startX , startY , motionEvent.getX() , motionEvent.getY());

                    // Beyond this distance the gesture counts as cancelled: the recorder is
                    // released unsent, so the next press builds a fresh one.
                    if (distance > 160)
                    {
                        recording = false;
                        ripple.stopRippleAnimation();
                        msn.recorder.release();
                        msn.recorder = null;
                    }
                }

                break;

            default:
                break;
        }

        return true;
    }
}
