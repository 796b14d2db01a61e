/*
 * Strategies that bind one value to a prepared statement parameter for a given JDBC type. The
 * shared base class sends null to setNull and coerces any other value with
 * JDBCUtil.coerceToSQLType before the subtype's setNotNull binds it.
 */
package com.melnetix.teas_ejb.container.cmp2;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface JDBCParameterSetter {
   /**
    * Streams the value's string form as characters, with the stream length set to the string
    * length.
    */
   JDBCParameterSetter CLOB = new JDBCParameterSetter.JDBCAbstractParameterSetter() {
      protected void setNotNull(PreparedStatement ps, int index, int jdbcType, Object value) throws SQLException {
         String s = value.toString();
         StringReader reader = new StringReader(s);
         ps.setCharacterStream(index, reader, s.length());
      }
   };
   JDBCParameterSetter BINARY = new JDBCParameterSetter.JDBCAbstractParameterSetter() {
      protected void setNotNull(PreparedStatement ps, int index, int jdbcType, Object value) throws SQLException {
         ps.setBytes(index, JDBCUtil.convertObjectToByteArray(value));
      }
   };
   /**
    * Converts the value to bytes and passes them as a binary stream of exactly that length.
    */
   JDBCParameterSetter BLOB = new JDBCParameterSetter.JDBCAbstractParameterSetter() {
      protected void setNotNull(PreparedStatement ps, int index, int jdbcType, Object value) throws SQLException {
         byte[] bytes = JDBCUtil.convertObjectToByteArray(value);
         ps.setBinaryStream(index, new ByteArrayInputStream(bytes), bytes.length);
      }
   };
   /**
    * BigDecimal values keep their own scale; other numbers are bound with scale 0.
    */
   JDBCParameterSetter NUMERIC = new JDBCParameterSetter.JDBCAbstractParameterSetter() {
      protected void setNotNull(PreparedStatement ps, int index, int jdbcType, Object value) throws SQLException {
         if (value instanceof BigDecimal) {
            ps.setBigDecimal(index, (BigDecimal)value);
         } else {
            ps.setObject(index, value, jdbcType, 0);
         }

      }
   };
   /**
    * Only SQLException is rethrown; any other failure from setObject is printed and the binding is
    * skipped.
    */
   JDBCParameterSetter OBJECT = new JDBCParameterSetter.JDBCAbstractParameterSetter() {
      protected void setNotNull(PreparedStatement ps, int index, int jdbcType, Object value) throws SQLException {
         try {
            ps.setObject(index, value, jdbcType);
         } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof SQLException) {
               throw (SQLException)e;
            }
         }

      }
   };

   void set(PreparedStatement ps, int index, int jdbcType, Object value) throws SQLException;

   public abstract static class JDBCAbstractParameterSetter implements JDBCParameterSetter {
      public JDBCAbstractParameterSetter() {
      }

      public void set(PreparedStatement ps, int index, int jdbcType, Object value) throws SQLException {
         if (value == null) {
            ps.setNull(index, jdbcType);
         } else {
            this.setNotNull(ps, index, jdbcType, JDBCUtil.coerceToSQLType(jdbcType, value));
         }

      }

      protected abstract void setNotNull(PreparedStatement ps, int index, int jdbcType, Object value) throws SQLException;
   }
}
