// Stand-in for the platform: one node of the tree tracing which handler published which event.
package com.norrovan.csp.ess.api.messageBus;

import java.util.ArrayList;
import java.util.List;

public class EventTraceTreeNode {

	private final IMessagePayload payload;
	private EventTraceTreeNode parent;
	private final List<EventTraceTreeNode> children = new ArrayList<EventTraceTreeNode>();
	private String handlerClassName;
	private String methodName;

	public EventTraceTreeNode(IMessagePayload payload) {
		this.payload = payload;
	}

	public IMessagePayload getPayload() {
		return payload;
	}

	public EventTraceTreeNode getParent() {
		return parent;
	}

	public synchronized int getChildCount() {
		return children.size();
	}

	public synchronized EventTraceTreeNode getChildAt(int index) {
		return children.get(index);
	}

	public synchronized void addChild(EventTraceTreeNode child) {
		child.parent = this;
		children.add(child);
	}

	public synchronized void removeChild(EventTraceTreeNode child) {
		if (children.remove(child)) {
			child.parent = null;
		}
	}

	public String getHandlerClassName() {
		return handlerClassName;
	}

	public void setHandlerClassName(String handlerClassName) {
		this.handlerClassName = handlerClassName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
