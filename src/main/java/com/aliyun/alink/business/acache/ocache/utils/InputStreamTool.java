package com.aliyun.alink.business.acache.ocache.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamTool {

    public String readAsString(InputStream inputStream){
        String result = null;
        try {
            int len = inputStream.available();
            byte[] bytes = new byte[len];
            int i = 0;
            while(i < len){
                i += inputStream.read(bytes, i, len - i);
            }
            result = new String(bytes, "utf-8");
        } catch (IOException e){
            e.printStackTrace();
        }

        return result;
    }

    public Bitmap readAsBitmap(InputStream inputStream){
        return readAsBitmap(inputStream, null, null);
    }

    public Bitmap readAsBitmap(InputStream inputStream, Rect rect, BitmapFactory.Options options){
        return BitmapFactory.decodeStream(inputStream, rect, options);
    }
}
