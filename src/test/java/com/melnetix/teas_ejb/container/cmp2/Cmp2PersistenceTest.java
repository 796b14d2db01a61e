/*
 * Deploys two CMP 2.x beans from cmp2.jar over the server datasource and checks the persistence
 * layer against the raw tables. The checks cover table creation with mapped column types, creation
 * with an application key and with keys from a sequence table, EJB-QL finders and ejbSelect
 * methods, storing only changed fields at commit, rollback, removal and the EJB-QL to SQL
 * compiler. All tests share the datasource and the two homes. Each test uses its own keys, so rows
 * left by one test do not clash with another. sql reads and changes rows outside the container.
 */
package com.melnetix.teas_ejb.container.cmp2;

import static org.junit.Assert.*;

import com.melnetix.ejb.service.EjbServerStart;
import com.melnetix.teas.adm.AdmInterface;
import com.melnetix.teas_ejb.container.JLocalHome;
import com.melnetix.teas_ejb.container.cmp2.beans.Cmp2Beans.ProductLocal;
import com.melnetix.teas_ejb.container.cmp2.beans.Cmp2Beans.ProductLocalHome;
import com.melnetix.teas_ejb.container.cmp2.beans.Cmp2Beans.PurchaseLocal;
import com.melnetix.teas_ejb.container.cmp2.beans.Cmp2Beans.PurchaseLocalHome;
import com.melnetix.teas_ejb.container.cmp2.ejbql.Catalog;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two CMP 2.x beans (Product with an application key, Purchase with a key from a sequence table)
 * whose derived classes and wrappers are hand-written test input, deployed through the Adm object
 * over the embedded HSQLDB datasource jdbc_1.
 */
public class Cmp2PersistenceTest {

    private static DataSource ds;
    private static ProductLocalHome products;
    private static PurchaseLocalHome purchases;

    @BeforeClass
    public static void deploy() throws Exception {
        ds = EjbServerStart.start();
        InitialContext ic = new InitialContext();
        try (Connection c = ds.getConnection()) {
            // the database folder outlives the run: the tables are made again at deploy
            for (String t : new String[] { "cmp_product", "cmp_purchase", "cmp_keys" })
                c.createStatement().execute("DROP TABLE " + t + " IF EXISTS");
        }
        ((AdmInterface) ic.lookup("teas_Adm")).addBeans(EjbServerStart.buildJar("src/test/resources/cmp2jar", "cmp2.jar"));
        // The homes are looked up only after addBeans has deployed the jar.
        products = (ProductLocalHome) ic.lookup("Product_L");
        purchases = (PurchaseLocalHome) ic.lookup("Purchase_L");
    }

