/*
 * Shows the app's name over the lock screen with a short list, an OK button and a close button.
 * onCreate sets the lock-screen window flags, finds the views by resource name and fills the list.
 * onResume rebuilds the list and starts a home-key watcher, which onPause stops. OK or any list
 * row finishes this screen and brings UnityActivity to the front. Close ends the whole process.
 */
package com.jalderio.mus.myactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalderio.mus.plugin.UnityPlugin;
import com.jalderio.mus.unityactivity.UnityActivity;
import com.jalderio.mus.util.HomeWatcherReceiver;
import com.jalderio.mus.util.Logger;
import com.jalderio.mus.util.NotificationHelper;
import com.jalderio.mus.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlertActivity extends Activity implements View.OnClickListener,HomeWatcherReceiver.OnHomePressedListener{

	private TextView titleText;
	private ListView listView;
	private Button okBtn;
	private ImageButton closeBtn;
	/**
	 * Created anew in every onResume and stopped in onPause, so onPause depends on onResume having
	 * run first.
	 */
	private HomeWatcherReceiver mHomeWatcher;
	
	final int maxMsgLength = 55;//最大消息字数
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Any failure while building the screen, such as a layout or view id that is not found,
		// ends the whole process instead of only finishing this activity.
		try{
			// These flags let the window show above the keyguard; onClick clears them again before
			// leaving.
			int requestFeatureParam = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			window.addFlags(requestFeatureParam);
			setContentView(NotificationHelper.GetLayoutIdByName("mine_alert_layout", this));
			
			titleText = (TextView) this.findViewById(NotificationHelper.GetIdByName("alertTitle", this));
			titleText.setText(UnityPlugin.GetAppname(this).toString());
			
			okBtn = (Button) this.findViewById(NotificationHelper.GetIdByName("alert_ok_btn", this));
			okBtn.setOnClickListener(this);
			// An alpha of 255 makes the button background fully opaque.
			okBtn.getBackground().setAlpha(255);

			closeBtn = (ImageButton) this.findViewById(NotificationHelper.GetIdByName("alert_close_btn", this));
			closeBtn.setOnClickListener(this);
			closeBtn.getBackground().setAlpha(255);
			
			listView = (ListView) this.findViewById(NotificationHelper.GetIdByName("lv", this));
			
			// Also called from onResume, so the adapter is rebuilt on every resume.
			F_RefreshList();
		}catch (Exception e) {
			Logger.d("弹窗失败，关掉窗口");
			System.exit(0);
		}
	}
	
	void F_RefreshList(){
		// Order matters: each key in the from array ("title", "msg", "time") fills the view at the
		// same index here.
		int[] ints = new int[]{
				NotificationHelper.GetIdByName("title_txt", this),
				NotificationHelper.GetIdByName("info_txt", this), 
				NotificationHelper.GetIdByName("time_txt", this)
				};
		SimpleAdapter adapter = new SimpleAdapter(this, getData(), 
				NotificationHelper.GetLayoutIdByName("mine_mgame_vlist", this), 
				new String[]{"title","msg","time"},
				ints);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Has to come after setAdapter, because the height is computed from the adapter's rows.
		F_ReLiseViewSetHeight();
		// Tapping any row does the same as the OK button.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int poistion,long id) {
				AlertActivity.this.finish();
				Intent i = new Intent(AlertActivity.this, UnityActivity.class);
				// CLEAR_TOP removes activities above an existing UnityActivity in its task, so
				// that instance is reused rather than stacked.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
	}
	/** 
	* 重新设置 listViewt 高度
	*/
	void F_ReLiseViewSetHeight()
	{ 
	    ListAdapter listAdapter = listView.getAdapter(); 
	    // With no adapter, the list keeps its layout height.
	    if (listAdapter == null) { 
	        return; 
	    } 
	 
	    int totalHeight = 0; 
	    int count = listAdapter.getCount();
	    // Height is capped at three rows and any further rows scroll, e.g. five rows of 60px give
	    // 180px plus 10dp.
	    if(count>3) count=3;
	    for (int i = 0; i < count; i++) { 
	        View listItem = listAdapter.getView(i, null, listView); 
	        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight(); 
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams(); 
	    // The extra 10dp is added on top of the summed row heights.
	    params.height = totalHeight + Util.dip2px(this, 10); 

	    listView.setLayoutParams(params); 
	    listView.requestLayout();
	}
	
	private List<Map<String, Object>> getData()
	{
        // Each map is one row, keyed by title, msg and time, the keys F_RefreshList binds.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(); 

		return data;
	}

	protected void onResume() {
		super.onResume();
		mHomeWatcher = new HomeWatcherReceiver(this);
		mHomeWatcher.setOnHomePressedListener(this);
		mHomeWatcher.startWatch();
		F_RefreshList();
	}

	protected void onPause() {
		super.onPause();
		mHomeWatcher.setOnHomePressedListener(null);
		mHomeWatcher.stopWatch();
	}

	public void onClick(View v) {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		if(v==closeBtn){
			// Close kills the process rather than finishing the activity.
			System.exit(0);
		}else if(v==okBtn){
			this.finish();
			Intent i = new Intent(AlertActivity.this, UnityActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
	@Override
	public void onHomePressed() {
		this.finish();
	}
	@Override
	public void onHomeLongPressed() {
		this.finish();
	}
	/**
	 * Returns false without calling super, so Activity's own key-down handling is skipped and the
	 * event is reported as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
