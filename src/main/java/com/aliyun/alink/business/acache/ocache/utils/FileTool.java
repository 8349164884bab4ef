/*
 * Reads and writes whole files as UTF-8 text, and deletes single files or entire folder trees.
 * Failures are printed and turned into a null, a no-op or false rather than thrown to the caller.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTool {

    public String readFile(File file){
        String result = null;
        // Missing files, directories and caught IOExceptions all give null.
        if(file != null && file.exists() && !file.isDirectory()){
            try {
                FileInputStream inputStream = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                // The buffer is sized from available(), and the loop keeps reading until that many
                // bytes have arrived.
                int len = bis.available();
                byte[] bytes = new byte[len];
                int i = 0;
                while(i < len){
                    i += bis.read(bytes, i, len - i);
                }
                bis.close();
                result = new String(bytes, "utf-8");
            } catch (IOException e){
                e.printStackTrace();
            }
        }

        return result;
    }

    public void saveFile(File file, String content){
        // Nothing is written for a null file, an existing directory or empty content. An existing
        // file is overwritten from the start, not appended to.
        if(file == null || (file.exists() && file.isDirectory()) || TextUtils.isEmpty(content)){
            return;
        }
        try {
            if(!file.exists()){
                file.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            bos.write(content.getBytes("utf-8"));
            bos.flush();
            bos.close();
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    public boolean delete(File file){
        boolean result = false;
        // Returns false for a null or missing file; directories go through the recursive delete.
        if(file == null || !file.exists()){
            return result;
        }
        try{
            if(file.isDirectory()){
                result = deleteFolder(file);
            } else {
                result = file.delete();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Works depth first, because File.delete cannot remove a non-empty directory. The first child
     * that fails stops the walk and returns false, leaving the remaining entries in place.
     */
    private boolean deleteFolder(File folder){
        boolean result = false;
        try{
            File[] files = folder.listFiles();
            for(File f : files){
                if(f.isDirectory()){
                    result = deleteFolder(f);
                    if(!result){
                        return result;
                    }
                } else {
                    result = f.delete();
                    if(!result){
                        return result;
                    }
                }
            }

            // Reached only after every child has been removed.
            result = folder.delete();
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }
}
