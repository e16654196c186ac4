/*
 * Installs the host stand-ins for a start run or a test: the Play Store billing service, the
 * content server serving a folder, the media store, and Robolectric's media info for every file.
 */
package host;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

public class Host {
	public final PlayStore playStore;
	public final ContentServer server;
	public final MediaStoreProvider mediaStore;

	public Host(File serverRoot) throws IOException {
		playStore = PlayStore.install();
		server = ContentServer.start(serverRoot);
		mediaStore = MediaStoreProvider.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	public void stop() {
		server.stop();
	}
}
