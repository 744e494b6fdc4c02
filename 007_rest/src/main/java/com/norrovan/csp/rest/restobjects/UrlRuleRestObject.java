/*
 * Carries a URL rule's id, name, title, description and group as a serializable object that
 * Jackson maps field by field. A JSON mapper builds it through the no-argument constructor and
 * setters, or the second constructor copies the five values from a UrlRule entity. Nothing here
 * validates the values; unset fields stay null.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.system.systemapp.entity.UrlRule;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@ValidateAccess
public class UrlRuleRestObject implements Serializable {

	private static final long serialVersionUID = -2948310571126489357L;

	/**
	 * Needed so a JSON mapper can create the object before setting fields.
	 */
	public UrlRuleRestObject() {

	}

	/**
	 * The app id of the rule is not copied; the controller sets it from the current app.
	 */
	public UrlRuleRestObject(UrlRule urlRule) {
		// urlRule must not be null, since its getters are called without a check.
		this.setId(urlRule.getId());
		this.setName(urlRule.getName());
		this.setTitle(urlRule.getTitle());
		this.setDescription(urlRule.getDescription());
		this.setGroup(urlRule.getGroup());
	}

	/**
	 * Each JsonProperty gives the JSON key the field is written and read under. Here every key
	 * matches its field name, so renaming a field does not change the JSON.
	 */
	@JsonProperty("id")
	private Long id;

	@JsonProperty("name")
	private String name;

	@JsonProperty("title")
	private String title;

	@JsonProperty("description")
	private String description;

	@JsonProperty("group")
	private String group;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroup() {
		return group;
	}

}
