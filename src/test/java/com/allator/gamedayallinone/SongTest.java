package com.allator.gamedayallinone;

import static com.allator.gamedayallinone.AppRun.idleUntil;
import static com.allator.gamedayallinone.AppRun.label;
import static com.allator.gamedayallinone.AppRun.openTeam;
import static com.allator.gamedayallinone.AppRun.songFile;
import static com.allator.gamedayallinone.AppRun.songRow;
import static com.allator.gamedayallinone.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.allator.collegeringtones.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The team screen: songs, lyrics, labels, previews, downloads and the ringtone.
 */
public class SongTest extends AppTest {

	private static SongListAdapter songs(SongActivity song) {
		return (SongListAdapter) ((ListView) song.findViewById(R.id.song_list)).getAdapter();
	}

	/** Alabama's team screen once the team is bought. */
	private SongActivity boughtAlabama() throws Exception {
		AllInOneActivity main = run.start();
		StaticData.getInstance().boughtSchool(ALABAMA);
		return openTeam(main, ALABAMA);
	}

	private static MediaPlayer player(SongActivity song) throws Exception {
		java.lang.reflect.Field player = SongActivity.class.getDeclaredField("mMediaPlayer");
		player.setAccessible(true);
		return (MediaPlayer) player.get(song);
	}

	private ContentValues mediaRow(Uri uri) {
		return run.host.mediaStore.rows.get(uri);
	}

