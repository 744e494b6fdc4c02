// Stand-in for the platform: a CSP event kept in an app's persistent event queue (system entity).
package com.norrovan.system.systemapp.entity;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.common.base.usertype.PermanentKey;

import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * The app's CspEventDispatcher reads and writes these fields by reflection, by name.
 */
@Entity
@Table(name = "sys_event")
public class Event extends AppBaseEntity {

	private static final long serialVersionUID = 1L;

	private String eventId;

	private String boId;

	@Lob
	private PermanentKey payloadPermanentKey;

	@ManyToOne
	private User publisherUser;

	/**
	 * The id of publisherUser, copied from it when the row is saved.
	 */
	private Long publisherUserAsProperty;

	private String publisherApplicationId;

	private String subscriberApplicationId;

	private Timestamp enqueueTime;

	/**
	 * Null until the event is dispatched.
	 */
	private Timestamp dequeueTime;

	@PrePersist
	@PreUpdate
	void copyPublisherUserId() {
		publisherUserAsProperty = publisherUser == null ? null : publisherUser.getId();
	}
}
