package com.beldanix.happybdaycake.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stand-in for the app's cloud server: keeps the greetings in memory while the server
 * runs. Each stored greeting gets a new id.
 */
public final class GreetingService {
	private static final Map<Long, Greeting> greetings = new ConcurrentHashMap<Long, Greeting>();
	private static final AtomicLong lastId = new AtomicLong();

	private GreetingService() {
	}

	/** The greeting stored under id, or null. */
	public static Greeting readGreeting(Long id) {
		return id == null ? null : greetings.get(id);
	}

	/** Stores the greeting under a new id and returns it. */
	public static Greeting updateGreeting(Greeting greeting) {
		greeting.setId(lastId.incrementAndGet());
		greetings.put(greeting.getId(), greeting);
		return greeting;
	}
}
