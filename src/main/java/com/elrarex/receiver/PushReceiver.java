/*
 * Handles push broadcasts. For an action value of 10001 it reads the "payload" byte array and
 * parses it as JSON. Its "type" field then opens MainActivity with an "isfrom" extra of
 * Constant.FROMBOOK (type 0) or Constant.FROMCOUPON (type 1). Any other action or type launches
 * nothing.
 */
package com.elrarex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elrarex.baseurl.Constant;
import com.elrarex.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		System.out.println("onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			// The bytes are decoded with the platform default charset before JSON parsing.
			String data = new String(payload);

            // Stays -1 when the payload isn't valid JSON, so the switch below falls to default and
            // nothing opens. A JSON object without a "type" key gets optInt's 0 instead, which
            // opens the FROMBOOK route.
            int pushType = -1;
            try {
                JSONObject object = new JSONObject(data);
                pushType  = object.optInt("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (pushType) {
                case 0:
                    // isfrom=2
                    Intent intent0 = new Intent(context, MainActivity.class);
                    // A receiver's context is not an Activity, so Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                    intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent0.putExtra("isfrom", Constant.FROMBOOK);
                    context.startActivity(intent0);
                    break;
                case 1:
                    // isfrom=1
                    Intent intent1 = new Intent(context, MainActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("isfrom", Constant.FROMCOUPON);
                    context.startActivity(intent1);
                    break;
                default:
                    break;
            }
			break;
		default:
			break;
		}
	}
}
