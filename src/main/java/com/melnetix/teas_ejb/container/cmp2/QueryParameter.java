package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCEntityBridge2;
import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCFieldBridge;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transaction;

/**
 * One "?" of a query's SQL: the method argument it takes (counted from 0) and its JDBC type.
 */
public class QueryParameter {

	private int argNum;
	private int jdbcType;

	/** The argument numbered arg (from 0) of method, of the JDBC type of its parameter type. */
	public QueryParameter(CMPPersistenceStoreManager manager, Method method, String arg) throws DeploymentDescException {
		try {
			argNum = Integer.parseInt(arg.trim());
		} catch (NumberFormatException e) {
			throw new DeploymentDescException("Bad parameter number " + arg + " of " + method.getName(), e);
		}
		if (argNum < 0 || argNum >= method.getParameterTypes().length)
			throw new DeploymentDescException("No parameter " + arg + " in " + method.getName());
		jdbcType = manager.getJDBCTypeFactory().getJDBCType(method.getParameterTypes()[argNum]);
	}

	public QueryParameter(int argNum, int jdbcType) {
		this.argNum = argNum;
		this.jdbcType = jdbcType;
	}

	/** The parameters of the key fields of entity, all taken from argument argNum (the key). */
	public static List createPrimaryKeyParameters(int argNum, JDBCEntityBridge2 entity) {
		JDBCFieldBridge[] pk = entity.getPrimaryKeyFields();
		List l = new ArrayList(pk.length);
		for (int i = 0; i < pk.length; i++)
			l.add(new QueryParameter(argNum, pk[i].getJDBCType()));
		return l;
	}

	public int getArgNum() {
		return argNum;
	}

	public void set(Transaction tx, PreparedStatement ps, int index, Object[] args) throws SQLException {
		JDBCTypeFactory.getParameterSetter(jdbcType).set(ps, index, jdbcType, args[argNum]);
	}
}
