/*
 * Exercises the exam progress store through DbUtils on a Robolectric database opened at version 5
 * with no upgrade listener. It covers an empty lookup, a batch save, an in-place update and a
 * final count of rows.
 */
package com.rallador.assistant.app.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Exam progress rows (auto-increment id) are stored, found by exam and updated in place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TestProgressStoreTest {

	@Test
	public void progressIsFoundByExamAndUpdatedInPlace() throws Exception {
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "rallador.db", 5, null);
		// Before any row exists the lookup returns null rather than an empty list.
		assertNull(db.findAll(Selector.from(TestProgress.class).where("exam_id", "=", 7)));

		TestProgress first = progress(7, "first");
		TestProgress second = progress(8, "second");
		db.saveOrUpdateAll(Arrays.asList(first, second));
		// The batch save writes the generated ids back into the objects, in list order, so the
		// second id is the larger one.
		assertTrue(first.get_id() > 0 && second.get_id() > first.get_id());

		first.setIs_uploaded(1);
		// Because first now carries an id, saveOrUpdate rewrites its row instead of adding a third
		// one, which the count of 2 at the end confirms.
		db.saveOrUpdate(first);
		List<TestProgress> found = db.findAll(Selector.from(TestProgress.class).where("exam_id", "=", 7));
		assertEquals(1, found.size());
		assertEquals("first", found.get(0).getTitle());
		assertEquals(1, found.get(0).getIs_uploaded());
		assertEquals(2, db.findAll(TestProgress.class).size());
	}

	private static TestProgress progress(int examId, String title) {
		TestProgress progress = new TestProgress();
		progress.setExam_id(examId);
		progress.setTitle(title);
		return progress;
	}
}
