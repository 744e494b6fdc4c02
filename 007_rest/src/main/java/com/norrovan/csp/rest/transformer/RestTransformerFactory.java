/*
 * Singleton that maps URL patterns to transformer instances through Tomcat's servlet Mapper, set
 * up with one fixed host and a root context. registerTransformer loads a class by name, checks
 * that it is a RestTransformer, creates an instance and adds it as a wrapper under the pattern.
 * getTransformer runs a URL through the same mapper and returns the registered instance. When
 * mapping throws or nothing matches, it returns one shared pass-through RestTransformer instead.
 * Registration is synchronized, lookup is not.
 */
package com.norrovan.csp.rest.transformer;

import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;

import org.apache.tomcat.util.buf.MessageBytes;
import org.apache.tomcat.util.http.mapper.Mapper;
import org.apache.tomcat.util.http.mapper.MappingData;

@ValidateAccess
public class RestTransformerFactory
{
  private static final RestTransformerFactory instance = new RestTransformerFactory();
  private RestTransformer defaultTransformer;
  private Mapper mapper;

  private RestTransformerFactory()
  {
    defaultTransformer = new RestTransformer();

    // The mapper needs a host and a context before any wrapper can be added. Every registration
    // and lookup uses host "localhost" and the empty context path with version "0".
    mapper = new Mapper();
    mapper.addHost("localhost", new String[0], "host0");
    mapper.setDefaultHostName("localhost");
    // context path, context version, context id
    mapper.addContextVersion("localhost", "host0", "", "0", "context0", new String[0], null);
  }

  public static RestTransformerFactory getInstance()
  {
    return instance;
  }

  public synchronized void registerTransformer(String urlPattern, String transformerClassName)
  {
    if ( urlPattern == null || urlPattern.isEmpty() )
    {
      throw new ServiceServerException(RestMessageIdEnum.REST_RUNTIME_ERROR);
    }
    if ( transformerClassName == null || transformerClassName.isEmpty() )
    {
      throw new ServiceServerException(RestMessageIdEnum.REST_RUNTIME_ERROR);
    }

    try
    {
      // Every failure in this block is caught below and rethrown as REST_RUNTIME_ERROR. That
      // includes a class that can't be found or instantiated, and the throw for a class that isn't
      // a RestTransformer.
      Class transformerClass = Class.forName(transformerClassName);
      if ( transformerClass!= null && RestTransformer.class.isAssignableFrom(transformerClass) )
      {
        RestTransformer transformer = (RestTransformer) transformerClass.newInstance();

        // context name, context version, wrapper path, wrapper object, jsp wild card, resource
        mapper.addWrapper("localhost", "", "0", urlPattern, transformer, false, false);
      }
      else
      {
        throw new ServiceServerException(RestMessageIdEnum.REST_RUNTIME_ERROR);
      }
    }
    catch (Exception e)
    {
      throw new ServiceServerException(RestMessageIdEnum.REST_RUNTIME_ERROR);
    }
  }

  public RestTransformer getTransformer(String url)
  {
    MappingData mappingData = new MappingData();
    MessageBytes host = MessageBytes.newInstance();
    host.setString("localhost");
    MessageBytes uriBytes = MessageBytes.newInstance();
    uriBytes.setString(url);
    uriBytes.toChars();
    uriBytes.getCharChunk().setLimit(-1);
    try
    {
      mapper.map(host, uriBytes, null, mappingData);
    }
    catch (Exception e)
    {
      System.out.println("INFO: return default Transformer on exception: "+e.toString()+" with url: "+url);
      return defaultTransformer;
    }
    // wrapper stays null when no registered pattern matches the URL.
    if ( mappingData.wrapper == null )
    {
      System.out.println("INFO: return default Transformer on missing match url: " + url);
      return defaultTransformer;
    }
    else
    {
      return (RestTransformer) mappingData.wrapper;
    }
  }
}
