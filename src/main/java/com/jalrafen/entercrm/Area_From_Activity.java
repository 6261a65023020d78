/*
 * Lets the user pick either a region or a customer source from a server-supplied list, and returns
 * the choice to the calling screen through setResult. The "requestCod" extra chooses the mode:
 * "100" loads regions and "101" loads customer sources, each fetched by loadRunnable on a
 * background thread. The fetch methods post their reply to handler, which fills listView on the
 * main thread with either a plain string adapter or RegAdapter over areas. Region mode is
 * hierarchical: action and getArea share reginnnum, flg and clickTime, so a row's button opens the
 * next level and the 上一级 button sends a back request.
 */
package com.jalrafen.entercrm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.entercrm.pojo.Area;
import com.jalrafen.entercrm.util.BasicPost;
import com.jalrafen.entercrm.util.CustomDialog;
import com.jalrafen.entercrm.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//显示区域或者客户来自
@SuppressLint("HandlerLeak")
public class Area_From_Activity extends BasicActivity {

	private ListView listView=null;
	/**
	 * Message codes that handler switches on; each fetch method sets one of them as msg.what.
	 */
	private final int INSERTGESSRC = 0;
	private final int INSERTREG = 1;
	/**
	 * Loading dialog shown in onCreate; each fetch method dismisses it in its finally block,
	 * whether or not the request succeeded.
	 */
	Dialog dialog = null;
	/**
	 * Any value other than "100" or "101" makes loadRunnable fetch nothing, so the list stays
	 * empty.
	 */
	String requestCod="";
	/**
	 * Current region code and back flag, read by loadRunnable at run time; an empty reginnnum asks
	 * for the top level, a non-empty one for the level below it.
	 */
	private String reginnnum="",flg="";
	
