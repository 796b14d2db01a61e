/*
 * Compiles one EJB-QL query by recursive descent over its token list, writing SQL into a buffer as
 * it goes. compileEJBQL resets the per-query fields, reads the FROM clause first to learn the
 * entity and identification variable, then parses SELECT, WHERE and ORDER BY, turning every field
 * path into a column of the table alias t0. The getters return the SQL, what the query selects and
 * the parameter list of the last compile, so one instance compiles one query at a time.
 */
package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCCMPFieldBridge2;
import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCEntityBridge2;
import com.melnetix.teas_ejb.container.cmp2.ejbql.Catalog;
import com.melnetix.teas_ejb.container.cmp2.ejbql.SelectFunction;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import java.util.ArrayList;
import java.util.List;

/**
 * Translates the EJB-QL of a finder or ejbSelect into SQL over one entity's table: SELECT of
 * OBJECT(x), x.field or COUNT/MAX/MIN/SUM/AVG, FROM one abstract schema, WHERE with comparisons
 * of the entity's fields, ?n parameters and literals, AND/OR/NOT, IS [NOT] NULL, [NOT] LIKE,
 * [NOT] BETWEEN, [NOT] IN, and ORDER BY.
 */
public class JDBCEJBQLCompiler {

	private static final String ALIAS = "t0";

	private Catalog catalog;
	private List tokens;
	private int pos;
	private StringBuffer sql;
	private String var;
	private JDBCEntityBridge2 entity;
	private Class[] paramTypes;
	private List parameters;
	private JDBCEntityBridge2 selectEntity;
	private JDBCCMPFieldBridge2 selectField;
	private SelectFunction selectFunction;

	public JDBCEJBQLCompiler(Catalog catalog) {
		this.catalog = catalog;
	}

	public void compileEJBQL(String ejbql, Class returnType, Class[] paramTypes, Object readAhead)
			throws DeploymentDescException {
		this.paramTypes = paramTypes;
		tokens = tokenize(ejbql);
		parameters = new ArrayList();
		selectEntity = null;
		selectField = null;
		selectFunction = null;
		// the range declaration first, so the select clause knows its variable
		int from = tokens.indexOf("FROM");
		if (from < 0)
			throw error("no FROM");
		pos = from + 1;
		String schema = next();
		entity = catalog.getEntityByAbstractSchemaName(schema);
		if (entity == null)
			throw error("unknown abstract schema " + schema);
		accept("AS");
		var = next();
		int end = pos;
		pos = 0;
		expect("SELECT");
		sql = new StringBuffer("SELECT ");
		if (accept("DISTINCT"))
			sql.append("DISTINCT ");
		if (accept("OBJECT")) {
			expect("(");
			variable();
			expect(")");
			selectEntity = entity;
			// Each name in the comma-separated column list gets the alias prefix, e.g. "id, name"
			// becomes "t0.id, t0.name".
			sql.append(SQLUtil.getColumnNamesClause(entity.getTableFields()).replaceAll("([^, ]+)", ALIAS + ".$1"));
		} else if (peekFunction()) {
			String f = next();
			expect("(");
			sql.append(f).append('(');
			if (accept("DISTINCT"))
				sql.append("DISTINCT ");
			// A dot after the argument means a field path; a bare variable, as in COUNT(o), uses
			// the first primary key column, giving COUNT(t0.id) for a key column id.
			if (tokens.get(pos + 1).equals("."))
				path();
			else {
				variable();
				sql.append(ALIAS).append('.').append(entity.getPrimaryKeyFields()[0].getColumnName());
			}
			expect(")");
			sql.append(')');
			selectFunction = new SelectFunction(f, returnType);
		} else {
			selectField = path();
		}
		// The select clause must end exactly at the FROM token found earlier; anything left
		// between them is an error.
		if (pos != from)
			throw error("unexpected " + tokens.get(pos));
		sql.append(" FROM ").append(entity.getTableName()).append(' ').append(ALIAS);
		pos = end;
		if (accept("WHERE")) {
			sql.append(" WHERE ");
			or();
		}
		if (accept("ORDER")) {
			expect("BY");
			sql.append(" ORDER BY ");
			// The loop condition writes ", " as a side effect: append returns the buffer, never
			// null, so whether the loop goes on depends only on accept(",").
			do {
				path();
				if (accept("DESC"))
					sql.append(" DESC");
				else if (accept("ASC"))
					sql.append(" ASC");
			} while (accept(",") && sql.append(", ") != null);
		}
		if (pos != tokens.size())
			throw error("unexpected " + tokens.get(pos));
	}

