/*
 * Runs the voice SDK from start to end under Robolectric and checks what it sends to Unity.
 * listen() points a system property at the file the SDK reads its speech from, sets up the hosting
 * activity, creates the SDK and starts listening. It then idles the main looper so posted work
 * runs, and returns every message logged under the Unity tag. clearSetting() removes the property
 * after each test.
 */
package com.dorterio.voicesdk;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayerNativeActivityPico;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IfLytekSDKTest {

    /**
     * Collects the message text of every Unity-tagged log entry, in logged order.
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> listen(String speechFile) {
        System.setProperty("iflytek.asr_source_path", speechFile);
        // The activity is set up before the SDK object is created and listening starts.
        Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup();
        new IfLytekSDK();
        IfLytekSDK.StartListening();
        // Idling runs what listening posted to the main looper, before onDestroy tears the SDK
        // down.
        ShadowLooper.idleMainLooper();
        IfLytekSDK.onDestroy();
        return unityMessages();
    }

    @After
    public void clearSetting() {
        System.clearProperty("iflytek.asr_source_path");
    }

    @Test
    public void dictationOfTwoPhrasesReachesUnityAsWholeText() throws Exception {
        File speech = File.createTempFile("speech", ".txt");
        Files.write(speech.toPath(), "open the video\nlist please\n".getBytes());
        // Each line of the file yields an OnResult carrying all text so far, joined with no
        // separator: the second result is "open the video" followed directly by "list please".
        assertEquals(List.of(
                "UnitySendMessage XunfeiManager.OnStartListening(0)",
                "UnitySendMessage XunfeiManager.OnBeginOfSpeech(开始说话)",
                "UnitySendMessage XunfeiManager.OnResult(open the video)",
                "UnitySendMessage XunfeiManager.OnResult(open the videolist please)",
                "UnitySendMessage XunfeiManager.OnEndOfSpeech(开始说话)"), listen(speech.getPath()));
    }

    @Test
    public void missingSpeechGivesOnError() {
        // With a path that does not exist, exactly two messages are expected, and the second is an
        // OnError naming the path and an error code.
        List<String> messages = listen("/nonexistent/speech.txt");
        assertEquals(2, messages.size());
        assertEquals("UnitySendMessage XunfeiManager.OnError(no speech in /nonexistent/speech.txt (error code 10118))", messages.get(1));
    }
}
