/*
 * Robolectric test that voice and video messages reach the server and the local chat history. A
 * server is started once for the class, and before each test ChatSdkTest.wifi() supplies a
 * connected Wi-Fi network and clears the SDK singletons. The test opens a chat window and sends
 * each media item through the core. It then polls with ChatSdkTest.await until the session's
 * messages and the stored history show them.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.message2.SdkManager2;
import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.model.VideoParams;
import cn.xiaoneng.model.VoiceParams;
import server.StandInServer;

/** Voice and video messages are uploaded to the site's file server and kept in the local history. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /**
     * Static, so the one server and its stored records are shared by every test in the class.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @Before
    public void freshSdk() {
        // Runs ChatSdkTest's setup on a new instance, so this class starts from the same network
        // and blank SDK state.
        new ChatSdkTest().wifi();
    }

    static File file(String name) throws Exception {
        File f = new File(ChatSdkTest.app().getFilesDir(), name);
        // A few bytes suffice: the test checks where the files are sent, never their content.
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4, 5});
        return f;
    }

    @Test
    public void voiceAndVideoGoToTheFileServer() throws Exception {
        ChatSdkTest.openWindow();
        // what press-to-talk sends when the finger is lifted
        VoiceParams voice = new VoiceParams();
        voice.path = file("v1.amr").getAbsolutePath();
        voice.length = 3;
        CoreAccessor.getCore().sendVoice(voice);
        // The voice message counts as uploaded once its voiceUrl begins with the server's address.
        ChatSdkTest.await(() -> SdkManager2.getInstance().getCurrentSession().messages.stream().anyMatch(
                m -> m instanceof VoiceMessage && ((VoiceMessage) m).voiceUrl != null
                        && ((VoiceMessage) m).voiceUrl.startsWith(server.url())));

        // a video goes up in two steps: its thumbnail, then the video itself
        VideoParams video = new VideoParams();
        video.path = file("c1.mp4").getAbsolutePath();
        video.thumbnail = file("c1.jpg").getAbsolutePath();
        video.length = 5;
        CoreAccessor.getCore().sendVideo(video);
        ChatSdkTest.await(() -> SdkManager2.getInstance().getCurrentSession().messages.stream().anyMatch(
                m -> m instanceof VideoMessage && ((VideoMessage) m).pictureUrl != null
                        && ((VideoMessage) m).videoUrl != null));
        // both are kept in the local chat history with their types
        ChatSdkTest.await(() -> {
            List<BaseMessage> history = ChatSessionManager.getInstance().messageQueue.loadMessages(ChatSdkTest.SETTING);
            return history != null && history.stream().anyMatch(m -> m instanceof VoiceMessage)
                    && history.stream().anyMatch(m -> m instanceof VideoMessage);
        });
        // The upload records are matched as one string, which must name all three actions: audio
        // for the voice, image for the video's thumbnail and video for the clip.
        String uploads = server.stored("upload").toString();
        assertTrue(uploads, uploads.contains("uploadaudio") && uploads.contains("uploadimage")
                && uploads.contains("uploadvideo"));
    }
}
