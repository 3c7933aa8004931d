// Stand-in for part of the iFlytek speech SDK (com.iflytek.cloud), which no registry serves and
// whose cloud is out of reach here. The recognizer takes its "speech" as text from the file that
// the parameter asr_source_path names, one phrase a line, and answers through the listener as the
// SDK does: begin of speech, one dictation result a phrase (JSON with ws/cw/w, the last flagged
// "ls"), end of speech; or an error when the file can't be read. A parameter that is not set
// takes the system property iflytek.<name>.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    public static final int ERROR_NO_UTILITY = 21001;
    public static final int ERROR_AUDIO_FILE = 10118;
    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        int code = SpeechUtility.getUtility() == null ? ERROR_NO_UTILITY : 0;
        recognizer.handler.post(() -> listener.onInit(code));
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.containsKey(key) ? parameters.get(key) : System.getProperty("iflytek." + key);
    }

    public int startListening(RecognizerListener listener) {
        listening = true;
        String path = getParameter("asr_source_path");
        // All phrases come in one main-looper task, with no volume or event callbacks. cancel only
        // stops that task if it has not run yet.
        handler.post(() -> {
            if (!listening) {
                return;
            }
            List<String> phrases;
            try {
                phrases = Files.readAllLines(Paths.get(String.valueOf(path)), StandardCharsets.UTF_8);
            } catch (IOException e) {
                listener.onError(new SpeechError(ERROR_AUDIO_FILE, "no speech in " + path));
                return;
            }
            listener.onBeginOfSpeech();
            for (int i = 0; i < phrases.size(); i++) {
                listener.onResult(new RecognizerResult(result(i + 1, phrases.get(i), i == phrases.size() - 1)), i == phrases.size() - 1);
            }
            listener.onEndOfSpeech();
            listening = false;
        });
        return 0;
    }

    /** One dictation result: each word (with the space after it) a candidate of its own segment. */
    private static String result(int sn, String phrase, boolean last) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : phrase.split("(?<= )")) {
                ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word).put("sc", 0))));
            }
            return new JSONObject().put("sn", sn).put("ls", last).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void cancel() {
        listening = false;
    }

    public void destroy() {
        parameters.clear();
    }
}
