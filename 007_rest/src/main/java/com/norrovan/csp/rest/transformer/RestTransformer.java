/*
 * Default result transformer whose every overload returns its input unchanged, so callers get the
 * same object back. A subclass overrides only the overloads whose output it reshapes.
 */
package com.norrovan.csp.rest.transformer;

import com.norrovan.csp.bo.api.ReportingResult;
import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.rest.api.restobjects.BORowRestObject;
import com.norrovan.csp.rest.api.restobjects.BOStatsRestObject;

import java.util.List;

public class RestTransformer  
{
  // Default transformer pass until override in subclass.
  public Object transform(BORowRestObject boRestRow, RestRequest request)
  {
    return boRestRow;
  }
  public Object transform(List<BORowRestObject> boRestRowSet, RestRequest request)
  {
    return boRestRowSet;
  }
  public Object transform(ReportingResult report, RestRequest request)
  {
    return report;
  }
  public Object transform(BOStatsRestObject boStats, RestRequest request)
  {
    return boStats;
  }
  /**
   * Catch-all overload: Java picks it only when the argument's static type matches none of the
   * four overloads above.
   */
  public Object transform(Object result, RestRequest request)
  {
    return result;
  }
}
