/*
 * ORM access object for EventBean rows, keyed by their Integer saveId.
 */
package com.nd.smartcan.content.base.event;

import com.nd.smartcan.frame.dao.OrmDao;

public class EventBeanOrmDao extends OrmDao<EventBean, Integer> {
}
