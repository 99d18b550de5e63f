/*
 * Runs in the background and uploads queued greetings from the outbox table to the cloud service,
 * building one request context per pass over the table. Each row becomes a GreetingProxy fired
 * with updateGreeting. A SentGreetingReceiver carries that row's values so it can move the row to
 * sent_items when the server answers. When the outbox is empty, the thread waits on lock until
 * notified. stop ends the loop and wakes the thread. After an exception, the thread asks the
 * activity to show a dialog and waits on the activity's lock.
 */
package com.beldanix.happybdaycakelite;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.beldanix.happybdaycake.shared.GreetingProxy;
import com.beldanix.happybdaycake.shared.HappyBdayCakeCloudRequest;
import com.beldanix.happybdaycake.shared.HappyBdayCakeCloudRequestFactory;

public final class OutboxSender extends AsyncTask {
	
	GreetingStore store;
	private String cookie;
	private Context context;
	/**
	 * Updated to each row's _id as it is fired. SentGreetingReceiver deletes the outbox row with
	 * this id on success.
	 */
	public String currentId = "";
	private boolean running = true;
	/**
	 * Monitor that the send loop waits on between passes and that stop notifies.
	 */
	public Object lock = new Object();
	HappyBirthdayCakeLite activity;

	public OutboxSender(Context context, String cookie, GreetingStore store) {
		this.context = context;
		activity = (HappyBirthdayCakeLite) this.context;		
		this.cookie = cookie;
		this.store = store;
	}

	private final Void sendOutbox() {
		while (running) {
			synchronized (lock) {
				// keep sending while the outbox has entries, then wait to be notified
				while (store.countRows("outbox") > 0) {
					Cursor cursor = null;
					if ((cursor = store.queryAll("outbox")) == null)
						break;
					try {
						GreetingProxy proxy;
						HappyBdayCakeCloudRequest request =
							CloudUtilities.createRequestFactory(RequestMode.TRANSACTIONAL, this.context, HappyBdayCakeCloudRequestFactory.class, this.cookie).greetingRequest();
						
						int _idColumn = cursor.getColumnIndexOrThrow("_id");
						int messageColumn = cursor.getColumnIndexOrThrow("greetingText");
						int typeColumn = cursor.getColumnIndexOrThrow("occasion");
						int isPaidColumn = cursor.getColumnIndexOrThrow("isPaid");
						int senderColumn = cursor.getColumnIndexOrThrow("sender");
						int productsColumn = cursor.getColumnIndexOrThrow("products");
						int sendTimeColumn = cursor.getColumnIndexOrThrow("sentDateAndTime");
						while (cursor.moveToNext()) {
							String message = cursor.getString(messageColumn);
							// isPaid is stored encrypted, so it is decrypted with the store's
							// cipher and parsed as 0 or 1.
							int paid = Integer.valueOf(store.cipher.decrypt (cursor.getString(isPaidColumn)));
							boolean isPaid = false;
							if (paid != 0)
								isPaid = true;
							int type = cursor.getInt(typeColumn);
							String sender = cursor.getString(senderColumn);
							String products = cursor.getString(productsColumn);
							String sentDateAndTime = cursor.getString(sendTimeColumn);
							
							proxy = request.create(GreetingProxy.class);
							proxy.setGreetingText(message);
							proxy.setIsPaid(isPaid);
							proxy.setEventType(Integer.valueOf(type).toString());
							proxy.setSenderName(sender);
							proxy.setProducts(products);
							currentId = cursor.getString(_idColumn);
							
							SentGreetingReceiver callback =
								new SentGreetingReceiver(
									this,
									message,
									type,
									isPaid,
									products,
									sender,
									sentDateAndTime
								);
							
							request.updateGreeting(proxy).fire(callback);							
						}
						
						// Waits two seconds before the outbox is counted again. Rows still present
						// then are read and fired again.
						Thread.sleep(2000, 0);
						
					} catch (Exception e) {
						Log.i("Send Exception:", e.toString());
						// Without the controller view the exception is only logged, and the loop
						// retries immediately.
						if (activity.cakeController != null) {
							activity.cakeController.post(new ShowDialogTask(this));
							try {
								synchronized (activity.lock) {
									// Blocks the send thread until some code calls notify on
									// activity.lock.
									activity.lock.wait();
								}
							} catch (InterruptedException ie) {
							}
						}
					} finally {
						cursor.close();						
					}
				}
				try {
					// Waits while holding lock until notify. An interrupt leaves the outer loop
					// and ends the task.
					lock.wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * running is cleared before the notify, so the woken thread exits the outer loop instead of
	 * sending again. The references are released afterwards.
	 */
	public final void stop() {
		running = false;
		synchronized (lock) {
			try {
				lock.notify();
			} catch (Exception e) {
			}
		}
		cookie = null;
		context = null;
		store = null;
		lock = null;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return sendOutbox();
	}
	
}