	/**
	 * Precedence follows the call chain: OR binds loosest, then AND, then NOT and parentheses, so
	 * "a OR b AND c" parses as a OR (b AND c) and the SQL keeps the same order and parentheses.
	 */
	private void or() throws DeploymentDescException {
		and();
		while (accept("OR")) {
			sql.append(" OR ");
			and();
		}
	}

	private void and() throws DeploymentDescException {
		not();
		while (accept("AND")) {
			sql.append(" AND ");
			not();
		}
	}

	private void not() throws DeploymentDescException {
		if (accept("NOT")) {
			sql.append("NOT ");
			not();
		} else if (accept("(")) {
			sql.append('(');
			or();
			expect(")");
			sql.append(')');
		} else {
			predicate();
		}
	}

	private void predicate() throws DeploymentDescException {
		operand();
		String t = next();
		if (t.equals("IS")) {
			sql.append(" IS ");
			if (accept("NOT"))
				sql.append("NOT ");
			expect("NULL");
			sql.append("NULL");
			return;
		}
		if (t.equals("NOT")) {
			sql.append(" NOT");
			t = next();
		}
		if (t.equals("LIKE")) {
			sql.append(" LIKE ");
			operand();
			if (accept("ESCAPE")) {
				sql.append(" ESCAPE ");
				operand();
			}
		} else if (t.equals("BETWEEN")) {
			sql.append(" BETWEEN ");
			operand();
			// This AND belongs to BETWEEN; each operand takes one token or one path, so and()
			// never sees it.
			expect("AND");
			sql.append(" AND ");
			operand();
		} else if (t.equals("IN")) {
			expect("(");
			sql.append(" IN (");
			operand();
			while (accept(",")) {
				sql.append(", ");
				operand();
			}
			expect(")");
			sql.append(')');
		} else if (java.util.Arrays.asList(new String[] { "=", "<>", "<", ">", "<=", ">=" }).contains(t)) {
			sql.append(' ').append(t).append(' ');
			operand();
		} else {
			throw error("unexpected " + t);
		}
	}

	private void operand() throws DeploymentDescException {
		String t = (String) tokens.get(pos);
		if (t.startsWith("?")) {
			pos++;
			int n;
			try {
				n = Integer.parseInt(t.substring(1));
			} catch (NumberFormatException e) {
				throw error("bad parameter " + t);
			}
			if (n < 1 || n > paramTypes.length)
				throw error("no parameter " + t);
			// Each occurrence adds one entry, so a ?1 used twice yields two, keeping the list
			// aligned with the SQL's question marks; the index is 0-based and the JDBC type comes
			// from the method's parameter type.
			parameters.add(new QueryParameter(n - 1,
					entity.getManager().getJDBCTypeFactory().getJDBCType(paramTypes[n - 1])));
			sql.append('?');
		} else if (t.startsWith("'") || Character.isDigit(t.charAt(0)) || t.equals("TRUE") || t.equals("FALSE")) {
			pos++;
			sql.append(t);
		} else {
			path();
		}
	}

