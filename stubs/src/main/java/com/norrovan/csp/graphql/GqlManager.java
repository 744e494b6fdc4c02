// Stand-in for the platform: builds the GraphQL schema over the app's business objects.
package com.norrovan.csp.graphql;

import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.api.BoDataAccessManager;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.field.IBOField;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.ess.api.manager.IEssManager;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;

import graphql.Scalars;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Query type has one field per BO of the current app, named after the BO: "<bo>(id: Long!)"
 * reads that row from the BO store and offers each BO field as a String. Field names are the BO
 * and field names with characters GraphQL does not allow replaced by "_".
 */
public final class GqlManager {

	private static final Map<String, GraphQLFieldDefinition> boQueryFields = new LinkedHashMap<String, GraphQLFieldDefinition>();
	private static boolean loaded = false;

	private GqlManager() {
	}

	public static synchronized GraphQLSchema getSchema() {
		if (!loaded) {
			for (IBusinessObject bo : businessObjects().values()) {
				boQueryFields.put(bo.getName(), queryField(bo));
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

	/** Rebuilds the BO's query field from the current metadata, or drops it when the BO is gone. */
	public static synchronized void refreshBOSchema(String boName) {
		IBusinessObject bo = businessObjects().get(boName);
		if (bo == null) {
			boQueryFields.remove(boName);
		} else {
			boQueryFields.put(boName, queryField(bo));
		}
	}

	private static String currentAppId() {
		return AppRequestContext.getAppRequestContext().getCurrAppId();
	}

	private static IEssManager platform() {
		return EssManagerImpl.getInstance();
	}

	/** The app's BOs by name, found through the entities they are built on. */
	private static Map<String, IBusinessObject> businessObjects() {
		Map<String, IBusinessObject> bos = new LinkedHashMap<String, IBusinessObject>();
		IAppMetadataManager metadata = platform().getCmrAppMetadataManagerFactory().getAppMetadataManager(currentAppId());
		for (IEntity entity : metadata.getEntities(true).values()) {
			List<IBusinessObject> entityBos = metadata.getBusinessObjectsByEOName(entity.getName());
			if (entityBos != null) {
				for (IBusinessObject bo : entityBos) {
					bos.put(bo.getName(), bo);
				}
			}
		}
		return bos;
	}

	private static String graphQLName(String name) {
		String result = name.replaceAll("[^_0-9A-Za-z]", "_");
		return Character.isDigit(result.charAt(0)) ? "_" + result : result;
	}

	private static GraphQLFieldDefinition queryField(IBusinessObject bo) {
		final String boName = bo.getName();
		final Set<String> fieldNames = new LinkedHashSet<String>();
		fieldNames.add("id");
		for (IBOField field : bo.getFields().values()) {
			fieldNames.add(field.getName());
		}
		GraphQLObjectType.Builder rowType = GraphQLObjectType.newObject().name(graphQLName(boName));
		for (String fieldName : fieldNames) {
			rowType.field(GraphQLFieldDefinition.newFieldDefinition().name(graphQLName(fieldName)).type(Scalars.GraphQLString));
		}
		return GraphQLFieldDefinition.newFieldDefinition().name(graphQLName(boName)).type(rowType.build())
				.argument(GraphQLArgument.newArgument().name("id").type(new GraphQLNonNull(Scalars.GraphQLLong)))
				.dataFetcher(env -> readRow(boName, ((Number) env.getArgument("id")).longValue(), fieldNames))
				.build();
	}

	/** The row's field values keyed by GraphQL field name, or null when the row does not exist. */
	private static Map<String, Object> readRow(String boName, Long id, Set<String> fieldNames) {
		BoDataAccessManager dalManager = platform().getBoDataAccessManager();
		BoSession session = dalManager.getBoSession();
		try {
			IBusinessObjectRow row = platform().getBusinessObjectManager(currentAppId()).getPrimaryBusinessObjectHome(boName)
					.query(session, id);
			if (row == null) {
				return null;
			}
			Map<String, Object> values = new HashMap<String, Object>();
			for (String fieldName : fieldNames) {
				values.put(graphQLName(fieldName), row.getFieldValue(session, fieldName));
			}
			return values;
		} finally {
			dalManager.closeBoSession(session);
		}
	}
}
