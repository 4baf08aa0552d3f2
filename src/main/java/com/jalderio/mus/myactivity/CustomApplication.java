/*
 * Prepares a cached DLL copy when the process starts, before the superclass setup. onCreate first
 * compares the version name saved in the "mgame" preferences with the installed one; if they
 * differ, it deletes the cached file and saves the new name. It then copies the asset
 * "Assembly-CSharp.bytes" into the files directory if that file is absent. Deleting first means an
 * upgraded APK's asset replaces the copy from the previous version.
 */
package com.jalderio.mus.myactivity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.jalderio.mus.util.Logger;
import com.quanoria.sdk.SQHWSDKApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps a copy of Assembly-CSharp.dll in the app's files directory; the SDK's start runs in
 * super.onCreate.
 */
public class CustomApplication extends SQHWSDKApplication{
	/**
	 * Opened in DeleteDllByUpgradeApk and holds the "lastversion" key.
	 */
	private SharedPreferences share;
    public void onCreate() {
    	DeleteDllByUpgradeApk();
    	copyDllFromAssets();
    	super.onCreate();
    }
    
    void copyDllFromAssets(){
    	final String sdcardDllPath=(getFilesDir()+"/Assembly-CSharp.dll");
    	// Copies only when the file is absent, so within one version the existing copy is kept.
    	if(!fileIsExists(sdcardDllPath)){
    		Logger.d(sdcardDllPath);
    		InputStream is = null;
    		FileOutputStream fos = null;
    		try{
        		Logger.d("test:Assembly-CSharp.bytes");
    			
    			AssetManager asm=getAssets();
    			is = asm.open("Assembly-CSharp.bytes");
    			fos =new  FileOutputStream (new File(sdcardDllPath));
    			// Copies in 1024-byte chunks until read returns -1 at end of stream.
    			byte [] bbb = new byte[1024];
    			int len;
    			while((len=is.read(bbb))!=-1)
    			{
    				fos.write(bbb, 0 , len);
    			}
    			fos.flush ();
    			is.close();
    			fos.close();
    			
        		Logger.d("拷贝dll到sdcard成功。。。");
    		}
    		catch (IOException e)
    		{
    			// Closes both streams and removes the partial file, so the next launch retries the
    			// copy instead of finding a truncated file.
    			closeQuietly(is);
    			closeQuietly(fos);
    			DeleteFile(sdcardDllPath);
    			Logger.d("拷贝dll到sdcard失败。。。");
    		}
    	}
    	if(fileIsExists(sdcardDllPath))
    	{
    		Logger.d("exist");
    	}
    	else 
    	{
    		Logger.d(sdcardDllPath+" not exist");
    	}
    }
    
    void DeleteDllByUpgradeApk(){
		share = getSharedPreferences("mgame", MODE_PRIVATE);
		String lastversion = share.getString("lastversion", "");
		String curversion = GetAppVersion();
		Logger.d("----lastversion:"+lastversion);
		Logger.d("----curversion:"+curversion);
		Logger.d("----sdcardDllPath:"+getFilesDir() +"/Assembly-CSharp.dll");
		// On a first install the stored value is "", so it differs from e.g. "1.1"; stored "1.0"
		// against installed "1.1" also deletes the file and saves "1.1".
		if(!curversion.equals(lastversion) ){
			DeleteFile(getFilesDir() +"/Assembly-CSharp.dll");
			// commit writes synchronously, so the new version is saved before the copy step runs.
			share.edit().putString("lastversion", curversion).commit();
		}
    }
    
    
	public void DeleteFile(String path){
		// Errors are swallowed and delete's result is ignored.
		try {File file=new File(path);if(file.exists()){file.delete();}}catch(Exception e){}
	}
	private static void closeQuietly(java.io.Closeable c){
		if(c!=null){try{c.close();}catch(IOException e){}}
	}
	public boolean fileIsExists(String strFile)
	{
	    try
	    {
	        File f=new File(strFile);
	        if(!f.exists())
	        {
	            return false;
	        }
	    }
	    catch (Exception e) 
	    {
	        return false;
	    }
	       
	    return true;
	}
	
	
	public String GetAppVersion() 
	{ 
		String versionName = ""; 
		try 
		{
			// ---get the package info--- 
			PackageManager pm = getPackageManager(); 
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0); 
			versionName = pi.versionName; 
		} 
		catch (Exception e) 
		{ 
			
		}

		return versionName; 
	}
	
}
