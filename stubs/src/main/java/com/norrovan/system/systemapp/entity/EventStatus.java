// Stand-in for the platform: what became of an event for one subscriber (system entity).
package com.norrovan.system.systemapp.entity;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The app's CspEventDispatcher writes these fields by reflection, by name.
 */
@Entity
@Table(name = "sys_event_status")
public class EventStatus extends AppBaseEntity {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	private Event event;

	/**
	 * "submitted", "interrupted" or "discarded".
	 */
	private String status;

	@Column(name = "status_time")
	private Timestamp timestamp;

	private String subscriberApplicationId;

	private String subscriberName;

	private String listenerClassName;

	@ManyToOne
	private User subscriberRunAsUser;
}
