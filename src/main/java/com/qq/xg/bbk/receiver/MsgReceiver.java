/*
 * Accepts broadcasts but ignores them, since onReceive has an empty body.
 */
package com.qq.xg.bbk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MsgReceiver extends BroadcastReceiver {
	@Override  
	public void onReceive(Context context,Intent intent){
   
	}

}
