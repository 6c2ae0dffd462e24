/*
 * Static helpers for the chat UI: loading SDK settings from the bundled xnsdkconfig resource into
 * preferences, building a second-precision timestamp, pausing music playback, and rebuilding chat
 * sessions from state saved by the core. initConfig sets the flag that isReady reports, and
 * isReady never starts loading itself. rebuildSession reads the saved map, initializes SdkManager2
 * again with the stored site and key, resumes a non-guest user, recreates each saved chat session
 * and can restart one chat.
 */
package cn.xiaoneng.uiutils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.message2.ChatSession;
import cn.xiaoneng.message2.SdkManager2;
import cn.xiaoneng.model.ChatParams;
import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.util.PrefsHelper;
import cn.xiaoneng.util.XmlUtil;

import com.xiaoneng.xnchatui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class ConfigHelper
{
    /**
     * Fetched on the first pauseMusic call and reused afterwards.
     */
    private static AudioManager audioManager;
    /**
     * Set only by an initConfig run that completes; pending is set by isReady.
     */
    private static boolean initialized = false;
    private static boolean pending = false;

    public static Map<String, String> getConfigMap()
    {
        return ChatSessionManager.getInstance().getConfig();
    }

    public static String getTimeStamp()
            throws ParseException
    {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Formatting and parsing back drops the milliseconds, so 12:00:00.789 becomes an epoch
        // value ending in 000, returned as a decimal string.
        return format.parse(format.format(date)).getTime() + "";
    }

    // Reads the bundled xnsdkconfig, fills in defaults and stores the values in preferences
    public static void initConfig(Context context)
    {
        try
        {
            Map map = XmlUtil.parseXmlStream("config", "", context.getResources().openRawResource(R.raw.xnsdkconfig));
            PrefsHelper prefs = new PrefsHelper(context, "xnsdkconfig");
            // Each key that is missing or only whitespace gets a built-in default; the parsed map
            // is changed in place.
            if ((map.get("xn_flashserver_url_test") == null) || (((String)map.get("xn_flashserver_url_test")).trim().length() == 0))
                map.put("xn_flashserver_url_test", "http://downtest.flashsvc.example/t2d/func/getflashserver.php");
            if ((map.get("xn_flashserver_url_online") == null) || (((String)map.get("xn_flashserver_url_online")).trim().length() == 0))
                map.put("xn_flashserver_url_online", "http://downt.flashsvc.example/t2d/func/getflashserver.php");
            if ((map.get("xn_flashserver_url_rd") == null) || (((String)map.get("xn_flashserver_url_rd")).trim().length() == 0))
                map.put("xn_flashserver_url_rd", "http://downt.rd.flashsvc.example/t2d/func/getflashserver.php");
            if ((map.get("xn_spname") == null) || (((String)map.get("xn_spname")).trim().length() == 0))
                map.put("xn_spname", "XNSDKStore1.0");
            if ((map.get("xn_trailsessionrefreshtime") == null) || (((String)map.get("xn_trailsessionrefreshtime")).trim().length() == 0))
                map.put("xn_trailsessionrefreshtime", "24");
            if ((map.get("xn_pic_dir") == null) || (((String)map.get("xn_pic_dir")).trim().length() == 0))
                map.put("xn_pic_dir", "/xnlocalstorage/picture/");
            if ((map.get("xn_pic_thumb_dir") == null) || (((String)map.get("xn_pic_thumb_dir")).trim().length() == 0))
                map.put("xn_pic_thumb_dir", "/xnlocalstorage/picture/thumb/");
            if ((map.get("xn_audio_dir") == null) || (((String)map.get("xn_audio_dir")).trim().length() == 0))
                map.put("xn_audio_dir", "/recordaudio/");
            if ((map.get("xn_file_dir") == null) || (((String)map.get("xn_file_dir")).trim().length() == 0))
                map.put("xn_file_dir", "/xnlocalstorage/file/");
            if ((map.get("xn_pic_user_manage_dir") == null) || (((String)map.get("xn_pic_user_manage_dir")).trim().length() == 0))
                map.put("xn_pic_user_manage_dir", "/xnuserstorage/");
            // All values are trimmed before they are written to the xnsdkconfig preferences.
            prefs.putString("xn_flashserver_url_online", ((String)map.get("xn_flashserver_url_online")).trim());
            prefs.putString("xn_flashserver_url_rd", ((String)map.get("xn_flashserver_url_rd")).trim());
            prefs.putString("xn_flashserver_url_test", ((String)map.get("xn_flashserver_url_test")).trim());
            prefs.putString("xn_spname", ((String)map.get("xn_spname")).trim());
            prefs.putString("xn_trailsessionrefreshtime", ((String)map.get("xn_trailsessionrefreshtime")).trim());
            // Directory values are relative and get the external storage root prepended, so
            // "/xnlocalstorage/picture/" becomes root plus that path.
            prefs.putString("xn_pic_dir", Environment.getExternalStorageDirectory().getAbsolutePath() + ((String)map.get("xn_pic_dir")).trim());
            prefs.putString("xn_pic_thumb_dir", Environment.getExternalStorageDirectory().getAbsolutePath() + ((String)map.get("xn_pic_thumb_dir")).trim());
            prefs.putString("xn_audio_dir", Environment.getExternalStorageDirectory().getAbsolutePath() + ((String)map.get("xn_audio_dir")).trim());
            prefs.putString("xn_file_dir", Environment.getExternalStorageDirectory().getAbsolutePath() + ((String)map.get("xn_file_dir")).trim());
            prefs.putString("xn_pic_user_manage_dir", Environment.getExternalStorageDirectory().getAbsolutePath() + ((String)map.get("xn_pic_user_manage_dir")).trim());
            // Any exception above skips this line, leaving initialized false and isReady returning
            // false.
            initialized = true;
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isReady(Context context)
    {
        if (initialized)
            return true;
        // pending only ever changes from false to true here.
        if (!pending)
        {
            pending = true;
        }
        return false;
    }

    public static void pauseMusic(Context context)
    {
        if (audioManager == null)
            audioManager = (AudioManager)context.getSystemService("audio");
        if (audioManager.isMusicActive())
        {
            // Requests transient focus on the music stream (3 is STREAM_MUSIC, 2 is
            // AUDIOFOCUS_GAIN_TRANSIENT), then broadcasts a pause command to the music service.
            audioManager.requestAudioFocus(null, 3, 2);
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            context.sendBroadcast(intent);
        }
    }

    public static boolean rebuildSession(Context context, boolean restartChat, String sessionKey, String chatSessionId, int mode)
    {
        try
        {
            Logger2.info("重建会话");
            Map sessionData = CoreAccessor.getCore().restoreData(context);
            // Returns false when the core has no saved state.
            if (sessionData == null)
                return false;
            Map basicInfo = (Map)sessionData.get("basicinfo");
            SdkManager2.getInstance().initWithMode(context, (String)basicInfo.get("siteid"), (String)basicInfo.get("appkey"), ((Integer)basicInfo.get("servertype")).intValue(), 1);
            // Ids starting with "guest" are not resumed as users.
            if (!((String)basicInfo.get("suid")).startsWith("guest"))
                SdkManager2.getInstance().resumeSession((String)basicInfo.get("suid"), (String)basicInfo.get("uname"), ((Integer)basicInfo.get("userlevel")).intValue());
            if (restartChat)
            {
                // When restarting, the passed chatSessionId is replaced by the saved current one.
                chatSessionId = (String)basicInfo.get("currentChatSessionid");
                ((Integer)basicInfo.get("model")).intValue();
            }
            // After basicinfo is removed, every remaining value is read as one saved session's
            // map.
            sessionData.remove("basicinfo");
            Iterator iterator = sessionData.values().iterator();
            while (iterator.hasNext())
            {
                Map sessionInfo = (Map)iterator.next();
                // Each session is fetched or created by its chat session id and then filled from
                // its saved fields.
                SdkManager2.getInstance().getOrCreateSession((String)sessionInfo.get("chatsessionid")).update(SdkManager2.getInstance(), (String)sessionInfo.get("chatsessionid"), (String)sessionInfo.get("settingid"), (String)sessionInfo.get("settingname"), (String)sessionInfo.get("kfuid"), (String)sessionInfo.get("kfname"), (ChatParams)sessionInfo.get("chatparams"));
            }
            if (restartChat)
            {
                ChatSession chatSession = SdkManager2.getInstance().getOrCreateSession(sessionKey);
                if ((chatSession != null) && (chatSession.options != null))
                {
                    // The activity to open is loaded by the class name in the session options; a
                    // missing class throws and the method returns false.
                    SdkManager2.getInstance().startChat(context, false, true, chatSessionId, chatSession.settingId, chatSession.userId, chatSession.sessionName, chatSession.visitorUrl, chatSession.options, Class.forName(chatSession.options.activityClassName));
                }
                else
                {
                    // Without options the chat starts with no activity class, functions is cleared
                    // and the core's saved state is cleared.
                    SdkManager2.getInstance().functions = null;
                    SdkManager2.getInstance().startChat(context, false, true, chatSessionId, chatSession.settingId, chatSession.userId, chatSession.sessionName, chatSession.visitorUrl, chatSession.options, null);
                    CoreAccessor.getCore().clearSavedState();
                }
            }
            Logger2.info("重建会话  成功");
            return true;
        }
        catch (Exception e)
        {
            // Any exception, such as a missing key or a failed cast, ends in false, and steps
            // already done are not undone.
            e.printStackTrace();
        }
        return false;
    }
}
