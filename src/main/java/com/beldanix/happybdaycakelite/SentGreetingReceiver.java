/*
 * Handles the server's reply to one outbox upload fired by OutboxSender. On success it deletes the
 * sender's current outbox row and stores the greeting in sent_items under the server-assigned id,
 * using the values captured at send time. It then has the activity build the greeting text for
 * that id. When the mapped send mode is 1, it opens a chooser for a plain-text share carrying the
 * activity's email subject and body plus the sender name.
 */
package com.beldanix.happybdaycakelite;

import android.content.Intent;

import com.google.web.bindery.requestfactory.shared.Receiver;
import com.beldanix.happybdaycake.shared.GreetingProxy;

final class SentGreetingReceiver extends Receiver {
	final OutboxSender sendTask;
	final String greetingText;
	final int occasion;
	final boolean isPaid;
	final String products;
	final String sender;
	final String sentDateAndTime;
	SentGreetingReceiver(
			OutboxSender sendTask,
			String greetingText,
			int occasion,
			boolean isPaid,
			String products,
			String sender,
			String sentDateAndTime
			) {
		this.sendTask = sendTask;
		this.greetingText = greetingText;
		this.occasion = occasion;
		this.isPaid = isPaid;
		this.products = products;
		this.sender = sender;
		this.sentDateAndTime = sentDateAndTime;
	}
	@Override
	public void onSuccess(Object response) {
		GreetingProxy proxy = (GreetingProxy) response;
		// The server's id becomes the sent_items _id, so a reply for an id already stored
		// overwrites that row.
		String guid = proxy.getId().toString();
		
		sendTask.store.deleteRow("outbox", sendTask.currentId);
		sendTask.store.replaceGreeting("sent_items",
				guid,
				greetingText,
				occasion,
				isPaid,
				products,
				sender,
				sentDateAndTime);
		
        sendTask.activity.buildGreetingText(guid);
        
		// sendMode is shifted down by one to index SendModeSwitchMap.modes, and only the mapped
		// value 1 starts a share.
		switch (SendModeSwitchMap.modes[sendTask.activity.sendMode - 1]) {
			case 1: {
				HappyBirthdayCakeLite lite = sendTask.activity;
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				// The recipient list holds a single empty string.
				intent.putExtra("android.intent.extra.EMAIL", new String[] { "" });
				intent.putExtra("android.intent.extra.SUBJECT", lite.emailSubject);
				intent.putExtra("android.intent.extra.TEXT",
						lite.emailBodyStart + lite.emailBodyMiddle + "\n\n" + lite.emailBodyEnd + AppPreferences.senderName);
				try {
					lite.startActivityForResult(Intent.createChooser(intent, "Send your cake with:"), 62366);
				} catch (Exception e) {
					lite.showAlert("Error", "Couldn't start the SEND activity!");
				}
				break;
			}
			default:
				break;
		}
	}
}
