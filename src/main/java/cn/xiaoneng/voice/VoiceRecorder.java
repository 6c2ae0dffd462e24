/*
 * Wraps a MediaRecorder that records microphone audio into an AMR-NB file in the configured audio
 * directory. startRecording checks storage and the directory, then configures and starts the
 * recorder on a separate thread. stopThread joins that thread; stopRecording stops the recorder,
 * returns the elapsed seconds and releases the recorder two seconds later. After that the recorder
 * field is null, so an instance serves a single recording.
 */
package cn.xiaoneng.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import cn.xiaoneng.uiutils.ConfigHelper;

import java.io.File;

public class VoiceRecorder
{

    private MediaRecorder recorder;
    private String filePath;
    public  boolean recording;
    private Context context;

    private long startTime;


    public VoiceRecorder(String fname, Context ctx)
    {
        recorder = new MediaRecorder();
        recording = false;
        startTime = 0;
        filePath = buildFilePath(fname);
        context = ctx;
    }


    /**
     * Appends .amr when the name has no dot. The directory value is joined without adding a
     * separator, so for example "/a/" and "1as" give "/a/1as.amr".
     */
    public String buildFilePath(String filename)
    {
        if (!filename.contains("."))
        {
            filename += ".amr";
        }

        return ConfigHelper.getConfigMap().get("xn_audio_dir") + filename;
    }


    public String startRecording()
    {
        try
        {
            thread = null;
            String extstate = Environment.getExternalStorageState();
            ConfigHelper.initConfig(context);
            // Any storage state other than Environment.MEDIA_MOUNTED returns null, which the
            // caller treats as a failed start.
            if (!extstate.equals("mounted"))
            {
                return null;
            }

            File file = new File(filePath).getParentFile();
            if (!file.exists())
            {
                if (!file.mkdirs())
                {
                    return null;
                }
            }

            // Returns the path as soon as the thread starts. A failure inside recordTask is only
            // printed, so a returned path does not prove that recording began.
            thread = new Thread(recordTask);
            thread.start();
            return filePath;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    private Thread thread = null;

    /**
     * Interrupts the setup thread and waits for it to finish. The thread field must be non-null,
     * which holds after a successful startRecording.
     */
    public void stopThread()
    {
        thread.interrupt();
        try
        {
            thread.join();
            thread = null;
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Duration is measured from startTime, set just before recorder.start. Reset and release are
     * posted two seconds later on a new Handler, which needs a Looper on the calling thread. If
     * stop throws, the recorder is released at once and 0 is returned.
     */
    public float stopRecording()
    {
        try
        {
            if (recorder == null)
            {
                return 0;
            }

            recorder.stop();
            float duration = (System.currentTimeMillis() - startTime) / 1000.0F;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {

                public void run()
                {
                    try
                    {
                        recorder.reset();
                        recorder.release();
                        recorder = null;
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }, 2000L);

            if (duration < 0 && startTime <= 0)
            {
                duration = 0;
            }

            return duration;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            if (recorder != null)
            {
                recorder.release();
                recorder = null;
            }
        }
        return 0;
    }

    /**
     * Peak amplitude since the previous call; returns 0 when the recorder is gone or the call
     * throws.
     */
    public double getAmplitude()
    {
        try
        {
            if (recorder == null)
            {
                return 0;
            }
            return recorder.getMaxAmplitude();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Configures MediaRecorder in the order it requires: source, format, encoder, 8000 Hz sampling
     * rate, output file, prepare, start. recording becomes true only after start succeeds.
     */
    public Runnable recordTask = new Runnable() {
        public void run() {
            try
            {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setAudioSamplingRate(8000);
                recorder.setOutputFile(filePath);
                recorder.prepare();
                startTime = System.currentTimeMillis();
                recorder.start();
                recording = true;
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };
}
