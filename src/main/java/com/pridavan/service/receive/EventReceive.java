/*
 * Broadcast receiver bound to one MelriRelActivity that forwards every received broadcast,
 * ignoring its context and intent, to that activity's handlerEvent method.
 */
package com.pridavan.service.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridavan.logic.MelriRelActivity;

public class EventReceive extends BroadcastReceiver{
	
	private MelriRelActivity activity;
	
	public EventReceive(MelriRelActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.handlerEvent();
	}

}
