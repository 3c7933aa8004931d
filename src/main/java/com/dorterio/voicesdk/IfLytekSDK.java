/*
 * Connects a Unity game on Android to a speech dictation recognizer. The constructor sets up the
 * SDK with the current Unity activity and creates one static recognizer, which all later static
 * calls share. StartListening clears earlier results, applies the fixed settings from setParam,
 * and starts a session. The listener callbacks then forward each event to Unity as a named
 * message. JSON results are stored by their sn field, and the whole transcript so far is resent
 * each time, so the constructor must run before StartListening.
 */
package com.dorterio.voicesdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IfLytekSDK {


    private static final String TAG = "Srz >>> ";

    private static final String SUCCESS = "";

    private static final String ERROR = "OnError";

    private static final String OnEndOfSpeech = "OnEndOfSpeech";

    private static final String OnBeginOfSpeech = "OnBeginOfSpeech";

    private static final String OnResult = "OnResult";

    private static final String OnStartListening = "OnStartListening";

    private static Activity mContext;

    private static SpeechRecognizer mIat;

    public IfLytekSDK(){

        mContext = UnityPlayer.currentActivity;

        // The app id string resource is appended to the "appid" prefix to form the SDK start-up
        // parameter.
        SpeechUtility.createUtility(mContext, "appid" + mContext.getString(R.string.appid));

        mIat = SpeechRecognizer.createRecognizer(mContext, initListener);
    }

    //用HashMap存储听写结果
    private static HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    private static String mEngineType  = "cloud";


    /**
     * 函数功能 初始化录音器
     */
    static InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // Any non-zero code means start-up failed, and Unity receives OnError with the numeric
            // code as text.
            if (code != 0) {
                Log.d(TAG, "onInit: 初始化失败");
                sendUnityMessage(ERROR,code + "");
            }
        }
    };

    private static int ret = 0; // 函数调用返回值

    /**
     * 函数功能 录音器调用
     */
    static RecognizerListener recognizerListener = new RecognizerListener() {
        @Override//开始说话的回调
        public void onBeginOfSpeech() {

            Log.d(TAG, "onBeginOfSpeech: 开始说话");

            sendUnityMessage(OnBeginOfSpeech,"开始说话");
        }

        @Override // 报错时候的回调
        public void onError(SpeechError error) {

            sendUnityMessage(ERROR,error.getPlainDescription(true));

            Log.d(TAG, "onError: " + error.getPlainDescription(true));
        }
        //说话停止的回调
        @Override
        public void onEndOfSpeech() {

            Log.d(TAG, "onEndOfSpeech: 结束说话");

            sendUnityMessage(OnEndOfSpeech,"开始说话");
        }

        @Override//有结果返回的回调
        public void onResult(RecognizerResult results, boolean isLast) {

            Log.d(TAG, results.getResultString());

            // The post-increment counts results across all sessions, since it is never reset, and
            // is only logged.
            Log.d(TAG, "onResult: " + resultCount++);

            // resultType is the same field that setParam passes as result_type, so this branch
            // matches the format that was requested.
            if (resultType.equals("json")) {

                printResult(results);

            }else if(resultType.equals("plain")) {

                buffer.append(results.getResultString());
            }
        }
        // 音量变化的回调
        @Override
        public void onVolumeChanged(int volume, byte[] data) {

            Log.d(TAG, "onVolumeChanged: " + "当前说话音量：" + volume);

            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private static StringBuffer buffer = new StringBuffer();

    private static int resultCount = 0;

    private static String resultType = "json";

    /**
     * 函数功能 开启听写
     */
    public static void StartListening(){

        Log.d(TAG,"StartListening");

        // Both stores are emptied so text from the previous session does not merge into the new
        // transcript.
        buffer.setLength(0);

        mIatResults.clear();
        //设置听写参数
        setParam();
        //开始听写
        ret = mIat.startListening(recognizerListener);

        if (ret != 0) {

            Log.d(TAG, "staListener: 听写失败错误码：" + ret + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");

            // Both branches send OnStartListening with ret, so Unity must compare the text with
            // "0" to tell success from an error code.
            sendUnityMessage(OnStartListening,ret + "");

        }else{

            Log.d(TAG, "staListener: 开始++++++++");

            sendUnityMessage(OnStartListening,ret + "");
        }
    }

    /**
     * 函数功能 设置听写的参数
      */

    public static void setParam(){

        // This logs whether mIat is null, and the next call would throw in that case, which
        // happens if no instance was ever constructed.
        Log.e("Srz>>> ","清空参数 "+(mIat == null));

        //参数为null
        mIat.setParameter("params", null);

        //设置引擎
        mIat.setParameter("engine_type", mEngineType);

        //设置输出格式
        mIat.setParameter("result_type", resultType);

        //设置语言类型
        mIat.setParameter("language", "zh_cn");

        //设置输入人声类型
        mIat.setParameter("accent", "mandarin");

        Log.e(TAG,"last language:" + mIat.getParameter("language"));

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "4000");

        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入
        mIat.setParameter("vad_eos", "1000");

        //设置标点符号,设置为"0"返回结果无标点
        mIat.setParameter("asr_ptt","0");
    }

    /**
     * 函数功能 输出语音解析
     */

    private static void printResult(RecognizerResult results) {

        // The readable text comes from the same result string that is parsed again below for sn.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString yields an empty string when sn is absent, while a parse failure leaves sn
            // null; HashMap accepts either as a key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A repeated sn replaces its earlier text instead of adding a duplicate piece.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        // LinkedHashMap keeps insertion order, so pieces join in arrival order; for example, sn 1
        // "你好" then sn 2 "世界" sends "你好" and then "你好世界".
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }


        String resultString = resultBuffer.toString();

        sendUnityMessage(OnResult,resultString);

    }

    /**
     * 函数功能 销毁录音器
     */
    public static void onDestroy() {
        // cancel ends any active session before destroy frees the recognizer, and the null check
        // covers a recognizer that was never created.
        if (null != mIat) {
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    }

    private static void sendUnityMessage(String message,String text){

        // The Unity scene needs a GameObject named XunfeiManager with methods matching each
        // message name, each taking one string.
        UnityPlayer.UnitySendMessage("XunfeiManager",message,text);
    }

}
