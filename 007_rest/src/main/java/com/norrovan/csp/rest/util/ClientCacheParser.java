/*
 * Turns a client-cache JSON request into a set of slash-separated category paths. The JSON is
 * written out as XML by the data manager's mapper, parsed into a DOM, and flattened into leaf
 * paths by getAllXPaths. The includeMetadata branch and the includeCategories branch are processed
 * in separate passes. Metadata paths become regex patterns that rewrite the category paths, two
 * levels per pass. A literal "\*" in the input is hidden behind a placeholder before parsing and
 * turned back into "*" at the end.
 */
package com.norrovan.csp.rest.util;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.json.JSONObject;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.data.api.DataManager;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@ValidateAccess
public class ClientCacheParser
{

  private static final String INCLUDE_CATEGORIES = "includeCategories";
  private static final String INCLUDE_METADATA = "includeMetadata";
  private static final String NORROVAN_SPECIAL_WILDCARD = "COM.NORROVAN.SPECIAL.WILDCARD";
  private static final DataManager dataManager = AppWorkManager.getDataManager();

  private static Set<String> getAllXPaths(Node root, String star)
  {
    Set<String> xpaths = new LinkedHashSet<String>();
    if (root == null)
    {
      return null;
    }
    for (int i = 0; i < root.getChildNodes().getLength(); i++)
    {
      Node node = root.getChildNodes().item(i);
      if (node instanceof Element)
      {
        Set<String> childXPaths = getAllXPaths(node, star);
        if (childXPaths.size() > 0)
        {
          for (String s : childXPaths)
          {
            if (star != null)
            {
              xpaths.add("/" + node.getNodeName() + "/" + star + s);
            }
            else
            {
              xpaths.add("/" + node.getNodeName() + s);
            }
          }
        }
        else
        {
          if (star != null)
          {
            xpaths.add("/" + node.getNodeName() + "/" + star + "/" + node.getTextContent());
          }
          else
          {
            xpaths.add("/" + node.getNodeName() + "/" + node.getTextContent());
          }
        }
      }
    }
    return xpaths;
  }


  public static Set<String> getFormattedPaths(final String metadataCacheJson) throws Exception
  {
    // Swaps the two-character sequence \* for a placeholder, so a literal star survives the
    // JSON-to-XML round trip.
    String jsonWithWildcard = metadataCacheJson.replace("\\*", NORROVAN_SPECIAL_WILDCARD);
    JSONObject json = dataManager.createJSONObject(jsonWithWildcard);
    json.remove(INCLUDE_CATEGORIES);
    String xml = dataManager.getCspXmlMapper().writeValueAsString(json);
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));

    //process metadata first
    Set<String> metadataOrgPaths = getAllXPaths(document, null);
    // Prefix is cut by length only; for example "/JSONObject/includeMetadata/A/B/x" becomes
    // "A/B/x".
    String metadataPrefix = "/JSONObject/"+INCLUDE_METADATA+"/";
    Set<String> metadataPaths = new HashSet<String>();
    int length = metadataPrefix.length();
    for (String s : metadataOrgPaths)
    {
      //ignore "/JSONObject/includeMetadata"
      if (s.length() > length)
        metadataPaths.add(s.substring(length));
    }

    //process category
    json = dataManager.createJSONObject(jsonWithWildcard);
    json.remove(INCLUDE_METADATA);
    xml = dataManager.getCspXmlMapper().writeValueAsString(json);
    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
    Set<String> categoryOrgPaths = getAllXPaths(document, "*");
    Set<String> categoryPaths = new HashSet<String>();
    String categoryPrefix = "/JSONObject/*/"+INCLUDE_CATEGORIES+"/*/";
    int maxLevel = 0;
    String categoryPath = null;
    length = categoryPrefix.length();
    for(String s : categoryOrgPaths)
    {
      //ignore "/JSONObject/*/includeCategories/*"
      if(s.length() > length) {
        categoryPath = s.substring(length);
        categoryPaths.add(categoryPath);
        maxLevel = Math.max(maxLevel, categoryPath.split("/").length);
      }
    }

    //the includeCategories paths are processed multiple times, two levels at a time
    //(1) process level 2, 3... if path is A/B/C/D
    //(2) process level 4, 5... if path is A/B/*/C/D
    //(3) process level 6, 7... if path is A/B/*/C/*/D
    //.......
    for (int level = 2; level <= maxLevel; level += 2)
    {
      // Each pass builds patterns from the metadata at this level and rewrites the previous pass's
      // output.
      Map<String, Set<String>> sorted_pattern2path = getSortedPattern2Path(metadataPaths, level);
      categoryPaths = getFormattedPathsInternal(categoryPaths, sorted_pattern2path);
    }

    Set<String> categoryPathsFinal = new HashSet<String>();
    for(String s : categoryPaths)
    {
      // Turns the placeholder from the start back into "*".
      s = s.replaceAll(NORROVAN_SPECIAL_WILDCARD, "*");
      categoryPathsFinal.add(s);
    }
    return categoryPathsFinal;
  }

  public static Set<String> getFormattedPathsInternal(Set<String> categoryPaths, Map<String, Set<String>> sorted_pattern2path) throws Exception
  {
    Set<String> formattedPaths = new LinkedHashSet<String>();
    for (String categoryPath : categoryPaths)
    {
      boolean found = false;
      for (String p : sorted_pattern2path.keySet())
      {
        Pattern ptn = Pattern.compile(p);
        Matcher m = ptn.matcher(categoryPath);
        if (m.find())
        {
          found = true;
          for (String path : sorted_pattern2path.get(p))
          {
            String newPath = path + m.group(m.groupCount());
            formattedPaths.add(newPath);
          }
        }
      }
      if (!found)
      {
        formattedPaths.add(categoryPath);
      }
    }
    return formattedPaths;
  }

  /**
   * Example pattern: "^(A/B)(/*)?(.*)" "^(A/B/C)(/*)?(.*)", with A, B and C quoted.
   * Group #3 is the remaining path.
   */
  private static Map<String, Set<String>> getSortedPattern2Path(Set<String> xpaths, int level)
  {
    // For metadata "A/B/x" at level 2, the pattern quotes only the first level-1 tokens
    // ("^(\QA\E)(/\*)?(.*)") and maps to "A/B", the first level tokens. Metadata paths with fewer
    // tokens than level are skipped, and paths that share a pattern collect in one set.
    Map<String, Set<String>> pattern2path = new HashMap<String, Set<String>>();
    String patternPrefix = "^(";
    String patternSurfix = ")(/\\*)?(.*)";
    for (String xpath : xpaths)
    {
      String pattern = patternPrefix;
      String currStr = "";
      String[] tokens = xpath.split("/");
      if (tokens.length < level )
        continue;
      for (int i = 0; i < level; i++)
      {
        currStr += tokens[i];
        if (i < level - 1)
        {
          // the tokens are names, matched as they are written
          if (i > 0)
          {
            pattern += ("/" + Pattern.quote(tokens[i]));
          }
          else
          {
            pattern += Pattern.quote(tokens[i]);
          }
          currStr += "/";
        }
        else
        {
          pattern += patternSurfix;
          if (!pattern2path.containsKey(pattern))
          {
            pattern2path.put(pattern, new LinkedHashSet<String>());
          }
          pattern2path.get(pattern).add(currStr);
        }
      }
    }
    return pattern2path;
  }


}
