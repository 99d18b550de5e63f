package com.beldanix.happybdaycake.shared;

import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.ServiceName;

/**
 * Reads a stored greeting, or stores one under a new id.
 */
@ServiceName("com.beldanix.happybdaycake.server.GreetingService")
public interface HappyBdayCakeCloudRequest extends RequestContext {
	Request<GreetingProxy> readGreeting(Long id);

	Request<GreetingProxy> updateGreeting(GreetingProxy greeting);
}
