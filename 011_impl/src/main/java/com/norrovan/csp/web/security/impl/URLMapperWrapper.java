/*
 * Builds a URL permission matcher on Tomcat's Mapper. The constructor collects the URL patterns
 * reachable by a user, and by that user's subordinates when subordinate management is enabled,
 * through directly granted URL rules and role-granted rules. Each pattern is registered as a
 * wrapper, and findMatch maps a URI against those wrappers. The static match does the same for a
 * caller-supplied pattern set. Both paths set up host "localhost" and root context "" version "0"
 * before adding wrappers, because findMatch maps every URI against that host.
 */
package com.norrovan.csp.web.security.impl;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.dal.api.EoDataAccessManager;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.dataauth.api.management.DataAuthMgmt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.tomcat.util.buf.MessageBytes;
import org.apache.tomcat.util.http.mapper.Mapper;
import org.apache.tomcat.util.http.mapper.MappingData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URLMapperWrapper {

    private static final Logger logger = LoggerFactory.getLogger(URLMapperWrapper.class);

    /**
     * Fetched once when the class loads and shared by every instance and by the static helpers.
     */
    private static final EoDataAccessManager dalManager = AppWorkManager.getEoDataAccessManager();

    private Mapper mapper;

    /**
     * Stays true until step 4 registers at least one pattern, so a user with no reachable URL rows
     * yields an empty matcher.
     */
    private boolean empty = true;

    // 声明数据管控接口类
    DataAuthMgmt dataAuthMgmtService;

    public static boolean match(Set<String> urlPatterns, String url) {
        if (urlPatterns.isEmpty()) {
            return false;
        }
        Mapper urlMapper = new Mapper();
        urlMapper.addHost("localhost", new String[0], "host0");
        urlMapper.setDefaultHostName("localhost");
        // Registers the root context with no welcome files and no resources; wrappers added later
        // hang off this "" path and "0" version.
        urlMapper.addContextVersion("localhost", "host0", "", "0", "context0",
                new String[0], null);

        for (String urlPattern : urlPatterns) {
            // The wrapper object is the pattern string, which findMatch casts back to String.
            urlMapper.addWrapper("localhost", "", "0", urlPattern, urlPattern,
                    false, false);
        }

        String matchUrlPattern = URLMapperWrapper.findMatch(urlMapper, url);
        return matchUrlPattern != null;
    }

    /**
     * 获取URL权限匹配器.
     *
     * @param session session
     * @param user    user
     * @param method  http method
     * @param appId   app ID
     */
    public static URLMapperWrapper getInstance(EoSession session, AppBaseEntity user, String method, String appId) {
        // Each call builds a fresh matcher and runs its queries again; nothing is cached between
        // calls.
        return new URLMapperWrapper(session, user, method, appId);
    }

    private URLMapperWrapper(EoSession session, AppBaseEntity user, String method, String appId) {
        mapper = new Mapper();
        // new 出接口实例
        dataAuthMgmtService = AppWorkManager.getDataAuthManager().getDataAuthMgmt();

        mapper.addHost("localhost", new String[0], "host0");
        mapper.setDefaultHostName("localhost");
        mapper.addContextVersion("localhost", "host0", "", "0", "context0",
                new String[0], null);

        List<AppBaseEntity> users = new ArrayList<AppBaseEntity>();
        // The logged-in user always comes first. Subordinates are users whose Affiliate record
        // names this user as boss, and they are appended only when the data-auth check passes.
        users.add(user);
        // 判断该用户管辖下级权限是否开启
        if (this.isSubordinateEnable(session, user, appId)) {
            // 该用户管辖下级权限开启，查询该员工管辖下的user
            List<AppBaseEntity> subs = dalManager.runHQLQuery(session,
                    "select a.user from com.norrovan.system.systemapp.entity.Affiliate a where a.boss.id = "
                            + user.getId());
            // 将该用户管辖下级的user和当前登录的user放入同一个list
            users.addAll(subs);
        }

        List<AppBaseEntity> uaeoList = new ArrayList<AppBaseEntity>();
        for (AppBaseEntity u : users) {
            // Rebuilt for each user, so a rule disabled for one user only suppresses that same
            // user's role-derived grants.
            Set<AppBaseEntity> disabledUrlRules = new HashSet<AppBaseEntity>();
            Set userUrlRules = (Set) dalManager.getFieldValue(u, "userUrlRules");
            // step 1: 找到用户对象被授予的「规则」，并确定哪些规则被禁用
            if (userUrlRules != null && !userUrlRules.isEmpty()) {
                for (Object userUrlRule : userUrlRules) {
                    AppBaseEntity urlRule = (AppBaseEntity) dalManager.getFieldValue(
                            (AppBaseEntity) userUrlRule, "urlRule");

                    // The enable field is unboxed, so it must hold a non-null Boolean. A disabled
                    // rule is recorded and grants nothing directly.
                    if (!(Boolean) dalManager.getFieldValue(
                            (AppBaseEntity) userUrlRule, "enable")) {
                        disabledUrlRules.add(urlRule);
                        continue;
                    }

                    // step 2：找到用户对象指定规则能够访问的url || step 2’：找到用户对象指定规则以及查询条件结合能够访问的url
                    List<AppBaseEntity> uaeos;
                    // When method is given, rows with a null method (any method) or an equal
                    // method are returned. Example: "GET" picks rows whose method is null or
                    // "GET". When method is null, no method filter is applied.
                    if (method != null) {
                        uaeos = dalManager
                                .runHQLQuery(
                                        session,
                                        "select uaeo from com.norrovan.system.systemapp.entity.UrlAccessEO uaeo where uaeo.urlRule = "
                                                + urlRule.getId()
                                                + " and uaeo.appId = '"
                                                + escapeHql(appId)
                                                + "' and (uaeo.method is null or uaeo.method = '"
                                                + escapeHql(method) + "')");
                    } else {
                        uaeos = dalManager
                                .runHQLQuery(
                                        session,
                                        "select uaeo from com.norrovan.system.systemapp.entity.UrlAccessEO uaeo where uaeo.urlRule = "
                                                + urlRule.getId()
                                                + " and uaeo.appId = '"
                                                + escapeHql(appId) + "'");
                    }
                    // A null or empty result adds nothing.
                    if (uaeos == null || uaeos.size() == 0) {
                    } else {
                        uaeoList.addAll(uaeos);
                    }
                }
            }

            // Roles are read after all of this user's direct rules, so disabledUrlRules is
            // complete before any role rule is checked against it.
            Set userRoles = (Set) dalManager.getFieldValue(u, "userRoles");
            // step 3: 针对用户对象被授予的「角色」，同理可得到可访问的url集合
            if (userRoles != null && !userRoles.isEmpty()) {
                for (Object userRole : userRoles) {
                    AppBaseEntity role = (AppBaseEntity) dalManager.getFieldValue(
                            (AppBaseEntity) userRole, "role");

                    // Skips a missing role or a role with no roleUrlRules value.
                    if (role != null
                            && dalManager.getFieldValue(role, "roleUrlRules") != null) {
                        Set roleUrlRules = (Set) dalManager.getFieldValue(role,
                                "roleUrlRules");
                        for (Object roleUrlRule : roleUrlRules) {
                            AppBaseEntity urlRule = (AppBaseEntity) dalManager
                                    .getFieldValue((AppBaseEntity) roleUrlRule,
                                            "urlRule");

                            // A rule disabled on the user overrides the same rule reached through
                            // a role. The check relies on AppBaseEntity equality within the set.
                            if (disabledUrlRules.contains(urlRule)) {
                                continue;
                            }

                            List<AppBaseEntity> uaeos;
                            if (method != null) {
                                uaeos = dalManager
                                        .runHQLQuery(
                                                session,
                                                "select uaeo from com.norrovan.system.systemapp.entity.UrlAccessEO uaeo where uaeo.urlRule = "
                                                        + urlRule.getId()
                                                        + " and uaeo.appId = '"
                                                        + escapeHql(appId)
                                                        + "' and (uaeo.method is null or uaeo.method = '"
                                                        + escapeHql(method) + "')");
                            } else {
                                uaeos = dalManager
                                        .runHQLQuery(
                                                session,
                                                "select uaeo from com.norrovan.system.systemapp.entity.UrlAccessEO uaeo where uaeo.urlRule = "
                                                        + urlRule.getId()
                                                        + " and uaeo.appId = '"
                                                        + escapeHql(appId) + "'");
                            }
                            // As for direct rules, an empty result contributes no patterns.
                            if (uaeos == null || uaeos.size() == 0) {
                            } else {
                                uaeoList.addAll(uaeos);
                            }
                        }
                    }
                }
            }
        }

        // step 4: 将步骤2、3得到的可访问的url模式注册到匹配器
        for (AppBaseEntity uaeo : uaeoList) {
            logger.debug("allowed url pattern: {}, http method: {}",
                    dalManager.getFieldValue(uaeo, "urlPattern"),
                    dalManager.getFieldValue(uaeo, "method"));

            // The urlPattern value serves as both the mapping path and the wrapper, which
            // findMatch returns on a hit.
            mapper.addWrapper("localhost", "", "0",
                    (String) dalManager.getFieldValue(uaeo, "urlPattern"),
                    dalManager.getFieldValue(uaeo, "urlPattern"), false, false);
            // Set once any row is registered, whether it came from a user rule or a role rule.
            empty = false;
        }

    }

    /**
     * 转义HQL字符串字面量中的单引号
     */
    private static String escapeHql(String value) {
        // Doubles each single quote so the value stays inside its HQL literal, e.g. O'Brien
        // becomes O''Brien. A null passes through and is concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 查找匹配.
     *
     * @param uri uri
     * @return result
     */
    public String findMatch(String uri) {
        // Maps against the patterns this instance registered for the user.
        return this.findMatch(this.mapper, uri);
    }

    public static String findMatch(Mapper mapper, String uri) {
        // A fresh MappingData per call keeps results from separate lookups apart.
        MappingData mappingData = new MappingData();
        MessageBytes host = MessageBytes.newInstance();
        host.setString("localhost");
        MessageBytes uriBytes = MessageBytes.newInstance();
        uriBytes.setString(uri);
        uriBytes.toChars();
        // Converts the URI to chars and sets the chunk limit to -1, which Tomcat treats as
        // unlimited, before mapping.
        uriBytes.getCharChunk().setLimit(-1);

        try {
            // Any mapping exception is logged at warn level and reported as null, the same result
            // as no match.
            mapper.map(host, uriBytes, null, mappingData);
        } catch (Exception e) {
            logger.warn(e.toString(), e);
            return null;
        }
        // Holds the object given to addWrapper, which both registration paths set to the pattern
        // string.
        return (String) mappingData.wrapper;
    }

    /**
     * True when the constructor registered no pattern, so findMatch cannot match anything.
     */
    boolean isEmpty() {
        return empty;
    }

    /**
     * 判断该用户管辖下级权限是否开启
     */
    boolean isSubordinateEnable(EoSession session, AppBaseEntity user, String appId) {
        // Called from the constructor, so dataAuthMgmtService must already be assigned. Passes the
        // appId, the fixed entity key, the user id and the session to the data-auth service.
        return dataAuthMgmtService.isSubordinateEnable(appId, "$$ALL_ENTITY",
                user.getId(), session);
    }

}
