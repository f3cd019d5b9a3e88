/*
 * Runs one customer table through DbUtils calls in a fixed order on a Robolectric application
 * database: two saves with id 5 and one with id 6, a one-column update, a filtered and ordered
 * read, a delete by condition, then a table drop. Each assertion depends on the rows left by the
 * step before it.
 */
package com.rallador.assistant.app.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Customers (id set by the app, no @Table) are replaced by id, updated by column and deleted by condition. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomerInfoDetialStoreTest {

	@Test
	public void customerRowsFollowTheirId() throws Exception {
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "rallador.db");
		db.saveOrUpdate(customer(5, "Li", "Beijing"));
		db.saveOrUpdate(customer(5, "Wang", "Beijing"));
		db.saveOrUpdate(customer(6, "Zhao", "Beijing"));

		// Only client_city is named in the update below, so row 6 keeps the name Zhao and only its
		// city becomes Shanghai; the name on this object never reaches the table.
		CustomerInfoDetial moved = customer(6, "ignored", "Shanghai");
		db.update(moved, "client_city");
		// The true flag sorts by id descending, so id 6 comes before id 5; both rows must pass the
		// dbStatue = 1 filter to be counted.
		List<CustomerInfoDetial> rows = db.findAll(Selector.from(CustomerInfoDetial.class)
				.where(WhereBuilder.b("dbStatue", "=", 1).and("id", ">", 0)).orderBy("id", true));
		// Two rows, not three: the second save with id 5 replaced Li's row instead of adding one.
		assertEquals(2, rows.size());
		assertEquals("Zhao", rows.get(0).getClient_name());
		assertEquals("Shanghai", rows.get(0).getClient_city());
		assertEquals("Wang", rows.get(1).getClient_name());

		db.delete(CustomerInfoDetial.class, WhereBuilder.b("id", "=", 5));
		// With id 5 deleted, the first row found can only be id 6.
		assertEquals(6, db.findFirst(CustomerInfoDetial.class).getId());
		assertTrue(db.tableIsExist(CustomerInfoDetial.class));
		db.dropTable(CustomerInfoDetial.class);
		assertFalse(db.tableIsExist(CustomerInfoDetial.class));
	}

	private static CustomerInfoDetial customer(int id, String name, String city) {
		CustomerInfoDetial customer = new CustomerInfoDetial();
		customer.setId(id);
		customer.setClient_name(name);
		customer.setClient_city(city);
		return customer;
	}
}
