/*
 * This is the client-side view of the server's greeting entity for RequestFactory calls: the id
 * can only be read, while the text, paid flag, event type, sender name and products can be read
 * and set before sending.
 */
package com.beldanix.happybdaycake.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

/**
 * A greeting as the cloud server keeps it.
 */
@ProxyForName("com.beldanix.happybdaycake.server.Greeting")
public interface GreetingProxy extends ValueProxy {
	Long getId();

	String getGreetingText();

	void setGreetingText(String greetingText);

	Boolean getIsPaid();

	void setIsPaid(Boolean isPaid);

	String getEventType();

	void setEventType(String eventType);

	String getSenderName();

	void setSenderName(String senderName);

	String getProducts();

	void setProducts(String products);
}
