/*
 * Checks whether a virtual schema id is registered for the current application by counting
 * matching config records inside a short-lived local session and transaction.
 */
package com.norrovan.csp.enterprise;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dal.api.EoDataAccessManager;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.dal.api.EoTransaction;
import com.norrovan.system.systemapp.entity.VirtualSchemaConfigEO;

@ValidateAccess
public class EnterpriseVirtualSchemaConfig {
    private static EoDataAccessManager eoDAManager = AppWorkManager.getEoDataAccessManager();

    /*静态方法*/
    public static boolean isValid(Long virtualSchemaId) {
        // A null id is accepted as valid without touching the data store.
        if (virtualSchemaId == null) return true;
        EoSession session = eoDAManager.createLocalEoSession();
        EoTransaction transaction = session.beginTransaction();
        try {
            Long cnt = eoDAManager.countEntityList(session, VirtualSchemaConfigEO.class, "appId = '" + AppWorkManager.getCurrentAppId() + "' and vsId =" + virtualSchemaId, null);
            transaction.commit();
            // A null count is treated as not found, so only a count of one or more returns true.
            return cnt == null ? false : cnt.longValue() > 0;
        } finally {
            // The session is closed even when counting throws.
            eoDAManager.closeEoSession(session);
        }
    }
}
