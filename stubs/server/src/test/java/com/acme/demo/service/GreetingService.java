package com.acme.demo.service;

/**
 * An app service of the demo app.
 */
public interface GreetingService {

	String greet(String name);

	String shout(String name);
}