    /** The first column of the first row of the query, or null. */
    private static Object sql(String query, Object... args) throws Exception {
        // Parameters are bound in order from 1; a statement that does not start with SELECT runs
        // as an update and returns its row count, and a query with no rows returns null.
        try (Connection c = ds.getConnection()) {
            java.sql.PreparedStatement ps = c.prepareStatement(query);
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            if (!query.startsWith("SELECT"))
                return ps.executeUpdate();
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    @Test
    public void tablesAreCreatedAtDeployWithTheMappedColumnTypes() throws Exception {
        try (Connection c = ds.getConnection()) {
            // HSQLDB stores unquoted names in upper case, so metadata is searched for CMP_PRODUCT;
            // columns come back in table order.
            ResultSet rs = c.getMetaData().getColumns(null, null, "CMP_PRODUCT", null);
            StringBuilder cols = new StringBuilder();
            while (rs.next())
                cols.append(rs.getString("COLUMN_NAME")).append(' ').append(rs.getString("TYPE_NAME")).append(',');
            assertEquals("CODE VARCHAR,PNAME VARCHAR,PRICE DOUBLE,NOTE VARCHAR,", cols.toString());
            assertTrue(c.getMetaData().getTables(null, null, "CMP_PURCHASE", null).next());
            assertTrue(c.getMetaData().getTables(null, null, "CMP_KEYS", null).next());
        }
    }

    @Test
    public void createWithApplicationKeyFindByKeyAndDuplicateKeyFails() throws Exception {
        products.create("a1", "Pen", 1.5);
        assertEquals("Pen", sql("SELECT pname FROM cmp_product WHERE code = ?", "a1"));
        assertEquals(1.5, products.findByPrimaryKey("a1").getPrice(), 0);
        try {
            // A duplicate key throws CreateException and leaves the first row unchanged.
            products.create("a1", "Ink", 9);
            fail();
        } catch (CreateException e) {
            assertEquals("Pen", sql("SELECT pname FROM cmp_product WHERE code = ?", "a1"));
        }
        try {
            products.findByPrimaryKey("none");
            fail();
        } catch (ObjectNotFoundException e) {
        }
    }

    @Test
    public void createWithKeysFromTheSequenceTable() throws Exception {
        PurchaseLocal first = purchases.create("s1", 3);
        PurchaseLocal second = purchases.create("s1", 4);
        // Keys from the sequence table come one after another, so the second is the first plus 1.
        assertEquals(first.getId().intValue() + 1, second.getId().intValue());
        assertEquals(4, sql("SELECT quantity FROM cmp_purchase WHERE id = ?", second.getId()));
        assertEquals(3, purchases.findByPrimaryKey(first.getId()).getQuantity());
        List<Integer> ids = new ArrayList<>();
        for (Object o : purchases.findByProduct("s1"))
            ids.add(((PurchaseLocal) o).getId());
        // The finder returns both purchases of product s1, in creation order.
        assertEquals(List.of(first.getId(), second.getId()), ids);
    }

    @Test
    public void ejbqlFindersTakeTheirParameters() throws Exception {
        products.create("q1", "Cup", 3.2).setNote("blue");
        products.create("q2", "Cap", 3).setNote("red");
        products.create("q3", "Car", 2);
        products.create("q4", "Mug", 1).setNote("x");
        assertEquals("q2", products.findByName("Cap").getPrimaryKey());
        // The two-argument finder with name Cap and 3 also finds q2.
        assertEquals("q2", products.findByName("Cap", 3).getPrimaryKey());
        List<Object> found = new ArrayList<>();
        for (Object o : products.findCheaper(3.5, "Mu%"))
            found.add(((ProductLocal) o).getPrimaryKey());
        // q3 has no note, q4's name is like Mu%; the others of this class have no note or cost more
        assertEquals(List.of("q1", "q2"), found);
    }

    @Test
    public void onlyChangedFieldsAreStoredAtCommit() throws Exception {
        ProductLocal p = products.create("m1", "Box", 2);
        // The price is changed outside the container while the bean still holds 2.
        sql("UPDATE cmp_product SET price = 7 WHERE code = ?", "m1");
        assertEquals("Box", p.getName());
        p.setName("Crate");
        assertEquals("Crate", sql("SELECT pname FROM cmp_product WHERE code = ?", "m1"));
        // setName stores only the name column, so the outside price of 7 survives; writing the
        // whole row would put 2 back.
        assertEquals(7.0, sql("SELECT price FROM cmp_product WHERE code = ?", "m1"));
    }

    @Test
    public void aRolledBackChangeIsNotSeen() throws Exception {
        ProductLocal p = products.create("u1", "Jar", 2);
        UserTransaction ut = (UserTransaction) new InitialContext().lookup("javax.transaction.UserTransaction");
        ut.begin();
        p.setName("Vase");
        // The ejbSelect runs inside the same user transaction, after the uncommitted change.
        p.namesAbove(0);
        ut.rollback();
        assertEquals("Jar", p.getName());
        p.setPrice(4);
        // After rollback the name is Jar again, and setPrice(4) then stores only the price, so the
        // table still says Jar.
        assertEquals("Jar", sql("SELECT pname FROM cmp_product WHERE code = ?", "u1"));
    }

    @Test
    public void removedRowsAreGone() throws Exception {
        products.create("r1", "Bin", 1).remove();
        // Removal deletes the row, so the query finds nothing.
        assertNull(sql("SELECT code FROM cmp_product WHERE code = ?", "r1"));
        try {
            products.findByPrimaryKey("r1");
            fail();
        } catch (ObjectNotFoundException e) {
        }
    }

    @Test
    public void ejbSelectOfAFieldAndOfCountReadTheTable() throws Exception {
        ProductLocal p = products.create("e1", "Zebra", 50);
        products.create("e2", "Yak", 60);
        // Of all rows only Zebra (50) and Yak (60) cost more than 40; they come back ordered by
        // name.
        assertEquals(List.of("Yak", "Zebra"), new ArrayList<Object>(p.namesAbove(40)));
        // count matches COUNT(*) over the whole table, compared as a long.
        assertEquals(((Number) sql("SELECT COUNT(*) FROM cmp_product")).longValue(), p.count());
    }

    @Test
    public void ejbqlIsTranslatedToSqlOverTheMappedColumns() throws Exception {
        // bf is read by reflection to reach the home's factory and the catalog its store manager
        // keeps under CATALOG.
        Field bf = JLocalHome.class.getDeclaredField("bf");
        bf.setAccessible(true);
        JEntityCMP2Factory f = (JEntityCMP2Factory) bf.get(products);
        JDBCEJBQLCompiler c = new JDBCEJBQLCompiler((Catalog) f.getStoreManager().getApplicationDataMap().get("CATALOG"));
        Class<?>[] params = { String.class, double.class };
        // params types ?1 as String and ?2 as double; the variable p becomes the alias t0, and
        // name maps to the column pname.
        c.compileEJBQL("select distinct object(p) from Product as p where not p.name like ?1 or (p.price between 1 and ?2"
                + " and p.note is not null) and p.code in ('a', 'b') order by p.price desc, p.name", List.class, params, null);
        assertEquals("SELECT DISTINCT t0.code, t0.pname, t0.price, t0.note FROM cmp_product t0 WHERE NOT t0.pname LIKE ?"
                + " OR (t0.price BETWEEN 1 AND ? AND t0.note IS NOT NULL) AND t0.code IN ('a', 'b')"
                + " ORDER BY t0.price DESC, t0.pname", c.getSQL());
        assertEquals(2, c.getInputParameters().size());
        assertTrue(c.isSelectEntity());
        // A single aggregate returns a double and sets a select function instead of an entity
        // select.
        c.compileEJBQL("SELECT MAX(p.price) FROM Product p WHERE p.code <> 'x'", double.class, params, null);
        assertEquals("SELECT MAX(t0.price) FROM cmp_product t0 WHERE t0.code <> 'x'", c.getSQL());
        assertNotNull(c.getSelectFunction());
        // Each query is rejected at compile time: undeclared variable q, unknown field weight,
        // unknown schema Thing, parameter ?3 with only two declared, and an unfinished WHERE.
        String[] bad = { "SELECT OBJECT(q) FROM Product p", "SELECT p.weight FROM Product p", "SELECT OBJECT(p) FROM Thing p",
                "SELECT OBJECT(p) FROM Product p WHERE p.name = ?3", "SELECT OBJECT(p) FROM Product p WHERE p.name" };
        for (String q : bad) {
            try {
                c.compileEJBQL(q, List.class, params, null);
                fail(q);
            } catch (DeploymentDescException e) {
            }
        }
    }
}
