/*
 * Checks the voice features of the chat SDK under Robolectric: press-to-talk recording and
 * download of received voice clips. Before each test, external storage is marked mounted and the
 * SDK config is loaded with the application context, so the audio folder can be resolved.
 * Recording is inspected through the shadow of the recorder's private MediaRecorder. Downloads
 * fetch from the shared StandInServer's files route and must refuse a name that leaves the audio
 * folder.
 */
package cn.xiaoneng.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.uiutils.ConfigHelper;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as the SDK's init does before any chat window
        ChatSessionManager.getInstance().context = RuntimeEnvironment.getApplication();
        ConfigHelper.initConfig(RuntimeEnvironment.getApplication());
    }

    /** Press-to-talk records the microphone as AMR into the SDK's audio folder. */
    @Test
    public void recordsTheMicrophoneAsAmrIntoTheAudioFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VoiceRecorder recorder = new VoiceRecorder("v1", app);
        String path = recorder.startRecording();
        // The returned path is the message id plus .amr inside the recordaudio folder.
        assertTrue(path, path.endsWith("/recordaudio/v1.amr"));
        // Waits up to 1500 passes of 20 ms, about 30 s, for the recording flag to be set.
        for (int i = 0; i < 1500 && !recorder.recording; i++) {
            Thread.sleep(20);
        }
        assertTrue(recorder.recording);

        // The MediaRecorder is a private field, so it is read by reflection to inspect its shadow.
        ShadowMediaRecorder mic = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "recorder"));
        assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, mic.getOutputFormat());
        assertEquals(path, mic.getOutputPath());
        // A negative result from stopRecording fails the test.
        assertTrue(recorder.stopRecording() >= 0);
    }

    /** A received voice clip is downloaded into the audio folder; a name outside it is refused. */
    @Test
    public void downloadsVoiceIntoTheAudioFolderOnly() throws Exception {
        AtomicBoolean finished = new AtomicBoolean();
        new AudioDownloader(() -> finished.set(true)).execute(server.url() + "/files/v9", "v9.amr");
        // Each pass idles the main looper so work posted to it, such as the finish callback, can
        // run.
        for (int i = 0; i < 1500 && !finished.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(finished.get());
        // The file must land under the xn_audio_dir path from the loaded config, holding exactly
        // the server's bytes.
        File audio = new File(ConfigHelper.getConfigMap().get("xn_audio_dir"), "v9.amr");
        assertEquals("stand-in file v9", new String(Files.readAllBytes(audio.toPath()), "UTF-8"));

        AudioDownloader escape = new AudioDownloader(null);
        // A name that climbs out of the folder makes download return false.
        assertFalse(escape.download(server.url() + "/files/v9", "../escaped.amr"));
    }
}
