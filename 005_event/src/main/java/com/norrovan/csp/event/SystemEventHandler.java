/*
 * Maps JSON update data onto business object rows and provides the base for system event handlers,
 * whose delete check allows by default and whose insert, update and delete hooks do nothing unless
 * a subclass overrides them. constructBORow loads or creates a row and copies in primary entity
 * field values. reconstructBOUpdateJSON turns column-keyed input into JSON keyed by entity field
 * names. A single static manager is shared by every subclass.
 */
package com.norrovan.csp.event;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBusinessObjectHome;
import com.norrovan.csp.bo.api.IBusinessObjectManager;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.cmr.api.metadata.base.field.generated.FieldTypeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.field.IBOField;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.field.IField;
import com.norrovan.csp.common.base.json.JSONException;
import com.norrovan.csp.common.base.json.JSONObject;

import java.util.List;

public abstract class SystemEventHandler {
	
    /**
     * Fetched once at class load; constructBORow uses it to find the row home and to convert
     * values.
     */
    private final static IBusinessObjectManager boManager = AppWorkManager.getBusinessObjectManager();

    /**
     * Returns true unless a subclass overrides it, so deletion goes ahead by default.
     */
    protected boolean checkCanDelete(BoSession session, String sourceAppId, IEntity entity, Long rowId, List<IBusinessObject> affectedBoList) {
	    return true;
	}
	
	protected void handleUpdate(BoSession session, List<IBusinessObject> bos, JSONObject boUpdateJson, Long userId, String appId) {
		
	}
	
	protected void handleDelete(BoSession session, List<IBusinessObject> bos, JSONObject boUpdateJson, Long userId, String appId) {
	}
	
	protected void handleInsert(BoSession session, List<IBusinessObject> bos, Long rowId, Long userId, String appId) {
	}
	
    protected IBusinessObjectRow constructBORow(BoSession session, IBusinessObject bo, JSONObject boUpdateJson) {
        
        IBusinessObjectHome boHome = boManager
                .getPrimaryBusinessObjectHome(bo.getName());
        Long rowId = boUpdateJson.getLong("id");
        IBusinessObjectRow row = null;
        
        // A missing id, or an id whose query returns null, gives a new row, so a stale id becomes
        // an insert instead of an error.
        if (rowId == null) {
            row = boHome.createRow(session);
        } else {
            row = boHome.query(session, rowId);
            if (row == null) {
                row = boHome.createRow(session);
            }
        }

        // The JSON value is read under the referenced entity field's name but written under the BO
        // field's name.
        for (IBOField field : bo.getFields().values()) {
            if (!field.isPrimaryEOField()) {
                continue;
            }
            String fieldName = field.getReferencedEntityField().getName();

            Object fieldValue = boUpdateJson.get(fieldName);

            if (fieldValue == null) {
                continue;
            }
            // A value the manager converts to null is skipped, so the row keeps its current value.
            fieldValue = boManager.convertObjectToFieldValue(field,
                    fieldValue);
            if (fieldValue == null) {
                continue;
            }
            row.setFieldValue(session, field.getName(), fieldValue);
        }

        return row;
    }
    
    /**
     *  处理boJson：按实体字段名重建更新数据
     */
    public static JSONObject reconstructBOUpdateJSON(IEntity localEntity, JSONObject boUpdateJson) {
    	JSONObject json = new JSONObject();
    	for(IField field: localEntity.getFields().values()){
          if(field.getType() == FieldTypeEnum.ACCESSOR || field.isTransient()){
            continue;
          }
          String columnName = field.getColumn();
          // Input keys are column names with each underscore replaced by "UNDERSCORE", so column
          // user_id is looked up as userUNDERSCOREid.
          if(columnName == null || boUpdateJson.isNullKeyToLowerCase(columnName.replace("_", "UNDERSCORE"))){
        	  continue;
          }
          Object fieldValue = null;
          try{
        	  fieldValue = boUpdateJson.get(columnName.replace("_", "UNDERSCORE"));
              // A foreign key sent as a nested object is reduced to its "id" value.
              if(field.getType() == FieldTypeEnum.FOREIGN_KEY && fieldValue instanceof JSONObject){
                fieldValue = ((JSONObject)fieldValue).get("id");
              }
          }catch (JSONException e) {
        	  // A read failure drops only this field, not the whole rebuild.
        	  continue;
          }
          if(fieldValue == null){
              continue;
          }
          try{
        	  json.put(field.getName(), fieldValue);
          }catch (JSONException e) {
			// 无法写入的字段值直接跳过
          }
        }
    	// Any field that is absent or null in the input is left out of the result.
    	return json;
    }

}
