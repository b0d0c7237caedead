/*
 * Sends two kinds of account requests on a background pool. One is a POST that adds or removes an
 * item by pid for the logged-in user. The other is a one-time GET that reports the app closing.
 * One shared instance holds the context, device info and preferences that both requests read.
 * Collect sends nothing and opens the login screen when no user is stored. The close report goes
 * out only while the stored close flag is false, and every outcome of it sets that flag.
 */
package com.elrarex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;

import com.elrarex.base.BaseApplication;
import com.elrarex.baseurl.Enviroments;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.ui.LoginActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CollectUtils {
	

	
	/**
	 * Last arguments given to Collect; loadData gets its values as parameters, not from these
	 * fields.
	 */
	private  boolean isCollect;
	private  String pid;
	
	/**
	 * Tasks wait in this unbounded queue once the three core threads are busy, so the pool does
	 * not grow past three.
	 */
	BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 6, 1,  
             TimeUnit.HOURS,  queue);
	
	 
	  private SharedPreferencesUtils sp;
	  private Context context;
	  private DeviceInfo info;
	  private RequestParams httpParams;
	  ToggleButton collect;
	  /**
	   * Created on the first getInstenc call and reused afterward.
	   */
	  private static CollectUtils utils;


	  @SuppressLint("NewApi")
	private CollectUtils(Context context,ToggleButton collect) {
	        this.context = context;
	    	info = DeviceInfo.instance(context);
	        this.collect = collect;
	        sp = new SharedPreferencesUtils(context);
	    }

	  /**
	   * Later calls ignore their arguments and return the first instance with its original context
	   * and button.
	   */
	  public static CollectUtils getInstenc(Context context,ToggleButton collect){
	    	if(utils == null){
	    		utils = new CollectUtils(context,collect);
	    	}
	    	return utils;
	    }
	  
	  public void Collect(boolean isCollect,String pid){
		  this.isCollect = isCollect;
		  this.pid = pid;
		  // checkIsLogin returns true when it has started the login screen, so the request is
		  // queued only for a logged-in user.
		  if(!checkIsLogin()){
			  executor.execute(new Runnable() {
				  @Override
				  public void run() {
					  loadData(isCollect, pid);
				  }
			  });
		  }
		
	  }
	  public boolean checkIsLogin(){
		  boolean needsLogin = false;
		  // A stored user id of "$" means nobody is logged in. NEW_TASK lets startActivity work
		  // from a non-Activity context.
		  if ("$".equals(sp.getUserId())) {
	          Intent intent = new Intent(context, LoginActivity.class);  
	          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
	          context.startActivity(intent);
	          needsLogin = true;
	      }
		  return needsLogin;
	  }
	  public void ColseApp(){
		  executor.execute(new Runnable() {
			  @Override
			  public void run() {
				  // While the flag is true, later calls queue a task that does nothing.
				  if(!sp.getCloseapp()){
					  closeapp();
				  }
				  
			  }
		  });
	  }
	  
	 private void loadData(boolean isCollect, String pid){
    	String url = Enviroments.collect;
    	
    	// Adding keeps the base URL, and removing appends the id: pid "42" gives collect + "/42".
    	if(!isCollect){
    		url += "/"+pid;
    	}
   
        // When httpParams is null, a new set is built on each call with user id, device IMEI,
        // token and pid.
        RequestParams params = httpParams;
        if (params == null) {
              params = new RequestParams();
       		params.put("u_id", sp.getUserId());
       		params.put("DName", info.imei);
       		params.put("token",sp.getToken());
       		params.put("pID", pid);
		}
        AFHttpClient.post(url,params,new JsonHttpResponseHandler(){
   	 @Override
   	 public void onStart() {
   		 
   	 }

   	 public void onSuccess(int statusCode, JSONObject response) {
   		 super.onSuccess(statusCode, response);
   		 
   		 System.out.println("首页内容：   "+response.toString());
   		
   		 int status = response.optInt("status");
   	
   		 
   	 }
   	 @Override
   	 public void onFailure(Throwable error, String content) {
   		

   	
   		 
   	 };
   	 @Override
   	 public void onFinish() {
   		
   	 };
        });
    }
    
	private void closeapp(){
    	String url = Enviroments.closeapp;
    	
        RequestParams params = httpParams;
        if (params == null) {
              params = new RequestParams();
       		params.put("u_id", sp.getUserId());
       		params.put("DName", info.imei);
       		params.put("token",sp.getToken());
       		params.put("sessionID", sp.getSessionid());
       		params.put("Channel", BaseApplication.getChannel());
		}
        AFHttpClient.get(url,params,new JsonHttpResponseHandler(){
   	 @Override
   	 public void onStart() {
   		 
   	 }

   	 public void onSuccess(int statusCode, JSONObject response) {
   		 super.onSuccess(statusCode, response);
   		 
   		 System.out.println("首页内容：  "+response.toString());
   		
   		 int status = response.optInt("status");
   		 // Success, failure and finish all set the flag, so a failed report is not retried.
   		 sp.setCloseapp(true);
   		 
   	 }
   	 @Override
   	 public void onFailure(Throwable error, String content) {
   		 sp.setCloseapp(true);
   	
   		 
   	 };
   	 @Override
   	 public void onFinish() {
   		sp.setCloseapp(true);
   	 };
        });
    }
}
