/*
 * Turns an input stream into a UTF-8 string or a decoded Bitmap. Neither method closes the stream,
 * so the caller keeps ownership of it.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamTool {

    /**
     * Copies 4096-byte chunks until read returns -1, then decodes everything as UTF-8. An
     * IOException discards any partial data and returns null.
     */
    public String readAsString(InputStream inputStream){
        String result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int i;
            while((i = inputStream.read(bytes)) != -1){
                out.write(bytes, 0, i);
            }
            result = new String(out.toByteArray(), "utf-8");
        } catch (IOException e){
            e.printStackTrace();
        }

        return result;
    }

    public Bitmap readAsBitmap(InputStream inputStream){
        return readAsBitmap(inputStream, null, null);
    }

    /**
     * Decoding is delegated to BitmapFactory, which returns null when the data cannot be decoded.
     */
    public Bitmap readAsBitmap(InputStream inputStream, Rect rect, BitmapFactory.Options options){
        return BitmapFactory.decodeStream(inputStream, rect, options);
    }
}
