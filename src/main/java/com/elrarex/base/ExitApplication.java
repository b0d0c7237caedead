/*
 * Keeps one process-wide list of activities so that exit can finish all of them, start
 * CloseAppService and then end the process. Activities are expected to register themselves with
 * addActivity and to call removeActivity once destroyed, so the list holds only live ones. Only
 * the context passed to the first getInstance call is kept, and later arguments are ignored.
 */
package com.elrarex.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elrarex.service.CloseAppService;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity退出类,进行退出操作
 * 
 */
public class ExitApplication {
    private List<Activity> activityList = new LinkedList<Activity>();
    private static ExitApplication instance;
    
    private Context context;
    
    private ExitApplication(Context context) {
        this.context = context;
    }
    
    public static ExitApplication getInstance(Context context) {
        if (instance == null) {
            instance = new ExitApplication(context);
        }
        return instance;
    }
    
    /**
     * 添加Activity
     * 
     * @param activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }
    
    /**
     * 移除已销毁的Activity
     * 
     * @param activity
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }
    
    /**
     * 遍历所有的Activity进行finish
     */
    public void exit() {
        // The service is started only after every registered activity has been finished, and
        // System.exit(0) then ends the process.
        for (Activity activity : activityList) {
            System.out.println(activity.getLocalClassName());
            activity.finish();
        }
        Intent intent = new Intent(context, CloseAppService.class);
        context.startService(intent);
        System.exit(0);
    }
    
}