	/**
	 * Regions of the level now shown, rebuilt by each inflatByReg and read by RegAdapter and the
	 * item click listener.
	 */
	private List<Area> areas;
	/**
	 * Set to 1 right after a drill-down and to 0 after a back press; action uses it to decide
	 * whether to cut the last four characters off reginnnum before going back.
	 */
	private int clickTime=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_area__from);
		
		listView = (ListView) findViewById(R.id.area_from_lv);
		dialog = CustomDialog.showDialog(this, "加载中", false);
		dialog.show();
		
		requestCod = getIntent().getStringExtra("requestCod");
		requestCod=Utils.nullToSpace(requestCod);
		findViewById(R.id.camcard).setVisibility(View.GONE);
		findViewById(R.id.back).setVisibility(View.GONE);
		findViewById(R.id.back_firpage).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.back_firpage)).setText("取消");
		findViewById(R.id.title_tv).setVisibility(View.GONE);
		
		// The network call runs off the main thread, and its results come back through handler.
		new Thread(loadRunnable).start();
		
	}
	
	Runnable loadRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Both calls read the shared fields when the thread runs, so whatever action set just
			// before starting the thread is what gets sent.
			if ("100".equals(requestCod)) {
				getArea(reginnnum,flg);
			} else if ("101".equals(requestCod)){
				getGesSrc();
			}
		}
	};
	
	private void getArea(String reginnnum,String flg){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String url = Utils.getIP(Area_From_Activity.this)+"/entsoft/enterphone/DeliverAction.entphone";
		// Example: an empty reginnnum sends only method=getAllReg; reginnnum "0101" with flg
		// "back" sends method=getNextReg, reginnum=0101 and flg=back.
		if ("".equals(reginnnum)) {
			nameValuePairs.add(new BasicNameValuePair("method", "getAllReg"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("method", "getNextReg"));
			nameValuePairs.add(new BasicNameValuePair("reginnum", reginnnum));
			if (!"".equals(flg)) {
				nameValuePairs.add(new BasicNameValuePair("flg", "back"));
			}
		}
		
		try {
			HttpResponse response = BasicPost.post(url, nameValuePairs);
			// Only a 200 reply is forwarded; for other statuses or an exception the list keeps its
			// old rows, but the dialog is still dismissed.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result  = EntityUtils.toString(response.getEntity());
				Message msg = Message.obtain();
				msg.what = INSERTREG;
				Bundle bundle = new Bundle();
				// The JSON text is passed on unparsed, and inflatByReg parses it on the main
				// thread.
				bundle.putString("AllReg", result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dialog.dismiss();
			
		}
	}

	/**
	 * 取得客户来源的值
	 */
	private void getGesSrc(){
		String url =  Utils.getIP(Area_From_Activity.this)+"/entsoft/enterphone/CustomerAction.entphone";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("method", "getGessrc"));
		ArrayList<String> gessrcs = new ArrayList<String>();
		try {
			HttpResponse response = BasicPost.post(url, nameValuePairs);
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				// Expects an object whose "AllGessrc" array holds objects with a "gessrc" string;
				// a reply of another shape raises JSONException, and nothing is sent to handler.
				JSONArray jsonArray = new JSONObject(result).getJSONArray("AllGessrc");
				for (int i = 0; i < jsonArray.length(); i++) {
					gessrcs.add(((JSONObject)jsonArray.get(i)).getString("gessrc"));
				}
				
				Message msg = Message.obtain();
				msg.what = INSERTGESSRC;
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("AllGessrc", gessrcs);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			dialog.dismiss();
			
		}
		
	}
	
	Handler handler = new Handler() {
		// handler is created as an activity field on the main thread, so this runs there and may
		// touch the list views.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case INSERTGESSRC:
				inflatByGessrc(bundle);
				break;
			case INSERTREG:
				inflatByReg(bundle);
				break;
			default:
				break;
			}
		};
	};

	private void inflatByGessrc(Bundle bundle){
		final List<String> list = bundle.getStringArrayList("AllGessrc");
		ArrayAdapter<String> myArrayAdapter = new ArrayAdapter<String>(
				Area_From_Activity.this,
				android.R.layout.simple_list_item_1, list);

		listView.setAdapter(myArrayAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent();
				// Returns the tapped source text under "gessrc", which CamcardSaveActivity reads
				// in onActivityResult.
				intent.putExtra("gessrc", list.get(position));
				Area_From_Activity.this.setResult(RESULT_OK, intent);
				Area_From_Activity.this.finish();
			}
		});
	}
	private void inflatByReg(Bundle bundle){
		// A fresh list is built for each reply; if parsing fails partway, the adapter still shows
		// the rows parsed before the error.
		areas = new ArrayList<Area>();
		String AllReg = bundle.getString("AllReg");
		JSONArray AllRegJSONArray;
		try {
			AllRegJSONArray = new JSONObject(AllReg).getJSONArray("AllReg");
			for (int i = 0; i < AllRegJSONArray.length(); i++) {
				JSONObject jsonObject = AllRegJSONArray.getJSONObject(i);
				// Each region object needs reginnnum, regnam, regnum and haveflg; a missing key
				// stops parsing at that row.
				areas.add(new Area(jsonObject.getString("reginnnum"), jsonObject.getString("regnam"), 
						jsonObject.getString("regnum"), jsonObject.getString("haveflg")));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listView.setAdapter(new RegAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent();
				Bundle cBundle = new Bundle();
				// The Area goes into the bundle as a Serializable under "area", and the caller
				// casts it back.
				cBundle.putSerializable("area", areas.get(position));
				intent.putExtras(cBundle);
				Area_From_Activity.this.setResult(RESULT_OK, intent);
				Area_From_Activity.this.finish();
				
			}
		});
		
	}
	public class RegAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return areas.size();
		}

		@Override
		public Object getItem(int position) {
			return areas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call instead of reusing convertView.
			View view = View.inflate(Area_From_Activity.this, R.layout.reg_list, null);
			TextView tv = ((TextView)view.findViewById(R.id.areaName_tv));
			tv.setText(areas.get(position).getRegnam());
			// The drill-down button carries the row's reginnnum as its tag, and action reads it
			// back when a view with this id is clicked.
			view.findViewById(R.id.area_imbutton).setTag(areas.get(position).getReginnnum());
			// Rows whose haveflg is not "Y" hide the button, so only rows flagged "Y" offer a next
			// level.
			if (!"Y".equals(areas.get(position).getHaveflg())) {
				view.findViewById(R.id.area_imbutton).setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
	}
	
	/**
	 * Click handler shared by the title-bar buttons and the row buttons, switched on view id.
	 */
	public void action(View v){
		
		switch (v.getId()) {
		case R.id.back_firpage:
			Intent intent = new Intent();
			Bundle cBundle = new Bundle();
			// Cancelling still returns RESULT_OK, with an Area built from empty strings rather
			// than no result.
			cBundle.putSerializable("area", new Area("", "", "", ""));
			intent.putExtras(cBundle);
			Area_From_Activity.this.setResult(RESULT_OK, intent);
			Area_From_Activity.this.finish();
			break;
		case R.id.saveCamcard:  //返回上一级
			dialog.show();
			flg = "back";
			// Example: after drilling into "01010203" (clickTime 1), the first back press sends
			// that code unchanged with flg=back. A second press finds clickTime 0 and cuts it to
			// "0101", and since that is four characters the back button is hidden.
			if (clickTime==0&&reginnnum.length()>4) {
				reginnnum=reginnnum.substring(0, reginnnum.length()-4);
			}
			if (reginnnum.length()==4) {
				findViewById(R.id.saveCamcard).setVisibility(View.INVISIBLE);
			}
			clickTime=0;
			new Thread(loadRunnable).start();
			dialog.dismiss();
			break;
		case R.id.area_imbutton:  //显示下一级 
			// RegAdapter.getView set this tag; clearing flg makes getArea request the next level
			// without the back flag.
			reginnnum = v.getTag().toString();
			flg = "";
			new Thread(loadRunnable).start();
			findViewById(R.id.saveCamcard).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.saveCamcard)).setText("上一级");
			clickTime=1;
			break;
		default:
			break;
		}
		
	}

}
