/*
 * Base activity for the app's screens: loads a native library, declares native methods that return
 * app, page, wallpaper, server and byte data, and supplies shared constants, the cache folder,
 * screen size, an options menu and stream helpers. onCreate creates the folder CACHE_DIR +
 * PACKAGE_NAME + "/" and records the screen size before a subclass sets its content. The menu
 * either opens AcvAppsList2 or runs ClearCacheTask, which shows a progress dialog, deletes that
 * folder in the background and creates it again, empty, on the UI thread.
 */
package com.hd.desktop.asian.beauty.girls.acv;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.hd.desktop.asian.beauty.girls.AppUnit;
import com.hd.desktop.asian.beauty.girls.R;
import com.hd.desktop.asian.beauty.girls.ServerUnit;
import com.hd.desktop.asian.beauty.girls.Wall;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AcvBase extends Activity{
    /**
     * Runs once when the class loads, before any native method here can be called; a failed load
     * throws UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("test");
    }
    static final String AD_ID="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    static final String Interstitial_AD_ID="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    static final String TYPE_WALLPAPER="wallpaper";
    /**
     * Absolute root of the cache; per-app files live under CACHE_DIR + PACKAGE_NAME + "/", the
     * folder AcvAppsList2 uses for icons.
     */
    static final String CACHE_DIR = "/sdcard/cache/";
    public static final String PACKAGE_NAME="com.hd.desktop.asian.beauty.girls";
    public static final String DEFAULT_MAINSERVER="funpok";
    public static final String DEFAULT_APPSSERVER="idomob";
    public static final String AD_TIME_ACTION="com.wallpaper.ad.time.action";
        
    public static String CATEGORY_NAME="All";
    
    static final int THUMB_WIDTH=160;
    static final int THUMB_HEIGHT=120;
    static final int OUTLET_WIDTH=160;
    static final int OUTLET_HEIGHT=140;
    static final int IMAGE_SIZE_MIU=10;
    static final int PAGENUM=6;
    static final int LOAD_EVERY_PAGE_CATEGORY=6;
    static final int LOAD_REMOTE_EVERY_PAGE=18;
    static final int CATEGORY_IMAGE_WIDTH=640;
    static final int CATEGORY_IMAGE_HEIGHT=120;
    
    static final int BASE_DIALOG_CLEARING=1;
  
    public String update="0";
    int screenWidth;
    int screenHeight;
    public final int IT_AD_REFRESH_TIME=300000;
    boolean showITAD=true;
    int indexNum=0;
    int contentLength=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result of mkdirs is ignored; a folder that already exists is left as it is.
        new File(CACHE_DIR + PACKAGE_NAME + "/").mkdirs();
        getScreenInfo();
    }
    
    /**
     * 隐藏状态栏和标题栏
     */
    void fullScreen(){
        hiddenStatusbar();
        hiddenTitlebar();
     }
    
    /**
     * 隐藏状态栏
     */
    void hiddenStatusbar(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
    }
    
    /**
     * 隐藏标题栏
     */
    void hiddenTitlebar(){
        // Must be called before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    /**
     * 将输入流转换为字符串
     */
    public String inputStream2String(InputStream is) throws Exception {
        // readLine drops line terminators and lines are joined with nothing between them, so
        // "a\nb" becomes "ab"; the reader is not closed here.
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder data = new StringBuilder();
        String line = null;
        while ((line = bufferReader.readLine()) != null) {
            data.append(line);
        }
        return data.toString();
    }
    
    /**
     * 将输入流转换为byte数组
     */
    public byte[] is2byte(InputStream inputStream) {
        // Returns null for a null stream or a read failure; the stream is closed on both the
        // success and failure paths.
        try {
            if (inputStream != null) {
                byte data[] = new byte[1024];
                int count = -1;
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                while ((count = inputStream.read(data)) != -1)
                    outStream.write(data, 0, count);
                data = outStream.toByteArray();
                inputStream.close();
                outStream.close();
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                inputStream.close();
            } catch (Exception e2) {
            }
        }
        return null;
    }
    
    void getScreenInfo(){
        //窗口信息
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        //比例尺
        float ratio=1;
        
        //获取窗口大小
        screenWidth=Math.round(dm.widthPixels*ratio);
        // With ratio fixed at 1, the stored sizes equal the raw display pixels, e.g. 1080 wide
        // stays 1080.
        screenHeight=Math.round(dm.heightPixels*ratio);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
        case R.id.more_apps:{
            Intent intent = new Intent(this, AcvAppsList2.class);
            startActivity(intent);
        }break;
        case R.id.clear:{
            new ClearCacheTask().execute();
        }break;
        default:break;
        }
        
        // Items handled above still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
    
    class ClearCacheTask extends AsyncTask<Integer,Integer,Boolean>{

        @Override
        protected void onPreExecute() {
            // showDialog builds the dialog through onCreateDialog; removeDialog in onPostExecute
            // discards it, so the next clear builds it again.
            showDialog(BASE_DIALOG_CLEARING);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            removeDialog(BASE_DIALOG_CLEARING);
            String folderName=CACHE_DIR+PACKAGE_NAME+"/";
            File app_local_path=new File(folderName);
            // delFolder removed the folder itself, so it is created again here for later icon
            // downloads to write into.
            if(!app_local_path.exists()){
                app_local_path.mkdirs();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            delFolder(CACHE_DIR + PACKAGE_NAME+"/");
            return true;
        }
        
    }
    
    /**
     * Empties the folder first, because File.delete removes only empty directories; any exception
     * is logged and swallowed.
     */
    public static void delFolder(String folderPath) {
        try {
            delAllFile(folderPath); // 删除完里面所有内容
            new File(folderPath).delete(); // 删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns false for a missing path or a non-directory, and true only when at least one
     * subdirectory was found, so a folder holding only files gives false.
     */
    public static boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // File paths handle a trailing separator, while subfolder paths below always join with
            // "/".
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // Recursion goes depth-first: a subfolder's contents are removed before the
                // subfolder itself.
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case BASE_DIALOG_CLEARING: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setIndeterminate(true);
            // Cancelable, so back can close it before the background delete finishes; removeDialog
            // still runs in onPostExecute.
            progressDialog.setCancelable(true);
            progressDialog.setMessage(this.getString(R.string.clearCache));
            progressDialog.show();
        }break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Declared here and implemented in the library loaded by the static block; AcvAppsList2 calls
     * getAllApps and getAllPublicApps from a background thread.
     */
    public native ArrayList<AppUnit> getAllApps(Context context,String url);
    public native ArrayList<String> getAllPages(Context context,String url,String pageName,String pageId,String ms);
    public native ArrayList<Wall> getPageData(Context context,String url);
    public native byte[] mTConnect(Context context,String url,String key,String value);
    public native byte[] mIConnect(Context context,String url,String key,String value);
    public native ArrayList<AppUnit> getAllPublicApps(Context context, String url);
    public native ServerUnit getAllServers(Context context);
}
