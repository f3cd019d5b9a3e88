package com.rallador.assistant.app.information;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.bean.Comment;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** An article's comments: the list with its pages, and writing one. */
@RunWith(AppTestRunner.class)
public class CommentFragmentTest {

	static ListView comments(NewsDetailsActivity article) {
		return ((PullToRefreshListView) article.findViewById(R.id.information_comment_list)).getRefreshableView();
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The user scrolls the list to its top, then to its end. */
	static void scrollToEnd(ListView list) {
		list.smoothScrollToPosition(0);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		list.smoothScrollToPosition(list.getCount() - 1);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void commentsPageAndAPostedOneComesFirst() {
		NewsDetailsActivityTest.logIn();
		NewsDetailsActivity article = NewsDetailsActivityTest.openArticle(InformationFragmentTest.openMain(), 0);
		ViewPager pager = (ViewPager) article.findViewById(R.id.information_detail_pager);
		TextView submit = (TextView) article.findViewById(R.id.information_detail_txt_submit);
		TextView count = (TextView) article.findViewById(R.id.information_detail_txt_commentnum);
		// With nothing typed the button only turns to the comments.
		article.findViewById(R.id.information_detail_submit_wrapper).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("原文", submit.getText().toString());
		ListView list = comments(article);
		AppTestRunner.idleUntil(() -> rows(list) == 10);
		assertEquals("13", count.getText().toString());
		scrollToEnd(list);
		AppTestRunner.idleUntil(() -> rows(list) == 13);

		EditText input = (EditText) article.findViewById(R.id.information_detail_edit_content);
		input.setText("少油少盐，从今天开始");
		assertEquals("发表", submit.getText().toString());
		article.findViewById(R.id.information_detail_submit_wrapper).performClick();
		AppTestRunner.idleUntil(() -> "发布评论成功".equals(ShadowToast.getTextOfLatestToast()));
		AppTestRunner.idleUntil(() -> rows(list) == 10);
		assertEquals("少油少盐，从今天开始", ((Comment) list.getItemAtPosition(1)).getComment_content());
		assertEquals("14", count.getText().toString());
		assertEquals("", input.getText().toString());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void failedPageLoadsOnTheNextScroll() {
		NewsDetailsActivity article = NewsDetailsActivityTest.openArticle(InformationFragmentTest.openMain(), 0);
		ListView list = comments(article);
		AppTestRunner.idleUntil(() -> rows(list) == 10);
		AppTestRunner.server().rest("api/comment/index", req -> {
			throw new IllegalStateException("down");
		});
		scrollToEnd(list);
		AppTestRunner.idleUntil(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		AppTestRunner.server().reset();
		scrollToEnd(list);
		AppTestRunner.idleUntil(() -> rows(list) == 13);
	}
}
