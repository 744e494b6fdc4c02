package com.acme.demo.restlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBusinessObjectHome;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.rest.WithTransaction;
import com.norrovan.csp.common.base.rest.WithoutTransaction;
import com.norrovan.csp.rest.restlet.Restlet;

import java.util.Map;

/**
 * /restlet/Customers: writes rows of the BO "customer", each call in one BO transaction.
 */
@WithTransaction
public class Customers extends Restlet {

	/** POST {"name":...,"creditLimit":...}: a limit below 0 is refused after the row was written, so it rolls back. */
	@Override
	public Object doPost(Map<String, String[]> queryParameters, String jsonString) {
		return write(JSON.parseObject(jsonString));
	}

	/** POST /restlet/Customers/loose: the same outside a transaction, so a refused row stays. */
	@WithoutTransaction
	public Object doPostloose(Map<String, String[]> queryParameters, String jsonString) {
		return write(JSON.parseObject(jsonString));
	}

	/** GET /restlet/Customers/{id}: the stored row, or nothing (204). */
	@Override
	public Object doGetId(Map<String, String[]> queryParameters, Long id) {
		BoSession session = AppWorkManager.getBoDataAccessManager().getBoSession();
		IBusinessObjectRow row = home().query(session, id);
		if (row == null) {
			return null;
		}
		JSONObject customer = new JSONObject(true);
		customer.put("id", id);
		customer.put("name", row.getFieldValue(session, "name"));
		customer.put("creditLimit", row.getFieldValue(session, "creditLimit"));
		return customer;
	}

	private Object write(JSONObject data) {
		BoSession session = AppWorkManager.getBoDataAccessManager().getBoSession();
		IBusinessObjectRow row = home().createRow(session);
		row.setFieldValue(session, "name", data.getString("name"));
		row.setFieldValue(session, "creditLimit", data.getBigDecimal("creditLimit"));
		Object id = row.getFieldValue(session, "id");
		if (data.getBigDecimal("creditLimit").signum() < 0) {
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, new Object[] {"creditLimit", id});
		}
		return doGetId(null, (Long) id);
	}

	private static IBusinessObjectHome home() {
		return AppWorkManager.getBusinessObjectManager().getPrimaryBusinessObjectHome("customer");
	}
}
