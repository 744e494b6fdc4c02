// Stand-in for the platform: the business objects of one app and their query specs.
package com.norrovan.csp.bo.api;

import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.field.IBOField;

import java.util.List;

public interface IBusinessObjectManager {

	/**
	 * Null when the app has no business object of that name.
	 */
	IBusinessObjectHome getPrimaryBusinessObjectHome(String boName);

	IBindVariable createBindVariable(String name, Object value);

	ISimpleCriterion createSimpleCriterion(String name, String fieldName, OperatorEnum operator,
			List<IBindVariable> bindVariables);

	IQueryCriteria createQueryCriteria(String name, ISimpleCriterion criterion);

	/**
	 * The JSON query spec, e.g. {"Criteria":{"FieldName":"id","Operator":"eq","Values":["42"]}}.
	 */
	String convertQuerySpecToJSON(IQueryCriteria criteria, List<IBindVariable> bindVariables);

	/**
	 * The value converted to the field's type, or null when it does not convert.
	 */
	Object convertObjectToFieldValue(IBOField field, Object value);
}
