/*
 * Immutable value holding a service name, an optional request parameter and a title.
 * MixContentManager.load uses one descriptor per batch and passes its name and parameter to
 * MediaSource.request.
 */
package com.htc.media.aggregator;

public class MixContentManager$ServiceDescriptor {
	private final String serviceName;
	private final Object parameter;
	private final String title;
	
	public MixContentManager$ServiceDescriptor(String serviceName, Object parameter, String title) {
		this.serviceName = serviceName;
		this.parameter = parameter;
		this.title = title;
	}
	
	/**
	 * The shorter constructors default the title to an empty string and the parameter to null.
	 */
	public MixContentManager$ServiceDescriptor(String serviceName, Object parameter) {
		this(serviceName, parameter, "");
	}
	
	public MixContentManager$ServiceDescriptor(String serviceName) {
		this(serviceName, null, "");
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	public Object getParameter() {
		return parameter;
	}
	
	public String getTitle() {
		return title;
	}
}
