/*
 * Drives VideoSetDownloadActivity through VideoNav. Each test picks episodes of the player's
 * course on an SD card of a set free size and presses download. It then checks the toasts, the
 * download records in NewDataSet and the fetched files. Players opened along the way are closed
 * after each test.
 */
package com.rallador.assistant.app.video;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.video.util.MediaUtil;
import com.rallador.assistant.app.video.util.NewDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class VideoSetDownloadActivityTest {

	@After
	public void closeThePlayers() {
		VideoNav.closePlayers();
	}

	@Test
	public void twoPickedEpisodesAreFetchedOneAfterTheOtherIntoTheirFiles() {
		// Ten MiB free (10 << 20 = 10485760 bytes), far above the two episode files checked below.
		VideoNav.sdCard(10 << 20);
		VideoSetDownloadActivity download = VideoNav.picked(0, 1);
		download.findViewById(R.id.bt_video_download).performClick();
		assertEquals("\t\t已添加到下载列表\n请到个人中心我的缓存查看", ShadowToast.getTextOfLatestToast());

		// The service is built from the first start intent the activity queued, and each queued
		// start is then handed to it in order.
		VideoNav.runService(null);
		// Downloader fetches on threads of its own, so the test idles until every record reports
		// FINISH.
		idleUntil(() -> NewDataSet.getDownloadInfos().stream().allMatch(info -> info.getStatus() == Downloader.FINISH));
		assertEquals(2, NewDataSet.getDownloadInfos().size());
		assertEquals(40960, MediaUtil.createFile(VideoNav.VIDEOS[0]).length());
		assertEquals(36864, MediaUtil.createFile(VideoNav.VIDEOS[1]).length());
		// 36864 bytes rounds to 0.04 M at two decimals, on both sides of the slash.
		assertEquals("0.04M/0.04 M", NewDataSet.getDownloadInfo(VideoNav.VIDEOS[1]).getProgressText());
	}

	@Test
	public void aPickBeyondTheFreeSpaceIsRefusedAndNoPickIsAskedFor() {
		// The same byte count as the first episode's file in the test above.
		VideoNav.sdCard(40960);
		VideoSetDownloadActivity download = VideoNav.picked(0, 1);
		assertEquals("空间不足", ShadowToast.getTextOfLatestToast());
		// Clicking the first cell again leaves nothing picked, as the next toast shows, so the
		// button asks for a pick and no record is made.
		shadowOf((GridView) download.findViewById(R.id.gv_video_download)).performItemClick(0);
		download.findViewById(R.id.bt_video_download).performClick();
		assertEquals("请选中需要下载的选集", ShadowToast.getTextOfLatestToast());
		assertNull(NewDataSet.getDownloadInfo(VideoNav.VIDEOS[0]));
	}

	@Test
	public void aFailedFetchLeavesTheEpisodePausedAndSaysSo() {
		VideoNav.sdCard(10 << 20);
		VideoSetDownloadActivity download = VideoNav.picked(2);
		// With this route throwing, the fetch ends on an error, and each error path of Downloader
		// leaves the download in PAUSE.
		AppTestRunner.server().rest("api/video/file", req -> {
			throw new IllegalStateException("down");
		});
		download.findViewById(R.id.bt_video_download).performClick();
		VideoNav.runService(null);
		idleUntil(() -> NewDataSet.getDownloadInfo(VideoNav.VIDEOS[2]).getStatus() == Downloader.PAUSE);
		assertEquals("下载失败，请检查帐户信息", ShadowToast.getTextOfLatestToast());
	}
}
