/*
 * Tests at_graph_data_db on Robolectric's application: reading history trims the table only when
 * it holds more than twice the requested count, and the min/max range covers data2 only for dual
 * graphs with distinct non-zero values. Each test gets a fresh db field, which the @After method
 * closes.
 */
package ccc71.at.db;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GraphDataDbTest {
	private final at_graph_data_db db = new at_graph_data_db(RuntimeEnvironment.getApplication());

	@After
	public void close() {
		db.close();
	}

	@Test
	public void historyKeepsTheNewestAndRegulatesOnlyAboveTwiceTheCount() {
		// Nine rows with data1 0 to 8; asking for 4 returns the newest four oldest-first, 5 to 8,
		// and because 9 > 2 × 4 the table is cut down to those 4.
		for (int i = 0; i < 9; i++) db.addHistory(i, 0);
		// 9 rows, more than twice 4: the table keeps the last 4
		ArrayList<at_graph_data> h = db.getHistory(4, false);
		assertEquals(5, h.get(0).data1);
		assertEquals(8, h.get(3).data1);
		assertEquals(4, db.getHistory(100, false).size());
		// 4 rows for 2: not above twice, the table stays
		db.getHistory(2, false);
		assertEquals(4, db.getHistory(100, false).size());
	}

	@Test
	public void dualWidensTheRangeOnlyWithDifferentNonZeroValues() {
		db.addHistory(5, 1);
		db.addHistory(6, 9);
		db.getHistory(10, false);
		// A single graph takes the range from data1 only, giving 5 to 6 here.
		assertEquals(5, db.min);
		assertEquals(6, db.max);
		db.getHistory(10, true);
		// Dual mode also counts data2 values 1 and 9, widening the range to 1..9.
		assertEquals(1, db.min);
		assertEquals(9, db.max);
		db.clearHistory();
		db.addHistory(5, 0);
		db.addHistory(6, 0);
		// With every data2 zero, dual mode leaves data2 at 0 and the range stays on data1, so min
		// is 5.
		assertEquals(0, db.getHistory(10, true).get(0).data2);
		assertEquals(5, db.min);
	}
}
