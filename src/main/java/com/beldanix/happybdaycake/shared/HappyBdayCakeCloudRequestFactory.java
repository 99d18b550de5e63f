/*
 * Entry point that supplies the greeting RequestContext used to read or store greetings.
 */
package com.beldanix.happybdaycake.shared;

import com.google.web.bindery.requestfactory.shared.RequestFactory;

public interface HappyBdayCakeCloudRequestFactory extends RequestFactory {
	HappyBdayCakeCloudRequest greetingRequest();
}
