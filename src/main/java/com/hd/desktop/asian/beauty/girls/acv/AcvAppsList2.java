/*
 * Shows a list of apps from a remote apps server, one row per app, with its name, a cached icon
 * and a button that launches the app if it is installed or opens a store page for it otherwise.
 * onCreate sets the layout, starts an empty list, binds the adapter, registers a package
 * add/remove receiver and starts SyncAppsDataFromRemote. That task merges two lists from AcvBase's
 * native calls, saves them to MyDatabase and hands the result to mAppUnits on the UI thread. Each
 * row bind re-checks install state and starts a download for any icon missing from the cache
 * folder; MyHandler and the package receiver both trigger refreshList so rows are bound again.
 */
package com.hd.desktop.asian.beauty.girls.acv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.desktop.asian.beauty.girls.AppUnit;
import com.hd.desktop.asian.beauty.girls.MyDatabase;
import com.hd.desktop.asian.beauty.girls.MySharedPreferences;
import com.hd.desktop.asian.beauty.girls.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AcvAppsList2 extends AcvBase{
    ListView mListView;
    ImageView mComingsoonImageView;
    MyAdapter mAdapter;
    MyHandler mHandler=new MyHandler();
    ProgressDialog progressDialog;
    List<AppUnit> mAppUnits;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired for
     * this one instance.
     */
    InstallReceiver receiver=new InstallReceiver();
    /**
     * DOWNLOAD and OPEN are written into AppUnit.installed by getView and read back by the row
     * button's click listener to choose its action.
     */
    final static int DOWNLOAD=0;
    final static int OPEN=1;
    final static int ALERT_DIALOG=3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acv_appslist);
        // initData runs before initView, so the adapter first sees an empty list; initView must
        // run before the receiver or task can call refreshList, which needs mAdapter.
        initData();
        initView();
        registerReceiver();
        new SyncAppsDataFromRemote().execute();
    }
    
    void initData(){
        mAppUnits=new ArrayList<AppUnit>();
    }
    
    /**
     * getView recomputes install state and reloads cached icons on every bind, so this rebind is
     * how new installs, removals and freshly downloaded icons reach the screen.
     */
    void refreshList(){
        mAdapter.notifyDataSetChanged();
    }
    
    void initView(){
        mListView=findViewById(R.id.appsList);
        mAdapter=new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        mComingsoonImageView=findViewById(R.id.comingsoon);
    }
    
    void registerReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter matches
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(receiver,filter);
    }
    
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
        }
        
    };
    
    /**
     * The String parameters are ignored; the Boolean result tells onPostExecute whether any apps
     * were found.
     */
    class SyncAppsDataFromRemote extends AsyncTask<String,Integer,Boolean>{
        // Built in the background; the adapter's list becomes it only in onPostExecute.
        List<AppUnit> appUnits;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity field so onPostExecute can dismiss it.
            progressDialog=ProgressDialog.show(AcvAppsList2.this,"Loading...","Please wait...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            MySharedPreferences mySharedPreferences=new MySharedPreferences(AcvAppsList2.this);
            String appsServer=mySharedPreferences.getAppsServer();
            // Both native fetches run on the background thread with the server name from
            // preferences; either may return null.
            appUnits=getAllPublicApps(AcvAppsList2.this,appsServer);
            ArrayList<AppUnit> otherAppsList=getAllApps(AcvAppsList2.this,appsServer);
            
            // Public apps keep their order and come first; other apps are appended only when their
            // package name is not among the public entries, e.g. public [a, b] plus other [b, c]
            // gives [a, b, c].
            if(appUnits!=null&&appUnits.size()>0){
                // Captured before appending, so each other-list entry is compared only against the
                // public entries, not against ones appended earlier in this loop.
                int appUnitsSize=appUnits.size();
                if(otherAppsList!=null&&otherAppsList.size()>0){
                    int otherAppsListSize=otherAppsList.size();
                    //只添加公共列表中没有的应用
                    for (int j = 0; j < otherAppsListSize; j++) {
                        AppUnit otherAppUnit=otherAppsList.get(j);
                        boolean exists=false;
                        for (int i = 0; i < appUnitsSize; i++) {
                            AppUnit publicAppUnit=appUnits.get(i);
                            if(publicAppUnit.appPKGName.equals(otherAppUnit.appPKGName)){
                                exists=true;
                                break;
                            }
                        }
                        if(!exists){
                            appUnits.add(otherAppUnit);
                        }
                    }
                }
            }else{
                // With a null or empty public list, the other list is used as it is, and it may
                // itself be null.
                appUnits=otherAppsList;
            }
            
            // Only a non-empty list is written to the database; null or empty returns false, which
            // makes onPostExecute show the coming-soon image.
            if(appUnits!=null&&appUnits.size()>0){
                MyDatabase mDB=new MyDatabase(AcvAppsList2.this);
                mDB.syncAllApps(appUnits);
                mDB.close();
                return true;
            }else{
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // Assigned even when the result is false, so mAppUnits can become null here; getCount
            // guards against that.
            mAppUnits=appUnits;
            
            if(result){
                mAdapter.notifyDataSetChanged();
                mComingsoonImageView.setVisibility(View.GONE);
            }else{
                mComingsoonImageView.setVisibility(View.VISIBLE);
            }
        }
        
    }
    
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null or empty list gives a count of 0, so getView is never asked for a row.
            return (mAppUnits!=null&&mAppUnits.size()>0)?mAppUnits.size():0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing; the click listener checks
            // for null.
            return (position>=0&&position<mAppUnits.size())?mAppUnits.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView==null){
                LayoutInflater layoutInflater=LayoutInflater.from(AcvAppsList2.this);
                // A new row gets a fresh holder, which is attached with setTag only after its
                // fields are set further down.
                convertView=layoutInflater.inflate(R.layout.adp_appslist,null);
                viewHolder=new ViewHolder();
                viewHolder.appNameTextView=convertView.findViewById(R.id.appName);
                viewHolder.appIconImageView=convertView.findViewById(R.id.appIcon);
                viewHolder.installedButton=convertView.findViewById(R.id.installedButton);
            }else{
                // A recycled row brings back the holder stored in its tag.
                viewHolder=(ViewHolder)convertView.getTag();
            }
            
            if(viewHolder!=null){
                //复用的视图也要绑定当前位置
                viewHolder.installedButton.setOnClickListener(new ItemViewOnclickListener(position));
                final AppUnit appUnit=mAppUnits.get(position);
                viewHolder.appNameTextView.setText(appUnit.appName);
                convertView.setTag(viewHolder);
                //判断安装了没有
                PackageManager manager=getPackageManager();
                PackageInfo pkgInfo=null;
                try {
                    // Flags 0 asks only whether the package exists; NameNotFoundException leaves
                    // pkgInfo null, which is read as not installed.
                    pkgInfo=manager.getPackageInfo(appUnit.appPKGName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                
                if(pkgInfo==null){
                    // The state is saved on the AppUnit so a later tap on the button knows which
                    // action to take without another lookup.
                    mAppUnits.get(position).installed=DOWNLOAD;
                    viewHolder.installedButton.setImageResource(R.drawable.download);
                }else{
                    mAppUnits.get(position).installed=OPEN;
                    viewHolder.installedButton.setImageResource(R.drawable.open);
                }
                
                //拿到图标url
                final String iconURL=appUnit.appIconURL;
                
                //得到图标文件名
                String iconName=iconURL;
                int beginIndex=iconName.lastIndexOf("/");
                if(beginIndex!=-1){
                    iconName=iconName.substring(beginIndex+1);
                }
                
                // Searched after the path is stripped, so only the last dot counts: "foo.bar.png"
                // becomes "foo.bar".
                int endIndex=iconName.lastIndexOf(".");
                if(endIndex!=-1){
                    iconName=iconName.substring(0,endIndex);
                }
                String iconFilePath=CACHE_DIR+PACKAGE_NAME+"/"+iconName+".appicon";
                
                File file=new File(iconFilePath);
                // A recycled row still shows its last app's icon until this one's is decoded.
                viewHolder.appIconImageView.setImageDrawable(null);
                // A file that fails to decode gives a null bitmap, and the icon stays blank for
                // that bind.
                if(file.exists()){
                    try {
                        Bitmap bitmap=BitmapFactory.decodeFile(iconFilePath);
                        if(bitmap!=null){
                            viewHolder.appIconImageView.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    //开启线程进行下载
                    new Thread(){

                        @Override
                        public void run() {
                            InputStream is=null;
                            FileOutputStream fos=null;
                            try {
                                URL url=new URL(iconURL);
                                URLConnection conn=url.openConnection();
                                conn.connect();
                                is=conn.getInputStream();
                                // Writes straight to the final cache path that later binds check
                                // with exists().
                                fos=new FileOutputStream(file);
                                byte[] buffer=new byte[1024];
                                int count=0;
                                while((count=is.read(buffer))!=-1){
                                    fos.write(buffer,0,count);
                                }
                                is.close();
                                fos.close();
                                // Posted through the handler because notifyDataSetChanged must run
                                // on the UI thread; the next bind then finds the file and decodes
                                // it.
                                mHandler.refreshAppsList();
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    if(is!=null) is.close();
                                    if(fos!=null) fos.close();
                                } catch (Exception e2) {
                                }
                                // A partial file of this download would count as cached, so the
                                // next bind could not try again.
                                if(fos!=null) file.delete();
                            }
                           
                        }
                        
                    }.start();
                }
            }
            
            return convertView;
        }
        
        /**
         * Holds the position captured at bind time; getView sets a new listener on every bind, so
         * recycled rows point at their current position.
         */
        class ItemViewOnclickListener implements View.OnClickListener{
            int pos=0;
            public ItemViewOnclickListener(int position){
                pos=position;
            }
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.installedButton:{
                        AppUnit app=(AppUnit)getItem(pos);
                        // installed reflects the last bind of this row; package broadcasts trigger
                        // a rebind, so the state is refreshed after installs and removals.
                        if(app!=null&&app.installed==OPEN){
                            PackageManager pm=getPackageManager();
                            // A package with no launcher activity gives a null intent, and the tap
                            // does nothing.
                            Intent intent= pm.getLaunchIntentForPackage(app.appPKGName);
                            if(intent!=null){
                                startActivity(intent);
                            }
                        }else if(app!=null&&app.installed==DOWNLOAD){
                            try {
                                // Opens the package's store details page; with no app to handle
                                // market: URIs, the exception is only logged.
                                AcvAppsList2.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+app.appPKGName)));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }break;
                default:
                    break;
                }
            }
            
        }
        
        class ViewHolder{
            TextView appNameTextView;
            ImageView appIconImageView;
            ImageView installedButton;
        }
        
    }
    
    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and can update the list.
     */
    class MyHandler extends Handler{
        final static int MSG_REFRESH=0;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH:{
                refreshList();
            }break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

        /**
         * Can be called from any thread, such as the icon download threads.
         */
        public void refreshAppsList() {
            sendEmptyMessage(MSG_REFRESH);
        }
        
    }
    
    class InstallReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the delivering context is this activity type; both package actions
            // trigger the same rebind, which repeats the install lookup.
            if(intent!=null&&(context instanceof AcvAppsList2)){
                String action=intent.getAction();
                if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
                    refreshList();
                }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
                    refreshList();
                }
            }
        }
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // YES ends the whole process with System.exit(0); NO has an empty handler, so the button
        // only closes the dialog.
        case ALERT_DIALOG: {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("Do you want to exit "+getString(R.string.app_name)+"?")
                    .setPositiveButton("YES",new android.content.DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                        
                    })
                    .setNegativeButton("NO", new android.content.DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                        
                    }).create();

        }break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean result;
        switch (keyCode) {
        // Back finishes this screen directly and returns true so the event goes no further.
        case KeyEvent.KEYCODE_BACK:
        {
            finish();
            result=true;
        }
        break;
        
        default: {
                result =  super.onKeyDown(keyCode, event);
            }
            break;
        }

        
        return result;
    }
    
}
