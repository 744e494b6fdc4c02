// Stand-in for the platform: builds the GraphQL schema over the app's business objects.
package com.norrovan.csp.graphql;

import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.api.BoDataAccessManager;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBusinessObjectHome;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.bo.api.IBusinessObjectRowSet;
import com.norrovan.csp.ess.api.manager.IEssManager;
import com.norrovan.csp.ess.impl.PlatformData;
import com.norrovan.csp.ess.impl.bo.BoHomeImpl;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;

import graphql.Scalars;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Query type has one field per BO of the current app (the platform data's "bos", the BOs the BO
 * store keeps), named after the BO: "<bo>(id: Long): [<bo>]" reads all rows of the BO store, or the
 * row with that id, offering "id" as a Long and each BO field as a String. Field names are the BO and
 * field names with characters GraphQL does not allow replaced by "_".
 */
public final class GqlManager {

	private static final Map<String, GraphQLFieldDefinition> boQueryFields = new LinkedHashMap<String, GraphQLFieldDefinition>();
	private static boolean loaded = false;

	private GqlManager() {
	}

	public static synchronized GraphQLSchema getSchema() {
		if (!loaded) {
			for (Map.Entry<String, Object> bo : businessObjects().entrySet()) {
				boQueryFields.put(bo.getKey(), queryField(bo.getKey(), (JSONObject) bo.getValue()));
			}
			loaded = true;
		}
		GraphQLObjectType.Builder query = GraphQLObjectType.newObject().name("Query");
		query.field(GraphQLFieldDefinition.newFieldDefinition().name("appId").type(Scalars.GraphQLString)
				.dataFetcher(env -> currentAppId()));
		for (GraphQLFieldDefinition field : boQueryFields.values()) {
			query.field(field);
		}
		return GraphQLSchema.newSchema().query(query.build()).build();
	}

	/** Rebuilds the BO's query field from its definition, or drops it when the BO is gone. */
	public static synchronized void refreshBOSchema(String boName) {
		JSONObject bo = businessObjects().getJSONObject(boName);
		if (bo == null) {
			boQueryFields.remove(boName);
		} else {
			boQueryFields.put(boName, queryField(boName, bo));
		}
	}

	private static String currentAppId() {
		return AppRequestContext.getAppRequestContext().getCurrAppId();
	}

	private static IEssManager platform() {
		return EssManagerImpl.getInstance();
	}

	/** The app's BOs by name, each {"fields": {name: type}, ...}. */
	private static JSONObject businessObjects() {
		JSONObject bos = PlatformData.get().getJSONObject("bos");
		JSONObject appBos = bos == null ? null : bos.getJSONObject(currentAppId());
		return appBos == null ? new JSONObject() : appBos;
	}

	private static String graphQLName(String name) {
		String result = name.replaceAll("[^_0-9A-Za-z]", "_");
		return Character.isDigit(result.charAt(0)) ? "_" + result : result;
	}

	private static GraphQLFieldDefinition queryField(final String boName, JSONObject bo) {
		final Set<String> fieldNames = new LinkedHashSet<String>();
		fieldNames.add("id");
		JSONObject fields = bo.getJSONObject("fields");
		if (fields != null) {
			fieldNames.addAll(fields.keySet());
		}
		GraphQLObjectType.Builder rowType = GraphQLObjectType.newObject().name(graphQLName(boName));
		for (String fieldName : fieldNames) {
			rowType.field(GraphQLFieldDefinition.newFieldDefinition().name(graphQLName(fieldName))
					.type("id".equals(fieldName) ? Scalars.GraphQLLong : Scalars.GraphQLString));
		}
		return GraphQLFieldDefinition.newFieldDefinition().name(graphQLName(boName)).type(new GraphQLList(rowType.build()))
				.argument(GraphQLArgument.newArgument().name("id").type(Scalars.GraphQLLong))
				.dataFetcher(env -> readRows(boName, (Number) env.getArgument("id"), fieldNames))
				.build();
	}

	/** The rows' field values keyed by GraphQL field name: all rows, or the one with the id. */
	private static List<Map<String, Object>> readRows(String boName, Number id, Set<String> fieldNames) {
		BoDataAccessManager dalManager = platform().getBoDataAccessManager();
		BoSession session = dalManager.getBoSession();
		try {
			IBusinessObjectHome home = platform().getBusinessObjectManager(currentAppId()).getPrimaryBusinessObjectHome(boName);
			List<IBusinessObjectRow> rows = new ArrayList<IBusinessObjectRow>();
			if (id != null) {
				IBusinessObjectRow row = home.query(session, id.longValue());
				if (row != null) {
					rows.add(row);
				}
			} else {
				IBusinessObjectRowSet all = ((BoHomeImpl) home).find(session, null);
				for (int i = 0; i < all.size(); i++) {
					rows.add(all.getRow(i));
				}
			}
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			for (IBusinessObjectRow row : rows) {
				Map<String, Object> values = new HashMap<String, Object>();
				for (String fieldName : fieldNames) {
					values.put(graphQLName(fieldName), row.getFieldValue(session, fieldName));
				}
				result.add(values);
			}
			return result;
		} finally {
			dalManager.closeBoSession(session);
		}
	}
}
