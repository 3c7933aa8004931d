/*
 * Static helpers that turn a Drawable into PNG bytes, convert objects to and from JSON with one
 * shared Gson instance, and load a whitelist of package names from a system XML file. A fixed list
 * is used when that file cannot be read or parsed.
 */
package com.welritor.vr.androidmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welritor.vr.androidmanager.app.JAppInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {
    private static final String TAG = "Utils";

    private static Gson sGson = new Gson();

    /**
     * Draws at the drawable's intrinsic size. Opaque drawables use RGB_565, which has no alpha and
     * half the memory. All others use ARGB_8888.
     */
    private synchronized static Bitmap drawable2Bitmap(Drawable d) {
        int bitmapWidth = d.getIntrinsicWidth();
        int bitmapHeight = d.getIntrinsicHeight();
        Bitmap.Config bitmapConfig = d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, bitmapConfig);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, bitmapWidth, bitmapHeight);
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Quality 100 has no effect for PNG, which is lossless. The bitmap is recycled in finally
     * because only the bytes are returned. Returns null for a null drawable or on an IOException.
     */
    public synchronized static byte[] drawable2Byte(Drawable drawable) {
        if (drawable == null)
            return null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = null;
        Bitmap bitmap = null;
        try {
            bitmap = drawable2Bitmap(drawable);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            data = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            L.e(TAG, "", e);
        } finally {
            if(bitmap!=null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap= null;
            }
        }
        return data;
    }

    public static String objectToJson(Object[] objs) {
        return sGson.toJson(objs);
    }
    public static String objectToJson(Object obj) {
        return sGson.toJson(obj);
    }

    public static JAppInfo[] jsonToObject(String json) {
        // The anonymous TypeToken subclass keeps the JAppInfo[] type, so Gson builds an array of
        // that type.
        return sGson.fromJson(json, new TypeToken<JAppInfo[]>() {}.getType());
    }

    /**
     * The fixed list is added only when opening or parsing throws. A file that parses but has no
     * app elements gives an empty list. If parsing fails partway, the fixed entries are added
     * after the names already read.
     */
    public static ArrayList<String> getWhiteList() {
        ArrayList<String> array = new ArrayList<>();
        boolean load = true;
        try {
            InputStream inputStream = new FileInputStream("/system/etc/app_white_list.xml");
            try {
                dom(inputStream, array);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            L.e(TAG, "Read /system/etc/app_white_list.xml fail:", e);
            load = false;
        }
        if (!load) {
            array.add("com.welritor.videoplayer");
            array.add("com.welritor.svrwelcom");
            array.add("com.welritor.dmr");
            array.add("com.htc.viveport.store");
            array.add("com.bobo.skyworthvr");
        }
        L.d(TAG, "AppWhiteList length = " + array.size());
        return array;
    }

    //解析xml
    private static void dom(InputStream inputStream, ArrayList<String> array) throws Exception {
        //1创建DOM工厂
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        //2创建DOM解析器
        DocumentBuilder builder = factory.newDocumentBuilder();
        //3解析文档
        Document parse = builder.parse(inputStream);
        //4获取所有的app节点
        NodeList nl = parse.getElementsByTagName("app");
        // Collects app elements at any depth. Each name is the element's full text content,
        // untrimmed, so whitespace inside the element becomes part of the name.
        L.d(TAG, "app size = " + nl.getLength());
        for (int i = 0; i < nl.getLength(); i++) {
            Node item = nl.item(i);
            //获取app节点的名称
            String name = item.getNodeName();
            if ("app".equals(name)) {
                String packagename = item.getTextContent();
                array.add(packagename);
            }
        }
    }
}