	@Test
	public void splashLoadsEachServedTeamsImages() throws Exception {
		run.start();
		StaticData data = StaticData.getInstance();
		for (int team : new int[] { ALABAMA, PENN_STATE, WISCONSIN }) {
			assertNotNull(data.mDrawableList.get(team));
			assertNotNull(data.mOnDrawableList.get(team));
		}
		assertNull(data.mDrawableList.get(1));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletLoadsImagesFromItsFolder() throws Exception {
		for (File image : new File(server.getRoot(), "collegefightsongs2/res/Wisconsin/1200x1920").listFiles()) image.delete();
		run.start();
		assertNotNull(StaticData.getInstance().mDrawableList.get(ALABAMA));
		assertNull(StaticData.getInstance().mDrawableList.get(WISCONSIN));
	}

	@Test
	public void kindleCountsAsATablet() {
		org.robolectric.shadows.ShadowBuild.setModel("KFTT");
		assertEquals("/1200x1920/", StaticData.getResDir(RuntimeEnvironment.getApplication()));
		org.robolectric.shadows.ShadowBuild.setModel("Pixel");
		assertEquals("/320x569/", StaticData.getResDir(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void teamScreenShowsTheTeam() throws Exception {
		SongActivity song = openTeam(run.start(), PENN_STATE);
		assertEquals("Penn State Nittany Lions", song.getTitle().toString());
		assertEquals(4, songs(song).getCount());
		assertEquals("Penn State Song 2", ((TextView) songRow(song, 1).findViewById(R.id.SchoolName)).getText().toString());
		songRow(song, 1).performClick();
		assertEquals("Go Nittany Lions, go!\nFight on for Penn State!", label(song, R.id.lyricsText));
		assertEquals(0xFFFFFFFF, ((ColorDrawable) song.findViewById(R.id.bg).getBackground()).getColor());
		assertEquals(0xFF000000, ((TextView) song.findViewById(R.id.buy_button)).getCurrentTextColor());
		idleUntil(() -> song.findViewById(R.id.logo).getBackground() != null);
		assertEquals("Get", label(song, R.id.buy_button));
		shadowOf(song).clickMenuItem(android.R.id.home);
		assertTrue(song.isFinishing());
	}

	@Test
	public void missingBackgroundIsAskedForAgainOnlyWhileTheScreenIsOpen() throws Exception {
		SongActivity song = openTeam(run.start(), 1);
		String background = "/collegefightsongs2/res/AlabamaChampionship/320x569/MainMenuBG.png";
		java.util.function.IntSupplier asked = () -> java.util.Collections.frequency(run.host.server.requests, background);
		idleUntil(() -> asked.getAsInt() > 0);
		Thread.sleep(300);
		assertEquals(1, asked.getAsInt());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		idleUntil(() -> asked.getAsInt() == 2);
		song.finish();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Thread.sleep(300);
		assertEquals(2, asked.getAsInt());
	}

	/** Alabama's big button through its states: credit unused, credit used, bought, downloaded. */
	private void assertLabels(AllInOneActivity main, String get, String buy, String download, String owned) throws Exception {
		assertEquals(get, label(openTeam(main, ALABAMA), R.id.buy_button));
		StaticData.useFreeToken(PENN_STATE);
		assertEquals(buy, label(openTeam(main, ALABAMA), R.id.buy_button));
		StaticData.getInstance().boughtSchool(ALABAMA);
		SongActivity song = openTeam(main, ALABAMA);
		assertEquals(download, label(song, R.id.buy_button));
		Files.write(songFile("Alabama", 1).toPath(), new byte[] { 1 });
		songRow(song, 0).performClick();
		assertEquals(owned, label(song, R.id.buy_button));
	}

	@Test
	public void buttonLabelFollowsTheTeamsState() throws Exception {
		AllInOneActivity main = run.start();
		SongActivity other = openTeam(main, WISCONSIN);
		assertEquals(0xFFFFFFFF, ((TextView) other.findViewById(R.id.buy_button)).getCurrentTextColor());
		assertLabels(main, "Get", "Buy", "Download", "Set");
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletLabelsNameTheSongs() throws Exception {
		assertLabels(run.start(), "Get Songs", "Buy Songs", "Download Song", "Song Owned");
	}

	@Test
	public void unboughtTeamPlaysPreviewsUntilFreePlaysRunOut() throws Exception {
		SongActivity song = openTeam(run.start(), ALABAMA);
		songRow(song, 0).findViewById(R.id.PlayButton).performClick();
		idleUntil(() -> songs(song).nowPlaying == 0);
		for (int i = 0; i < 4; i++) StaticData.useFreePlay();
		songRow(song, 1).findViewById(R.id.PlayButton).performClick();
		toast(song.getString(R.string.no_more_free_plays));
		assertNull(player(song));
	}

	@Test
	public void boughtSongDownloadsOnceThenPlaysTheLocalFile() throws Exception {
		SongActivity song = boughtAlabama();
		View play = songRow(song, 0).findViewById(R.id.PlayButton);
		play.performClick();
		idleUntil(() -> songs(song).nowPlaying == 0);
		assertTrue(songFile("Alabama", 1).exists());
		assertEquals("Alabama Song 1", mediaRow(StaticData.getInstance().getSongUri(ALABAMA, 0)).getAsString(MediaStore.MediaColumns.TITLE));
		assertEquals(R.drawable.button_pause, shadowOf(songRow(song, 0).findViewById(R.id.PlayButton).getBackground()).getCreatedFromResId());
		shadowOf(player(song)).invokeCompletionListener();
		assertEquals(R.drawable.button_play, shadowOf(songRow(song, 0).findViewById(R.id.PlayButton).getBackground()).getCreatedFromResId());
		new File(server.getRoot(), "collegefightsongs2/res/Alabama/common/1.mp3").delete();
		play.performClick();
		idleUntil(() -> songs(song).nowPlaying == 0);
		play.performClick();
		idleUntil(() -> songs(song).nowPlaying == -1);
		play.performClick();
		idleUntil(() -> songs(song).nowPlaying == 0);
		song.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		idleUntil(() -> songs(song).nowPlaying == -1);
	}

	@Test
	public void downloadButtonStoresAndRegistersTheSong() throws Exception {
		AllInOneActivity main = run.start();
		StaticData.getInstance().boughtSchool(ALABAMA);
		ActivityController<SongActivity> screen = AppRun.teamScreen(main, ALABAMA);
		SongActivity song = screen.get();
		songRow(song, 0).findViewById(R.id.PlayButton).performClick();
		idleUntil(() -> songs(song).nowPlaying == 0);
		screen.pause().resume();
		MediaPlayer paused = player(song);
		// served chunked, and the song's file does not decode
		run.host.server.chunked = true;
		ShadowMediaPlayer.addException(DataSource.toDataSource(song, Uri.fromFile(songFile("Alabama", 2))), new IOException("no audio"));
		songRow(song, 1).performClick();
		song.findViewById(R.id.buy_button).performClick();
		toast("Download was successful!");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
		idleUntil(() -> "Set".equals(label(song, R.id.buy_button)));
		assertTrue(songFile("Alabama", 2).exists());
		ContentValues row = mediaRow(StaticData.getInstance().getSongUri(ALABAMA, 1));
		assertEquals("Alabama", row.getAsString(MediaStore.Audio.Media.ARTIST));
		assertEquals("College Fight Songs", row.getAsString(MediaStore.Audio.Media.ALBUM));
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletDownloadRegistersAnExistingOrNewFile() throws Exception {
		SongActivity song = boughtAlabama();
		songRow(song, 0).performClick();
		song.findViewById(R.id.buy_button).performClick();
		toast("Your song has been downloaded!");
		idleUntil(() -> song.findViewById(R.id.buy_button).getVisibility() == View.GONE);
		assertNotNull(mediaRow(StaticData.getInstance().getSongUri(ALABAMA, 0)));
		songRow(song, 1).performClick();
		// the file arrives while its label still offers the download
		Files.write(songFile("Alabama", 2).toPath(), new byte[] { 1 });
		song.findViewById(R.id.buy_button).performClick();
		assertEquals(songFile("Alabama", 2).getAbsolutePath(), mediaRow(StaticData.getInstance().getSongUri(ALABAMA, 1)).getAsString(MediaStore.MediaColumns.DATA));
	}

	@Test
	public void setMakesTheDownloadedSongTheRingtone() throws Exception {
		SongActivity song = boughtAlabama();
		songRow(song, 1).performClick();
		song.findViewById(R.id.buy_button).performClick();
		idleUntil(() -> "Set".equals(label(song, R.id.buy_button)));
		song.findViewById(R.id.buy_button).performClick();
		toast("Your ringtone has been set to this song!");
		assertEquals(StaticData.getInstance().getSongUri(ALABAMA, 1), RingtoneManager.getActualDefaultRingtoneUri(song, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void setWithoutAKnownSongDownloadsItOrAsksAgain() throws Exception {
		SongActivity song = boughtAlabama();
		Files.write(songFile("Alabama", 1).toPath(), new byte[] { 1 });
		Files.write(songFile("Alabama", 2).toPath(), new byte[] { 1 });
		songRow(song, 0).performClick();
		song.findViewById(R.id.buy_button).performClick();
		toast("Your ringtone has been set to this song!");
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(song, RingtoneManager.TYPE_RINGTONE);
		assertEquals(songFile("Alabama", 1).getAbsolutePath(), mediaRow(ringtone).getAsString(MediaStore.MediaColumns.DATA));
		songRow(song, 1).performClick();
		assertTrue(songFile("Alabama", 2).delete());
		song.findViewById(R.id.buy_button).performClick();
		assertEquals("Could not find the song, please download it again.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("Download", label(song, R.id.buy_button));
		assertFalse(ringtone.equals(StaticData.getInstance().getSongUri(ALABAMA, 1)));
	}

	@Test
	public void teamDownloadStoresAndRegistersEverySongOnce() throws Exception {
		AllInOneActivity main = run.start();
		run.host.server.chunked = true;
		ShadowMediaPlayer.addException(DataSource.toDataSource(main, Uri.fromFile(songFile("Wisconsin", 2))), new IOException("no audio"));
		int[] calls = new int[2];
		NetworkingManager.loadMP3sForSchool(0, false, main, "Wisconsin", WISCONSIN, new String[] { "a", "b", "c" }, new NetworkingListener() {
			public void onSuccess(int requestCode, File responseFile) { calls[0]++; }
			public void onFailure(int errorCode) { calls[1]++; }
		});
		idleUntil(() -> calls[0] + calls[1] > 0);
		Thread.sleep(100);
		assertEquals(1, calls[0]);
		assertEquals(0, calls[1]);
		for (int n = 1; n <= 3; n++) {
			assertEquals(songFile("Wisconsin", n).getAbsolutePath(), mediaRow(StaticData.getInstance().getSongUri(WISCONSIN, n - 1)).getAsString(MediaStore.MediaColumns.DATA));
		}
	}

	@Test
	public void missingSongOnTheServerFailsTheDownload() throws Exception {
		AllInOneActivity main = run.start();
		StaticData.getInstance().boughtSchool(1);
		SongActivity song = openTeam(main, 1);
		songRow(song, 0).performClick();
		song.findViewById(R.id.buy_button).performClick();
		toast("Error downloading the song, try again later.");
		idleUntil(() -> !songFile("Alabama Championship", 1).exists() && !AppRun.isOpen(songFile("Alabama Championship", 1)));
		NetworkingManager.loadMP3sForSchool(1, true, song, "Alabama Championship", 1, new String[] { "a", "b", "c" }, song);
		toast("One or more of the songs could not be downloaded.");
		idleUntil(() -> !songFile("Alabama Championship", 1).exists() && !AppRun.isOpen(songFile("Alabama Championship", 1)));
	}

	@Test
	public void unmountedStorageKeepsTheSongInAppFiles() throws Exception {
		SongActivity song = boughtAlabama();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		songRow(song, 2).performClick();
		song.findViewById(R.id.buy_button).performClick();
		toast("Download was successful!");
		assertTrue(new File(song.getFilesDir(), "Alabama3.mp3").exists());
	}
}
