/*
 * Checks ImageDownloader's path from the network to its disk cache and into views. The first
 * download fetches from the local server, writes the exact bytes to the cache file and shows the
 * bitmap at full size. A second download of the same URL, with the server stopped, shows the very
 * same Bitmap object. A transparent download puts a placeholder behind its view at once.
 */
package com.elrarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrarex.utils.ImageDownloader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageDownloaderTest extends AppTestBase {

	private static Bitmap shown(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void anImageFromTheServerThenFromTheCache() throws Exception {
		File dir = Files.createTempDirectory("images").toFile();
		ImageDownloader loader = new ImageDownloader(app, dir);
		String url = server.baseUrl() + "img/x.png";
		byte[] png;
		// The raw bytes are read directly so they can be compared with what the loader writes to
		// disk.
		try (InputStream in = new URL(url).openStream()) {
			png = in.readAllBytes();
		}
		LinearLayout screen = new LinearLayout(app);
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(screen);
		ImageView first = new ImageView(app), second = new ImageView(app);
		screen.addView(first); // the loader posts the image to the view: it must be attached
		screen.addView(second);
		// no active network reported: the loader still opens its connection
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		loader.download(url, first);
		waitFor(() -> shown(first) != null);
		assertArrayEquals(png, Files.readAllBytes(ImageDownloader.getImageCacheFile(url).toPath()));
		// no sample size asked: the image shows at its own size, as it reads back from disk later
		assertEquals(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth(), shown(first).getWidth());

		server.stop();
		loader.download(url, second);
		// With the server stopped, the second view gets the same Bitmap instance as the first.
		assertSame(shown(first), shown(second));

		// a transparent download shows the loading placeholder behind the view until the image comes
		ImageView third = new ImageView(app);
		screen.addView(third);
		Bundle args = new Bundle();
		args.putBoolean(ImageDownloader.ARGS_TRANSPARENT, true);
		loader.download(server.baseUrl() + "img/y.png", third, args);
		// The background is already set right after the call returns, before the image has
		// arrived.
		assertNotNull(third.getBackground());
	}
}