	/** var.field, written as the field's column of the table alias. */
	private JDBCCMPFieldBridge2 path() throws DeploymentDescException {
		variable();
		expect(".");
		String name = (String) tokens.get(pos++);
		JDBCCMPFieldBridge2 f = entity.getFieldByName(name);
		if (f == null)
			throw error("no cmp-field " + name + " in " + entity.getAbstractSchemaName());
		sql.append(ALIAS).append('.').append(f.getColumnName());
		return f;
	}

	private void variable() throws DeploymentDescException {
		String t = next();
		// The variable matches regardless of case.
		if (!t.equalsIgnoreCase(var))
			throw error("unknown identification variable " + t);
	}

	private boolean peekFunction() {
		String t = (String) tokens.get(pos);
		// A function keyword counts only when "(" follows it.
		return (t.equals("COUNT") || t.equals("MAX") || t.equals("MIN") || t.equals("SUM") || t.equals("AVG"))
				&& pos + 1 < tokens.size() && tokens.get(pos + 1).equals("(");
	}

	private String next() throws DeploymentDescException {
		if (pos >= tokens.size())
			throw error("unexpected end");
		return (String) tokens.get(pos++);
	}

	private boolean accept(String t) {
		if (pos < tokens.size() && tokens.get(pos).equals(t)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String t) throws DeploymentDescException {
		if (!accept(t))
			throw error("expected " + t);
	}

	private DeploymentDescException error(String msg) {
		return new DeploymentDescException("EJB-QL: " + msg);
	}

	/**
	 * Words (keywords upper-cased), 'strings', numbers, ?n, and the signs . , ( ) = <> < > <= >=.
	 */
	private static List tokenize(String s) throws DeploymentDescException {
		List l = new ArrayList();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int j = i + 1;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (c == '\'') {
				// A doubled quote stays inside the string and is skipped two characters at a time,
				// so 'it''s' is one token; reaching the end without a closing quote is an error.
				while (j < s.length() && (s.charAt(j) != '\'' || (j + 1 < s.length() && s.charAt(j + 1) == '\'')))
					j += s.charAt(j) == '\'' ? 2 : 1;
				if (j >= s.length())
					throw new DeploymentDescException("EJB-QL: unterminated string");
				j++;
			} else if (Character.isJavaIdentifierPart(c) || c == '?') {
				// Only a token that starts with a digit may contain dots, so 3.5 stays whole while
				// o.name splits into o, . and name; ?n is read as one token.
				while (j < s.length() && (Character.isJavaIdentifierPart(s.charAt(j))
						|| (Character.isDigit(c) && s.charAt(j) == '.')))
					j++;
			} else if ((c == '<' || c == '>') && j < s.length() && (s.charAt(j) == '=' || (c == '<' && s.charAt(j) == '>'))) {
				// Takes the second character of <=, >= or <>; any other sign is a one-character
				// token.
				j++;
			}
			String t = s.substring(i, j);
			String u = t.toUpperCase();
			// Only a whole word listed in KEYWORDS is upper-cased, e.g. order becomes ORDER but
			// orders and field names keep their case.
			l.add(KEYWORDS.indexOf(" " + u + " ") >= 0 ? u : t);
			i = j;
		}
		return l;
	}

	private static final String KEYWORDS = " SELECT DISTINCT OBJECT FROM AS WHERE AND OR NOT IS NULL LIKE ESCAPE BETWEEN IN"
			+ " ORDER BY ASC DESC COUNT MAX MIN SUM AVG TRUE FALSE ";

	public String getSQL() {
		return sql.toString();
	}

	public boolean isSelectEntity() {
		return selectEntity != null;
	}

	public boolean isSelectField() {
		return selectField != null;
	}

	public JDBCEntityBridge2 getSelectEntity() {
		return selectEntity;
	}

	public JDBCCMPFieldBridge2 getSelectField() {
		return selectField;
	}

	public SelectFunction getSelectFunction() {
		return selectFunction;
	}

	/** The QueryParameters of the SQL's "?" in order. */
	public List getInputParameters() {
		return parameters;
	}
}
