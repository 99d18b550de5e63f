/*
 * Handles the server's answer to one greeting fetch started by an AsyncFetchGreetingTask, and
 * passes the outcome to the task's activity through handleGreetingFetched. A failure or a null
 * response clears the activity's hasGreetingLink flag and hands over null. A returned greeting
 * becomes a GreetingRecord whose display settings are parsed from its products string. That record
 * is stored in the task's result before the handoff.
 */
package com.beldanix.happybdaycakelite;

import android.util.Log;

import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.beldanix.happybdaycake.shared.GreetingProxy;

import java.util.Calendar;

final class GreetingFetchReceiver extends Receiver {
	final AsyncFetchGreetingTask owner;
	GreetingFetchReceiver(AsyncFetchGreetingTask task) {
		owner = task;
	}
	@Override
	public final void onFailure(ServerFailure error) {
		Log.i("AsyncFetchGreeting", "onFailure()");
		owner.lite.hasGreetingLink = false;
		owner.lite.handleGreetingFetched(null);
	}
	
	@Override
	public final void onSuccess(Object response) {
		GreetingProxy proxy = (GreetingProxy) response;
		Log.i("AsyncFetchGreeting", "onSuccess()");
		// Cleared first so that a null response hands null to the activity.
		owner.result = null;
		if (proxy != null) {
			// The record's sent time is the local time of receipt, formatted for the device
			// locale.
			String sentDateAndTime = Calendar.getInstance().getTime().toLocaleString();
			
			int cakeIndex = GreetingStore.parseCakeIndex(proxy.getProducts());
			int confettiIndex = GreetingStore.parseConfettiIndex(proxy.getProducts());
			int endingGreetingMode = GreetingStore.parseEndGreetingIndex(proxy.getProducts());
			int greetingMessageStyle = GreetingStore.parseMessageStyle(proxy.getProducts());
			
			// Parsed numbers are used as indexes into values(). An out-of-range number falls back
			// to FALLBACK instead of failing the fetch.
			try {
				endingGreetingMode = EndingGreetingMode.values()[endingGreetingMode];
			} catch (Exception e) {
				endingGreetingMode = EndingGreetingMode.FALLBACK;
			}

			try {
				greetingMessageStyle = GreetingMessageStyle.values()[greetingMessageStyle];
			} catch (Exception e) {
				greetingMessageStyle = GreetingMessageStyle.FALLBACK;
			}
			
			int occasionType = OccasionType.FALLBACK;
			try {
				// A null or non-numeric event type makes Integer.valueOf throw, which also lands
				// on FALLBACK.
				occasionType = OccasionType.values()[Integer.valueOf(proxy.getEventType())];
			} catch (Exception e) {
				occasionType = OccasionType.FALLBACK;
			}
			
			owner.result = new GreetingRecord (
				owner.greetingId, proxy.getSenderName(), sentDateAndTime, proxy.getGreetingText(),
				cakeIndex, occasionType, proxy.getIsPaid(),
				confettiIndex, proxy.getProducts(),
				endingGreetingMode, greetingMessageStyle
			);
		} else {
			owner.lite.hasGreetingLink = false;
		}
		
		owner.lite.handleGreetingFetched(owner.result);
	}
}
