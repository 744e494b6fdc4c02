package com.norrovan.csp.rest.util;

import com.norrovan.csp.common.base.util.ValidateAccess;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import org.apache.cxf.jaxrs.model.OperationResourceInfo;
import org.apache.cxf.jaxrs.model.Parameter;
import org.apache.cxf.jaxrs.model.wadl.WadlGenerator;

@ValidateAccess
public class CommonWadlGenerator extends WadlGenerator
{
  /**
   * Writes one option per enum constant, using the first public no-arg method found among value,
   * getName, name and toString. Any error stops silently, with no option appended.
   */
  protected void setEnumOptions(StringBuilder sb, Class<?> enumClass)
  {
    try 
    {
      Method m = enumClass.getMethod("values");
      Object[] values = (Object[]) m.invoke(null);
      List<String> methods = Arrays.asList("value", "getName", "name", "toString"); 
      m = null;
      //try to find proper method
      for (String methodName : methods)
      {
        try 
        {
          m = enumClass.getMethod(methodName);
        }
        catch (Throwable ex) 
        {
          continue;
        }
        break;
      }
      StringBuilder options = new StringBuilder();
      for (Object enumConstant : values) 
      {
        String optionValue = String.valueOf(m.invoke(enumConstant));
        options.append("<option value=\"" + optionValue + "\"/>");
      }
      sb.append(options);
    }
    catch (Throwable ex) 
    {
      //do nothing
    }
  }

  @Override
  protected void doWriteParam(OperationResourceInfo ori, StringBuilder sb, Parameter pm, Class<?> type, Type genericType, String paramName, Annotation[] anns, boolean isJson)
  {
    // Marks where this parameter's output starts, so only its own options are searched.
    int pos = sb.length();
    super.doWriteParam(ori, sb, pm, type, genericType, paramName, anns, isJson);
    if (type.isEnum())
    {
      // The options written by the superclass are cut off and replaced; they are put back when
      // none could be written. If none are found, indexOf returns -1 and the output is left
      // untouched.
      pos = sb.indexOf("<option ", pos);
      if (pos > 0) 
      {
        String written = sb.substring(pos);
        sb.setLength(pos);
        setEnumOptions(sb, type);
        if (sb.length() == pos)
        {
          sb.append(written);
        }
        else
        {
          // The closing tag was removed by the truncation, so it is re-added.
          sb.append("</param>");
        }
      }
    }
  }
}
